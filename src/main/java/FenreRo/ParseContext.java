package FenreRo;

/**
 * Where the parser is: the source being read and the parser's line count.
 */
class ParseContext {
    ScriptSource source;
    int line;

    ParseContext(ScriptSource source, int line) {
        this.source = source;
        this.line = line;
    }
}
