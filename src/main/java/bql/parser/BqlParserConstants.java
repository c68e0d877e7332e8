/*
 * Token kind numbers for the BQL lexer and parser, plus tokenImage, which gives the display text
 * for each kind. A kind is used directly as an index into tokenImage, so the constants and the
 * array must stay in the same order: LBRACE is 6, and tokenImage[6] is the quoted "{".
 */
package bql.parser;

public interface BqlParserConstants {
    /**
     * Kinds 1 to 5 have no named constant here; their tokenImage entries are space, tab, newline,
     * carriage return and "+".
     */
    int EOF = 0;
    int LBRACE = 6;
    int RBRACE = 7;
    int LPAREN = 8;
    int RPAREN = 9;
    int LBRACKET = 10;
    int RBRACKET = 11;
    /**
     * Some operators have two or three spellings, and each spelling is its own kind: "=" and "EQ"
     * are 12 and 13, while "<>", "!=" and "NE" are 14 to 16.
     */
    int EQUAL1 = 12;
    int EQUAL2 = 13;
    int NOT_EQUAL1 = 14;
    int NOT_EQUAL2 = 15;
    int NOT_EQUAL3 = 16;
    int LESS1 = 17;
    int LESS2 = 18;
    int LESS_EQUAL1 = 19;
    int LESS_EQUAL2 = 20;
    int GREATER1 = 21;
    int GREATER2 = 22;
    int GREATER_EQUAL1 = 23;
    int GREATER_EQUAL2 = 24;
    int COMMA = 25;
    int LIKE = 26;
    int AND = 27;
    int OR = 28;
    int NOT = 29;
    int IS = 30;
    int NULL = 31;
    int IN = 32;
    int HAS = 33;
    int HASANY = 34;
    int UPPER = 35;
    int LOWER = 36;
    int NOW = 37;
    int CONTAINS = 38;
    int CONTAINSIGNORECASE = 39;
    /**
     * Kinds 40 to 57 have bracketed names as their images, such as <INTEGER_LITERAL>, rather than
     * quoted text.
     */
    int INTEGER_LITERAL = 40;
    int DURATION_LITERAL = 41;
    int FLOAT_LITERAL = 42;
    int DOUBLE_LITERAL = 43;
    int DECIMAL_LITERAL = 44;
    int STRING_LITERAL = 45;
    int FIELD_TOKEN = 46;
    int NAMESPACE_URI = 47;
    int DATE_YEAR = 48;
    int DATE_12 = 49;
    int DATE_31 = 50;
    int DATE_24 = 51;
    int DATE_59 = 52;
    int DATE_TZ = 53;
    int INT_CONSTANT = 54;
    int DATE_LITERAL = 55;
    int DATETIME_LITERAL = 56;
    int TIME_LITERAL = 57;

    /**
     * DEFAULT is the lexer's state number, which is counted separately from token kinds, so
     * sharing 0 with EOF causes no clash.
     */
    int DEFAULT = 0;

    /**
     * tokenImage[19] is the quoted "<=", which matches LESS_EQUAL1; a new kind needs its image
     * inserted at the same index.
     */
    String[] tokenImage = {
        "<EOF>",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "\"+\"",
        "\"{\"",
        "\"}\"",
        "\"(\"",
        "\")\"",
        "\"[\"",
        "\"]\"",
        "\"=\"",
        "\"EQ\"",
        "\"<>\"",
        "\"!=\"",
        "\"NE\"",
        "\"<\"",
        "\"LT\"",
        "\"<=\"",
        "\"LE\"",
        "\">\"",
        "\"GT\"",
        "\">=\"",
        "\"GE\"",
        "\",\"",
        "\"LIKE\"",
        "\"AND\"",
        "\"OR\"",
        "\"NOT\"",
        "\"IS\"",
        "\"NULL\"",
        "\"IN\"",
        "\"HAS\"",
        "\"HASANY\"",
        "\"UPPER\"",
        "\"LOWER\"",
        "\"NOW\"",
        "\"CONTAINS\"",
        "\"CONTAINSIGNORECASE\"",
        "<INTEGER_LITERAL>",
        "<DURATION_LITERAL>",
        "<FLOAT_LITERAL>",
        "<DOUBLE_LITERAL>",
        "<DECIMAL_LITERAL>",
        "<STRING_LITERAL>",
        "<FIELD_TOKEN>",
        "<NAMESPACE_URI>",
        "<DATE_YEAR>",
        "<DATE_12>",
        "<DATE_31>",
        "<DATE_24>",
        "<DATE_59>",
        "<DATE_TZ>",
        "<INT_CONSTANT>",
        "<DATE_LITERAL>",
        "<DATETIME_LITERAL>",
        "<TIME_LITERAL>"
    };
}
