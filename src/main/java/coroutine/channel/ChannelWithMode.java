/*
 * Implements a channel that holds no elements itself, so its buffer always reports empty, and
 * whose send side depends on mode. In mode 0 a send that finds no receiver is appended to the
 * shared queue as a BufferedSend node, so it never has to wait for space. In any other mode the
 * base channel handles offers and closing. On close in mode 0, queued buffered elements go to the
 * undelivered-element handler, and suspended senders are resumed with the closed marker.
 */
package coroutine.channel;

import java.util.ArrayList;

import common.UndeliveredException;
import function.ElementHandler;

/***
 * A channel without its own buffer whose send behaviour depends on [mode].
 */
public final class ChannelWithMode extends ChannelBase {
    /**
     * Channel mode:
     * 0: unlimited, elements that find no receiver are queued as buffered sends;
     * any other value: rendezvous, the buffer is always full.
     */
    public final int mode;

    public ChannelWithMode(ElementHandler onUndeliveredElement, int mode) {
        super(onUndeliveredElement);
        this.mode = mode;
    }

    @Override
    public final boolean isBufferAlwaysFull() {
        // Mode 0 reports the buffer as never full, so senders take the offer path. Every other
        // mode reports it as always full.
        switch (mode){
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final boolean isBufferFull() {
        switch (mode){
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final boolean isBufferAlwaysEmpty() {
        // Elements never sit in a buffer here; in mode 0 they wait as queue nodes instead.
        return true;
    }

    @Override
    public final boolean isBufferEmpty() {
        return true;
    }

    @Override
    public final Object offerInternal(Object element) {
        switch (mode){
            case 0:
                // Mode 0 retries until the element is handed to a receiver, appended to the queue,
                // or refused by a closed channel.
                while (true) {
                    var result = super.offerInternal(element);
                    if (result == ChannelSymbols.OFFER_SUCCESS) {
                        return result;
                    } else if (result == ChannelSymbols.OFFER_FAILED) {
                        // no receiver took the element: try to add it to the send queue
                        BufferedSend node = new BufferedSend(element);
                        Object enqueueResult;
                        // Appends to the queue tail unless the tail is a receiver. When addAfter
                        // returns false, the tail is read again and the append is retried.
                        while (true) {
                            // add to the queue of senders,
                            // but abort if there is a receiver
                            ListNode last = queue.previous();
                            if (last instanceof PendingReceiver) {
                                // A receiver at the tail stops the append. If it is a closed
                                // marker it is returned below; otherwise the outer loop offers
                                // again.
                                enqueueResult = last;
                                break;
                            } else if (last.addAfter(node, queue)) {
                                // successfully enqueued to send queue
                                enqueueResult = null;
                                break;
                            }
                        }
                        if (enqueueResult == null) {
                            return ChannelSymbols.OFFER_SUCCESS;
                        }
                        if (enqueueResult instanceof ClosedMarker) {
                            return enqueueResult;
                        }
                        // a receiver is waiting: offer again
                    } else if (result instanceof ClosedMarker) {
                        // if it was not sent because queue is closed
                        return result;
                    } else {
                        throw new IllegalStateException("Invalid offerInternal result " + result);
                    }
                }
            default:
                return super.offerInternal(element);
        }
    }

    @Override
    public final void completeResumeSend(Object resumed, ClosedMarker closed) {
        switch (mode){
            case 0:
                // resumed is null, one PendingSend or an ArrayList of them. Each buffered element
                // goes to the handler, and each other send is resumed with the closed marker.
                UndeliveredException cause = null;
                if (resumed != null) {
                    ElementHandler curHandler = this.onUndeliveredElement;
                    if (resumed instanceof ArrayList<?>) {
                        var list = (ArrayList<?>) resumed;
                        // Walks the list from its last entry to its first. For [A buffered, S
                        // suspended, B buffered], B is handled first, then S is resumed, then A is
                        // handled, and each handler failure is fed into the next call.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PendingSend send = (PendingSend) list.get(i);
                            if (send instanceof BufferedSend) {
                                if (curHandler != null) {
                                    cause = ChannelSymbols.callUndeliveredHandler(curHandler, ((BufferedSend) send).element, cause);
                                }
                            } else {
                                send.resumeClosed(closed);
                            }
                        }
                    } else {
                        var send = (PendingSend) resumed;
                        if (send instanceof BufferedSend) {
                            if (curHandler != null) {
                                cause = ChannelSymbols.callUndeliveredHandler(curHandler, ((BufferedSend) send).element, null);
                            }
                        } else {
                            send.resumeClosed(closed);
                        }
                    }
                }
                // The handler failure is thrown only after every send has been processed, so one
                // failing handler leaves no other sender suspended.
                if (cause != null) throw cause;
                return;
            default:
                super.completeResumeSend(resumed, closed);
                return;
        }
    }
}
