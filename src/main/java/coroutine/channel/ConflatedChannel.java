/*
 * Keeps at most one element in value, guarded by lock, and hands it either to a waiting receiver
 * or to a later poll. An offer tries waiting receivers only while no element is held; otherwise it
 * overwrites the held element and gives the old one to the undelivered-element handler. Receivers
 * are enqueued under the same lock, and a claimed receiver is resumed only after the lock is
 * released.
 */
package coroutine.channel;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import common.UndeliveredException;
import function.ElementHandler;

/***
 * A channel that holds at most one element: a new element replaces the held one,
 * and the replaced element is passed to the undelivered-element handler.
 * value: the held element, or the empty marker when there is none
 */
public final class ConflatedChannel extends ChannelBase {
    public final ReentrantLock lock = new ReentrantLock();

    public Object value = ChannelSymbols.EMPTY;

    public ConflatedChannel(ElementHandler onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    public final boolean isBufferAlwaysFull() {
        return false;
    }

    @Override
    public final boolean isBufferFull() {
        return false;
    }

    @Override
    public final boolean isBufferAlwaysEmpty() {
        return false;
    }

    // result is the closed marker, the success marker or the resumed receiver's offer result
    @Override
    public final Object offerInternal(Object element) {
        ClosedMarker closed;
        PendingReceiver receiver = null;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            closed = closedForSend();
            if (closed != null) return closed;
            // Receivers are polled only when nothing is held. A polled closed marker is returned,
            // and a receiver whose tryResume returns null is skipped in favour of the next one.
            if (this.value == ChannelSymbols.EMPTY) {
                while (true) {
                    receiver = pollReceiver();
                    if (receiver == null) break;
                    if (receiver instanceof ClosedMarker) {
                        return receiver;
                    }
                    if (receiver.tryResume(element) != null) {
                        break;
                    }
                }
            }
            if (receiver == null) {
                // no waiting receiver: replace the held element
                Object oldValue = this.value;
                UndeliveredException cause = null;
                if (oldValue != ChannelSymbols.EMPTY) {
                    ElementHandler handler = onUndeliveredElement;
                    if (handler != null) {
                        cause = ChannelSymbols.callUndeliveredHandler(handler, oldValue, null);
                    }
                }
                // The new element is stored before the handler failure is thrown, so the offer
                // still takes effect.
                value = element;
                if (cause != null) throw cause;
                return ChannelSymbols.OFFER_SUCCESS;
            }
        } finally {
            lock.unlock();
        }
        // Reached only when a receiver was claimed. Its resume is completed outside the lock, and
        // its own offer result is returned.
        receiver.completeResume(element);
        return receiver.offerResult();
    }

    @Override
    public final boolean isBufferEmpty() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return value == ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final boolean enqueueReceive(ReceiveCallback receive) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Shares the lock with offerInternal and pollInternal, so queuing a receiver cannot
            // interleave with reading or replacing the held element.
            return super.enqueueReceive(receive);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void onCancel(boolean cancelled) {
        ReentrantLock lock = this.lock;
        lock.lock();
        UndeliveredException cause;
        try {
            // On cancel the held element goes to the handler and value is cleared. The base
            // cancellation runs after unlocking, and any handler failure is thrown only after it.
            Object value = this.value;
            cause = null;
            if (value != ChannelSymbols.EMPTY) {
                ElementHandler handler = onUndeliveredElement;
                if (handler != null) {
                    cause = ChannelSymbols.callUndeliveredHandler(handler, value, null);
                }
            }
            this.value = ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
        super.onCancel(cancelled);
        if (cause != null) throw cause;
    }

    // result is the held element, the closed marker or the poll-failed marker
    @Override
    public final Object pollInternal() {
        ReentrantLock lock = this.lock;
        lock.lock();
        Object value;
        try {
            value = this.value;
            // A closed marker is returned only when nothing is held, so an element stored before
            // close can still be taken.
            if (value == ChannelSymbols.EMPTY) {
                Object closed = closedForSend();
                return closed == null ? ChannelSymbols.POLL_FAILED : closed;
            }

            // Taking the element clears the slot, so each stored element is received at most once.
            this.value = ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
        return value;
    }

    @Override
    public final String bufferDescription() {
        final Lock lock = this.lock;
        lock.lock();
        try {
            return "(value=" + value + ")";
        } finally {
            lock.unlock();
        }
    }
}
