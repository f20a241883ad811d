package FenreRo;

/** Kinds of SQL tokens read by {@link TokenStream}. */
enum TokenType {
    Identifier, Number, Literal, Symbol, End
}
