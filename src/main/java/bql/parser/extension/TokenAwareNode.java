/*
 * Holds the token span of a parser node in two plain fields with getters and setters, both null
 * until the parser's hooks set them.
 */
package bql.parser.extension;

import bql.parser.BqlParser;
import bql.parser.SimpleNode;
import bql.parser.Token;

/**
 * Base class of every Z* node. The parser's node scope hooks record the first token of the node
 * when it opens and the last token when it closes, so visitors can walk the tokens in between.
 */
public class TokenAwareNode extends SimpleNode {
  /**
   * The constructors leave both fields null, so a node built without the parser hooks has no span
   * to walk.
   */
  private Token firstToken;
  private Token lastToken;

  public TokenAwareNode(int id) {
    super(id);
  }

  public TokenAwareNode(BqlParser p, int id) {
    super(p, id);
  }

  public Token getFirstToken() {
    return firstToken;
  }

  public void setFirstToken(Token firstToken) {
    this.firstToken = firstToken;
  }

  public Token getLastToken() {
    return lastToken;
  }

  public void setLastToken(Token lastToken) {
    this.lastToken = lastToken;
  }
}
