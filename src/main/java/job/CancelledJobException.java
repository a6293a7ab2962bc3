package job;

import java.util.concurrent.CancellationException;

/**
 * Cancellation of a job, naming the job that was cancelled.
 */
public class CancelledJobException extends CancellationException {
    public final BaseCoroutine job;

    public CancelledJobException(String message, Throwable cause, BaseCoroutine job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
