/*
 * A marker interface that declares no members beyond those it inherits from TreeNode.
 */
package FenreRo;

public interface ValueSource
    extends TreeNode
{
}
