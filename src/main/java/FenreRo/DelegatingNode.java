package FenreRo;

/**
 * A node that can hand its work over to a delegate.
 */
class DelegatingNode extends ChainNode implements FlowStage
{
    private QueryDelegate delegate;

    /**
     * A constructor for the DelegatingNode class.
     *
     * @param next the next node
     */
    public DelegatingNode(FlowNode next)
    {
        super(next);
    }

    /**
     * Sets the node's delegate.
     *
     * @param value the delegate
     */
    public void setDelegate(QueryDelegate value)
    {
        this.delegate = value;
    }

    /**
     * Returns true when a delegate is assigned and it is not finished.
     *
     * @return whether the node can be skipped
     */
    @Override
    protected boolean canSkip()
    {
        return (this.delegate != null && !this.delegate.isFinished());
    }
}
