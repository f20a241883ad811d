package FenreRo;

import java.util.ArrayList;
import java.util.List;

/** Reads one node from a ParserInput and gives it the collected children. */
class NodeReader {

    private final ParserInput input;

    NodeReader(ParserInput input) {
        this.input = input;
    }

    /** Builds the next node of the input at the given depth over a copy of the children. */
    BufferedNode build(List<BufferedNode> children, int depth) throws Exception {
        String line = input.readLine();
        if (line == null) {
            throw new java.io.EOFException("No node left to read.");
        }
        int eq = line.indexOf('=');
        String name = eq < 0 ? line : line.substring(0, eq);
        return new BufferedNode(name, depth, new ArrayList<BufferedNode>(children));
    }
}
