package FenreRo;

/**
 * A stage of a processing chain.
 */
interface FlowStage {
}
