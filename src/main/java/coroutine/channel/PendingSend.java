package coroutine.channel;

/**
 * An element in a channel's queue waiting for a receiver.
 */
public abstract class PendingSend extends ListNode {
    /**
     * Hands the element over to a receiver (resuming a waiting sender) and returns it.
     */
    public abstract Object takeElement();

    /**
     * Tells the sender that the channel was cancelled before the element was received.
     */
    public abstract void resumeClosed(ClosedMarker closed);
}
