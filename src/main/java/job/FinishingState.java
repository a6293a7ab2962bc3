package job;

/**
 * State of a job that is finishing; with a root cause it is being cancelled.
 */
public final class FinishingState {
    public final Throwable rootCause;

    public FinishingState(Throwable rootCause) {
        this.rootCause = rootCause;
    }

    public boolean isCancelling() {
        return rootCause != null;
    }
}
