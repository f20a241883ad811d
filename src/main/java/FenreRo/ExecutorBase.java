package FenreRo;

/**
 * Base of the executors: holds the context they run in.
 */
abstract class ExecutorBase {

    protected final ExecutionContext context;

    protected ExecutorBase(ExecutionContext context) {
        this.context = context;
    }
}
