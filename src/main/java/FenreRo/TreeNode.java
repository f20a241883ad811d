package FenreRo;

/**
 * A node of a tree.
 */
public interface TreeNode {
}
