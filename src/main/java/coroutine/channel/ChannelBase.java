package coroutine.channel;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import callback.CloseHandler;
import coroutine.Resumable;
import function.ElementHandler;
import job.FailedState;

/**
 * A channel whose queue holds either waiting receivers or pending sends, and after a close ends in
 * the ClosedMarker. Subclasses add a buffer through offerInternal and pollInternal. Changes of the
 * queue hold the monitor of its head, queue.
 */
public abstract class ChannelBase implements DuplexChannel {
    public final ListNode queue = new ListNode();

    /**
     * Gets elements that were sent but will never be received; may be null.
     */
    protected final ElementHandler onUndeliveredElement;

    private CloseHandler closeHandler;

    protected ChannelBase(ElementHandler onUndeliveredElement) {
        this.onUndeliveredElement = onUndeliveredElement;
    }

    /** Whether a sender always has to wait for a receiver (no buffer). */
    protected abstract boolean isBufferAlwaysFull();

    /** Whether a sender has to wait for a receiver now. */
    protected abstract boolean isBufferFull();

    /** Whether the channel never holds elements in a buffer of its own. */
    protected abstract boolean isBufferAlwaysEmpty();

    /** Whether the buffer holds no element now. */
    protected abstract boolean isBufferEmpty();

    /**
     * Hands element to the first waiting receiver: returns its offer result, the closed marker, or
     * OFFER_FAILED when no receiver waits.
     */
    protected Object offerInternal(Object element) {
        ClosedMarker closed = closedForSend();
        if (closed != null) return closed;
        while (true) {
            PendingReceiver receiver = pollReceiver();
            if (receiver == null) return ChannelSymbols.OFFER_FAILED;
            if (receiver.tryResume(element) != null) {
                receiver.completeResume(element);
                return receiver.offerResult();
            }
        }
    }

    /**
     * Takes the first pending send's element: returns it, the closed marker, or POLL_FAILED.
     */
    protected Object pollInternal() {
        PendingSend send;
        synchronized (queue) {
            ListNode first = queue.next();
            if (first instanceof ClosedMarker) return first;
            if (!(first instanceof PendingSend)) return ChannelSymbols.POLL_FAILED;
            first.remove();
            send = (PendingSend) first;
        }
        return send.takeElement();
    }

    /**
     * The closed marker when the channel is closed, else null.
     */
    protected ClosedMarker closedForSend() {
        ListNode last = queue.previous();
        return last instanceof ClosedMarker ? (ClosedMarker) last : null;
    }

    /**
     * Removes and returns the first waiting receiver, or returns the closed marker when it heads the
     * queue; null when neither does.
     */
    protected PendingReceiver pollReceiver() {
        synchronized (queue) {
            ListNode first = queue.next();
            if (first instanceof ClosedMarker) return (ClosedMarker) first;
            if (!(first instanceof ReceiveCallback)) return null;
            first.remove();
            return (ReceiveCallback) first;
        }
    }

    /**
     * Queues receive unless the channel is closed, a send is pending or the buffer holds an element.
     */
    protected boolean enqueueReceive(ReceiveCallback receive) {
        synchronized (queue) {
            ListNode last = queue.previous();
            if (last instanceof ClosedMarker || last instanceof PendingSend) return false;
            if (!isBufferAlwaysEmpty() && !isBufferEmpty()) return false;
            return last.addAfter(receive, queue);
        }
    }

    @Override
    public Object send(Object element, Resumable continuation) {
        while (true) {
            Object result = offerInternal(element);
            if (result == ChannelSymbols.OFFER_SUCCESS) return null;
            if (result instanceof ClosedMarker) throw ((ClosedMarker) result).sendException();
            synchronized (queue) {
                ListNode last = queue.previous();
                if (last instanceof ClosedMarker) throw ((ClosedMarker) last).sendException();
                // The sender waits only while no receiver waits and there is no room.
                if (!(last instanceof PendingReceiver) && isBufferFull()) {
                    last.addAfter(new WaitingSend(element, continuation), queue);
                    return Resumable.SUSPENDED;
                }
            }
        }
    }

    @Override
    public Object trySend(Object element) {
        return offerInternal(element);
    }

    @Override
    public Object receiveCatching(Resumable continuation) {
        while (true) {
            Object result = pollInternal();
            if (result != ChannelSymbols.POLL_FAILED) return result;
            if (enqueueReceive(new WaitingReceive(continuation))) return Resumable.SUSPENDED;
        }
    }

    /**
     * Waiting receivers are resumed with the closed marker; pending sends stay and are still
     * received before it.
     */
    @Override
    public boolean close(Throwable cause) {
        ClosedMarker closed = new ClosedMarker(cause);
        ArrayList<ReceiveCallback> receivers = new ArrayList<>();
        CloseHandler handler;
        synchronized (queue) {
            if (closedForSend() != null) return false;
            for (ListNode first = queue.next(); first instanceof ReceiveCallback; first = queue.next()) {
                first.remove();
                receivers.add((ReceiveCallback) first);
            }
            queue.previous().addAfter(closed, queue);
            handler = closeHandler;
            closeHandler = null;
        }
        for (ReceiveCallback receiver : receivers) receiver.resumeWith(closed);
        if (handler != null) handler.invoke(cause);
        return true;
    }

    @Override
    public boolean isClosedForSend() {
        return closedForSend() != null;
    }

    @Override
    public void invokeOnClose(CloseHandler handler) {
        ClosedMarker closed;
        synchronized (queue) {
            closed = closedForSend();
            if (closed == null) {
                closeHandler = handler;
                return;
            }
        }
        handler.invoke(closed.cause);
    }

    /**
     * Closes the channel (with a default cause when none is given) and drops every element not yet
     * received.
     */
    @Override
    public void cancelChannel(CancellationException cause) {
        boolean closed = close(cause == null ? new CancellationException(getClass().getSimpleName() + " was cancelled") : cause);
        onCancel(closed);
    }

    /**
     * Removes the pending sends and completes them with the close; cancelled tells whether this
     * cancel closed the channel.
     */
    protected void onCancel(boolean cancelled) {
        ClosedMarker closed = closedForSend();
        ArrayList<PendingSend> sends = new ArrayList<>();
        synchronized (queue) {
            for (ListNode last = closed.previous(); last instanceof PendingSend; last = closed.previous()) {
                last.remove();
                sends.add((PendingSend) last);
            }
        }
        // One pending send, or an ArrayList of them from last to first.
        Object resumed = sends.isEmpty() ? null : sends.size() == 1 ? sends.get(0) : sends;
        completeResumeSend(resumed, closed);
    }

    /**
     * resumed holds one pending send or an ArrayList of them; each sender is resumed with the close.
     */
    protected void completeResumeSend(Object resumed, ClosedMarker closed) {
        if (resumed instanceof ArrayList<?>) {
            ArrayList<?> list = (ArrayList<?>) resumed;
            for (int i = list.size() - 1; i >= 0; i--) ((PendingSend) list.get(i)).resumeClosed(closed);
        } else if (resumed != null) {
            ((PendingSend) resumed).resumeClosed(closed);
        }
    }

    protected String bufferDescription() {
        return "";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{last=" + queue.previous() + "}" + bufferDescription();
    }

    /**
     * A receiver waiting on its continuation: resumed with the element or the closed marker.
     */
    private static final class WaitingReceive extends ReceiveCallback {
        private final Resumable continuation;

        WaitingReceive(Resumable continuation) {
            this.continuation = continuation;
        }

        @Override
        public Object tryResume(Object element) {
            return this;
        }

        @Override
        public void completeResume(Object element) {
            continuation.resumeWith(element);
        }

        @Override
        public void resumeWith(ClosedMarker closed) {
            continuation.resumeWith(closed);
        }
    }

    /**
     * A sender waiting on its continuation until a receiver takes its element.
     */
    private static final class WaitingSend extends PendingSend {
        private final Object element;
        private final Resumable continuation;

        WaitingSend(Object element, Resumable continuation) {
            this.element = element;
            this.continuation = continuation;
        }

        @Override
        public Object takeElement() {
            continuation.resumeWith(null);
            return element;
        }

        @Override
        public void resumeClosed(ClosedMarker closed) {
            continuation.resumeWith(new FailedState(closed.sendException()));
        }
    }
}
