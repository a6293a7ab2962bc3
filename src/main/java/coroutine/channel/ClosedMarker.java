package coroutine.channel;

/**
 * Last node of a closed channel's queue; receivers get it instead of an element.
 */
public final class ClosedMarker extends ListNode implements PendingReceiver {
    /**
     * Close cause; null for a normal close.
     */
    public final Throwable cause;

    public ClosedMarker(Throwable cause) {
        this.cause = cause;
    }

    /**
     * What a send to the closed channel throws.
     */
    public RuntimeException sendException() {
        return cause instanceof RuntimeException ? (RuntimeException) cause
                : new IllegalStateException("Channel was closed", cause);
    }

    @Override
    public Object tryResume(Object element) {
        return this;
    }

    @Override
    public void completeResume(Object element) {
    }

    @Override
    public Object offerResult() {
        return this;
    }

    @Override
    public String toString() {
        return "Closed[" + cause + "]";
    }
}
