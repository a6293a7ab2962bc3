package coroutine.channel;

/**
 * Something at the head of a channel's queue that takes a sent element: a waiting receiver, or the
 * closed marker.
 */
public interface PendingReceiver {
    /**
     * Claims this receiver for element; null when it did not take it.
     */
    Object tryResume(Object element);

    /**
     * Hands element to a receiver that tryResume claimed.
     */
    void completeResume(Object element);

    /**
     * What the offer of an element to this receiver returns.
     */
    Object offerResult();
}
