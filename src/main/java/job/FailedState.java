package job;

/**
 * Final state of a job (or result of a call) that failed or was cancelled.
 */
public final class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Failed[" + cause + "]";
    }
}
