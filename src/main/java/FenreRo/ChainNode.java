package FenreRo;

/**
 * A node that knows the next one of its chain and whether it can be skipped.
 */
abstract class ChainNode implements FlowNode {

    protected final FlowNode next;

    protected ChainNode(FlowNode next) {
        this.next = next;
    }

    protected abstract boolean canSkip();
}
