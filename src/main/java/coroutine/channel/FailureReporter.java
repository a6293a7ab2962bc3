package coroutine.channel;

import coroutine.ExecutionContext;

/**
 * Reports a coroutine failure that nothing handled: to the context, or without one to the current
 * thread's uncaught-exception handler.
 */
public final class FailureReporter {
    private FailureReporter() {
    }

    public static void report(ExecutionContext context, Throwable cause) {
        if (context != null) {
            context.handleException(cause);
            return;
        }
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, cause);
    }
}
