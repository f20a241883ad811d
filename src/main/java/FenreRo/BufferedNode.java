package FenreRo;

import java.util.List;

/** A node built by NodeReader: its name, depth and child nodes. */
class BufferedNode {

    private final String name;
    private final int depth;
    private final List<BufferedNode> children;

    BufferedNode(String name, int depth, List<BufferedNode> children) {
        this.name = name;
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

    public int getDepth() {
        return depth;
    }

    public List<BufferedNode> getChildren() {
        return children;
    }
}
