package coroutine.channel;

import callback.CloseHandler;
import coroutine.Resumable;

/**
 * Sending side of a channel.
 */
public interface ElementSink {
    /**
     * Sends element; returns null when it was taken at once, or Resumable.SUSPENDED after which
     * continuation is resumed (with null, or a job.FailedState when the channel closed meanwhile).
     * Throws the close cause when the channel is already closed.
     */
    Object send(Object element, Resumable continuation);

    /**
     * Sends element only if that needs no waiting; returns ChannelSymbols.OFFER_SUCCESS,
     * ChannelSymbols.OFFER_FAILED or the channel's ClosedMarker.
     */
    Object trySend(Object element);

    /**
     * Closes the channel; elements sent before are still received. False if it was already closed.
     */
    boolean close(Throwable cause);

    boolean isClosedForSend();

    /**
     * Runs handler once the channel is closed (at once if it already is).
     */
    void invokeOnClose(CloseHandler handler);
}
