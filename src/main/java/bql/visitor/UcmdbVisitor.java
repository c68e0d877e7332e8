/*
 * Walks a parsed BQL query tree depth-first and, when debug is on, prints one trace line per node.
 * Most visit methods print the node's child count, hand the same data object to every child
 * through childrenAccept, and return that object unchanged, so the caller gets back what it passed
 * in. Literal visits and the simple property visit do not descend; they read the node's first
 * token and, for literals, print its raw image. The instance also holds a value array and an
 * operator array of fixed size, each paired with an index field, and the name given at
 * construction.
 */
package bql.visitor;

import bql.parser.BqlParserConstants;
import bql.parser.BqlParserVisitor;
import bql.parser.SimpleNode;
import bql.parser.Token;
import bql.parser.ZAndExpression;
import bql.parser.ZBeginComplexProperty;
import bql.parser.ZComparableLiteral;
import bql.parser.ZCompareExpression;
import bql.parser.ZComplexPropertyExpression;
import bql.parser.ZContainsExpression;
import bql.parser.ZContainsIgnoreCaseExpression;
import bql.parser.ZDateRangeExpression;
import bql.parser.ZDateTime;
import bql.parser.ZDecimal;
import bql.parser.ZDouble;
import bql.parser.ZEqualityOperator;
import bql.parser.ZExpression;
import bql.parser.ZFloat;
import bql.parser.ZHasAnyExpression;
import bql.parser.ZHasExpression;
import bql.parser.ZInExpression;
import bql.parser.ZInteger;
import bql.parser.ZLikeExpression;
import bql.parser.ZLiteral;
import bql.parser.ZModifiedPropertyRef;
import bql.parser.ZNotExpression;
import bql.parser.ZNullExpression;
import bql.parser.ZOperator;
import bql.parser.ZOrExpression;
import bql.parser.ZPropertyFunction;
import bql.parser.ZPropertyReference;
import bql.parser.ZRelationOperator;
import bql.parser.ZRelationalExpression;
import bql.parser.ZSimplePropertyRef;
import bql.parser.ZString;
import bql.parser.ZWrappedExpression;

public class UcmdbVisitor implements BqlParserVisitor {

	 private static String HOST_NAME ="host_name";
     private static int HOST_PORT = 8080;
     private static String USER ="integration_user";
     private static String PASSWORD ="password";
     private static String CONTEXT ="Caller application";
    
    /**
     * Fixes the length of both valStack and operStack when an instance is created; changing it
     * later does not resize arrays already allocated.
     */
    private static int MAX_VALUES =100;
    private String queryName;
    private Object[] valStack = new Object[MAX_VALUES];
	/**
	 * Starts at -1, one below the first slot of valStack.
	 */
	private int valIndex = -1;
	private int[] operStack = new int[MAX_VALUES];
	/**
	 * Starts at -1, one below the first slot of operStack, mirroring valIndex.
	 */
	private int operIndex = -1;
	
  /**
   * True by default, so every visit below prints to standard output unless this is cleared first.
   */
  boolean debug =  true;
	    
   
    /**
     * Only queryName is kept; nodeName and nodeType are not stored.
     */
    public UcmdbVisitor(String queryName, String nodeName, String nodeType) {
        this.queryName = queryName;	        
    }

    /**
     * Generic fallback for nodes without a typed overload; unlike the typed visits it returns null
     * rather than data.
     */
    public Object visit(SimpleNode node, Object data) {
        System.out.println("UcmdbVisitor: visit(SimpleNode) - should never be called");
        return null;
    }

    public Object visit(ZExpression node, Object data) {
    	if (debug)
    		System.out.println("Expression: children#="+node.jjtGetNumChildren());
		// childrenAccept visits each child in index order with the same data, so the trace lines
		// come out in pre-order: parent first, then its subtree.
		node.childrenAccept(this, data);  
        return data;
    }
    
    public Object visit(ZOrExpression  node, Object data) {
    	if (debug)
    		System.out.println("OrExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
		// With a single child the node only wraps one operand, so only a count above one means two
		// or more operands.
		if ((node.jjtGetNumChildren() >1)) {
		}
        return data;
    }
    
    public Object visit(ZAndExpression  node, Object data) {
    	if (debug)
    		System.out.println("AndExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
		// Same test as for OR: one child means a plain pass-through to the operand.
		if ((node.jjtGetNumChildren() >1)) {
		}
        return data;
    }

    public Object visit(ZNotExpression  node, Object data) {
    	if (debug)
    		System.out.println("NotExpression: children#="+node.jjtGetNumChildren());
		// Children are visited before the first token is read, so the operand's trace lines appear
		// before any NOT handling.
		node.childrenAccept(this, data);  
		// The node's first token is the NOT keyword when one leads the expression; otherwise its
		// kind differs and the block below is skipped.
		Token t = node.getFirstToken();
		// TODO:   put "NOT" on top of operIndex stack
		if (t.kind == BqlParserConstants.NOT) {
			// TODO: convert to complement value
		}
        return data;
    }
    
    public Object visit(ZRelationalExpression  node, Object data) {
    	if (debug)
    		System.out.println("RelationalExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    public Object visit(ZCompareExpression  node, Object data) {
    	if (debug)
    		System.out.println("CompareExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    public Object visit(ZWrappedExpression  node, Object data) {
    	if (debug)
    		System.out.println("WrappedExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
      
    public Object visit(ZNullExpression node, Object data) { 
    	if (debug)
    		System.out.println("NullExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    public Object visit(ZLikeExpression node, Object data) {  
    	if (debug)
    		System.out.println("LikeExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    public Object visit(ZContainsExpression node, Object data) {  
    	if (debug)
    		System.out.println("ContainsExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    public Object visit(ZContainsIgnoreCaseExpression node, Object data) {  
    	if (debug)
    		System.out.println("ContainsIgnoreCaseExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
  
    	    
    public Object visit(ZBeginComplexProperty node, Object data) {
    	if (debug)
    		System.out.println("BeginComplexProperty: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
	
    public Object visit(ZComplexPropertyExpression node, Object data) {
    	if (debug)
    		System.out.println("ComplexPropertyExpression: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }

	 public Object visit(ZInExpression node, Object data) {
	    	if (debug)
	    		System.out.println("InExpression: children#="+node.jjtGetNumChildren());
			node.childrenAccept(this, data);  
			// TODO read children values into literals array here
			String[] literals = new String[node.jjtGetNumChildren()-1];
			for(int i=0; i<node.jjtGetNumChildren()-1; i++) {
							
        	}				
        	return data;
	    }
	
	 public Object visit(ZHasExpression node, Object data) {
	    	if (debug)
	    		System.out.println("HasExpression: children#="+node.jjtGetNumChildren());
			node.childrenAccept(this, data);  
        	// TODO read children values into literals array here
			String[] literals = new String[node.jjtGetNumChildren()-1];
			for(int i=0; i<node.jjtGetNumChildren()-1; i++) {
							
        	}				
        	return data;
	    }
	 
	 public Object visit(ZHasAnyExpression node, Object data) {
	    	if (debug)
	    		System.out.println("HasAnyExpression: children#="+node.jjtGetNumChildren());
			node.childrenAccept(this, data);  
        	// TODO read children values into literals array here
			String[] literals = new String[node.jjtGetNumChildren()-1];
			for(int i=0; i<node.jjtGetNumChildren()-1; i++) {
							
        	}				
        	return data;
	    }
	    
    public Object visit(ZPropertyReference node, Object data) { 
    	if (debug)
    		System.out.println("PropertyReference: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    /**
     * Does not call childrenAccept, so nothing beneath this node is visited; the property is read
     * from the token chain instead.
     */
    public Object visit(ZSimplePropertyRef node, Object data) {
    	if (debug)
    		System.out.println("SimplePropertyRef: children#="+node.jjtGetNumChildren());
    	Token t = node.getFirstToken();
    	String ns = null;
    	// a leading token of this kind is taken as the namespace
    	if (t.kind == BqlParserConstants.NAMESPACE_URI) {
    		// The namespace is taken from the token's image, its text as it appears in the query.
    		ns = t.image;
    		// Moves past the namespace token, so t now points at the token after it in the source.
    		t = t.next;
    	}
    	// TODO: get property string here
        return data;
    }
    
    public Object visit(ZModifiedPropertyRef node, Object data) {
    	if (debug)
    		System.out.println("ModifiedPropertyRef: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
		// Printed whether or not debug is set, after all children have been visited.
		System.out.println("\tnot implemented");
        return data;
    }
	    
    public Object visit(ZPropertyFunction node, Object data) {
    	if (debug)
    		System.out.println("PropertyFunction: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
		node.getFirstToken();
		// TODO:  process function -- evaluate function and push value on valStack
        return data;
    }
	    
    public Object visit(ZEqualityOperator node, Object data) {
    	if (debug)
    		System.out.println("EqualityOperator: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
		// Only the first token is needed here because the operator is a single token of the
		// source.
		node.getFirstToken();
		    // TODO:  push operator on operStack
        return data;
    }
    
    
    public Object visit(ZRelationOperator node, Object data) {
    	if (debug)
    		System.out.println("RelationOperator: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
		node.getFirstToken();  
		    // TODO:  push operator on operStack
        return data;
    }
	    
    /**
     * Generic operator node: it only traces and recurses, leaving the concrete operator to its
     * child node.
     */
    public Object visit(ZOperator node, Object data) {
    	if (debug)
    		System.out.println("Operator: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
	        
    public Object visit(ZLiteral node, Object data) {
    	if (debug)
    		System.out.println("Literal: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
    
    /**
     * Like ZLiteral, this is a pass-through to the child that holds the actual constant.
     */
    public Object visit(ZComparableLiteral node, Object data) {
    	if (debug)
    		System.out.println("ComparableLiteral: children#="+node.jjtGetNumChildren());
		node.childrenAccept(this, data);  
        return data;
    }
     
    /**
     * Literal visits are leaves: they print the first token's image, the literal's raw text, and
     * do not call childrenAccept.
     */
    public Object visit(ZDateTime node, Object data) {
    	Token t = node.getFirstToken(); 
    	if (debug)
    		System.out.println("Date: val="+t.image);
		
		// handle constant value of type Date here          
        return data;
    }
    
    /**
     * Same leaf pattern as the date visit; the image stays as source text, with no numeric
     * parsing.
     */
    public Object visit(ZFloat node, Object data) {
    	Token t = node.getFirstToken(); 
    	if (debug)
    		System.out.println("Float: val="+t.image);
		    	        	
        return data;
    }
    
    public Object visit(ZDouble node, Object data) {
    	Token t = node.getFirstToken(); 
    	if (debug)
    		System.out.println("Double: val="+t.image);
		
		// handle constant value of type Double here            	
        return data;
    }
    
    public Object visit(ZDecimal node, Object data) {
    	Token t = node.getFirstToken(); 
    	if (debug)
    		System.out.println("Decimal: val="+t.image);
		
		// handle constant value of type Decimal here         	        	
        return data;
    }
     
    /**
     * The image is printed as written; no integer conversion happens, so an out-of-range number
     * cannot fail here.
     */
    public Object visit(ZInteger node, Object data) {
    	Token t = node.getFirstToken(); 
    	if (debug)
    		System.out.println("Integer: val="+t.image);
		// handle constant value of type Integer here
		        	
        return data;
    }
    
    /**
     * The printed image is the token text exactly as the lexer matched it.
     */
    public Object visit(ZString node, Object data) {
    	Token t = node.getFirstToken(); 
    	if (debug)
    		System.out.println("String: val="+t.image);
		// handle constant value of type String here   	         	        	
        return data;
    }
    
    /**
     * Unlike every other typed visit, this prints nothing, does not visit the children, and
     * returns null instead of data.
     */
    public Object visit(ZDateRangeExpression node, Object data) {
		return null;
	}
		
}
