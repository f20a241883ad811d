/*
 * A concrete ExecutorBase that only passes its ExecutionContext to the superclass constructor.
 */
package FenreRo;

public class DefaultExecutor extends ExecutorBase
{
    public DefaultExecutor(ExecutionContext context)
    {
        super(context);
    }
}
