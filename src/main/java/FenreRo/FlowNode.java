package FenreRo;

/**
 * A node of a processing chain.
 */
interface FlowNode {
}
