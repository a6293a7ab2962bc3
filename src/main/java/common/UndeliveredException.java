package common;

/**
 * Failure of a channel's undelivered-element handler; later failures are added as suppressed.
 */
public class UndeliveredException extends RuntimeException {
    public UndeliveredException(String message, Throwable cause) {
        super(message, cause);
    }
}
