package FenreRo;

import java.util.List;

/** A node built by NodeReader: its name, text, depth and child nodes. */
class BufferedNode {

    private final String name;
    private final String text;
    private final int depth;
    private final List<BufferedNode> children;

    BufferedNode(String name, String text, int depth, List<BufferedNode> children) {
        this.name = name;
        this.text = text;
        this.depth = depth;
        this.children = children;
    }

    /** The built node is the value a buffer holds. */
    public Object getValue() {
        return this;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getDepth() {
        return depth;
    }

    public List<BufferedNode> getChildren() {
        return children;
    }
}
