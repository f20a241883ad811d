package FenreRo;

/**
 * A file scripts are read from, and the parser's line count when the file began.
 */
class ScriptSource {
    String file;
    int startLine;

    ScriptSource(String file, int startLine) {
        this.file = file;
        this.startLine = startLine;
    }
}
