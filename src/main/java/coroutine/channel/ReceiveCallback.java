package coroutine.channel;

import function.ElementHandler;

/**
 * Queued receiver; offering an element to it always returns the success marker.
 */
public abstract class ReceiveCallback extends kotlinx.coroutines.internal.h_2 implements PendingReceiver {

    public abstract void resumeWith(ClosedMarker closed);

    @Override
    public final Object offerResult() {
        return com.bumptech.glide.e_2.f;
    }

    public ElementHandler removeOnCancel(Object value) {
        return null;
    }
}
