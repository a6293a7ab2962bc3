/*
 * Base for queued receivers that always report offer success and, by default, return no handler
 * from removeOnCancel.
 */
package coroutine.channel;

import function.ElementHandler;

public abstract class ReceiveCallback extends ListNode implements PendingReceiver {

    public abstract void resumeWith(ClosedMarker closed);

    @Override
    public final Object offerResult() {
        return ChannelSymbols.OFFER_SUCCESS;
    }

    public ElementHandler removeOnCancel(Object value) {
        return null;
    }
}
