package coroutine;

/**
 * Context a coroutine runs in: it is told of failures that nothing else handled.
 */
public interface ExecutionContext {
    void handleException(Throwable exception);
}
