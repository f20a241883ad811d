package FenreRo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/** Node text for NodeReader, one node a line: "name" or "name=text". */
class ParserInput {

    private final BufferedReader reader;

    ParserInput(String text) {
        this.reader = new BufferedReader(new StringReader(text));
    }

    /** The next line, or null at the end. */
    String readLine() throws IOException {
        return reader.readLine();
    }
}
