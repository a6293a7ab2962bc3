/*
 * Unit tests of the channel implementations, driven without threads. Each call either completes
 * and returns a value, or returns Resumable.SUSPENDED and later calls the Resumable it was given.
 * The collect field records those later arguments in got. ConflatedChannel keeps only the newest
 * element, ChannelWithMode is built with mode 0 for a queue and mode 1 for a direct hand-off, and
 * ChannelCoroutineWrapper ties a channel's close or cancel to a coroutine's completion. The tests
 * pass null as the continuation wherever the call is expected to finish at once.
 */
package coroutine.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;

import common.UndeliveredException;
import coroutine.Resumable;
import job.CancelledJobException;
import job.FailedState;

public class CoroutineChannelTest {
    /**
     * Every value a suspended caller was resumed with, in order.
     */
    private final List<Object> got = new ArrayList<>();
    private final Resumable collect = got::add;

    @Test
    public void conflatedKeepsNewestAndHandsReplacedToHandler() {
        List<Object> dropped = new ArrayList<>();
        // The constructor's argument receives each element that is dropped instead of delivered.
        ConflatedChannel channel = new ConflatedChannel(dropped::add);
        assertNull(channel.send("a", null));
        assertNull(channel.send("b", null));
        // Sending b over the unread a hands a to the handler, and send itself still returns null.
        assertEquals(List.of("a"), dropped);
        assertEquals("b", channel.receiveCatching(null));
        // The channel is empty after the read, so the receiver parks and the next send resumes it
        // directly with c.
        assertSame(Resumable.SUSPENDED, channel.receiveCatching(collect));
        channel.send("c", null);
        assertEquals(List.of("c"), got);
    }

    @Test
    public void conflatedHandlerFailureIsThrownAfterReplacement() {
        // This handler throws on every dropped element.
        ConflatedChannel channel = new ConflatedChannel(e -> { throw new IllegalStateException("boom"); });
        channel.send("a", null);
        try {
            channel.send("b", null);
            throw new AssertionError("handler failure not thrown");
        } catch (UndeliveredException expected) {
            // The handler's failure comes out of send wrapped in an UndeliveredException, with the
            // handler's exception as its cause.
            assertEquals("boom", expected.getCause().getMessage());
        }
        // The replacement happened before the throw, so b is what remains.
        assertEquals("b", channel.receiveCatching(null));
    }

    @Test
    public void queuedModeResumesWaitingReceiverAndQueuesTheRest() {
        // Mode 0 with no drop handler, so sends never suspend.
        ChannelWithMode channel = new ChannelWithMode(null, 0);
        assertSame(Resumable.SUSPENDED, channel.receiveCatching(collect));
        assertNull(channel.send("a", null));
        // A parked receiver takes the first element straight through its continuation.
        assertEquals(List.of("a"), got);
        assertNull(channel.send("b", null));
        // Further elements, whether from send or trySend, wait in order for receivers.
        assertSame(ChannelSymbols.OFFER_SUCCESS, channel.trySend("c"));
        assertEquals("b", channel.receiveCatching(null));
        assertEquals("c", channel.receiveCatching(null));
    }

    @Test
    public void rendezvousSenderWaitsForReceiver() {
        // Mode 1: an element passes only when a sender and a receiver meet.
        ChannelWithMode channel = new ChannelWithMode(null, 1);
        assertSame(ChannelSymbols.OFFER_FAILED, channel.trySend("x"));
        // With no receiver waiting, send parks and keeps x until someone receives.
        assertSame(Resumable.SUSPENDED, channel.send("x", collect));
        assertEquals("x", channel.receiveCatching(null));
        assertEquals(1, got.size());
        // Receiving x resumes the parked sender with null, the sender's completion value.
        assertNull(got.get(0));
        assertSame(Resumable.SUSPENDED, channel.receiveCatching(collect));
        // Once a receiver is waiting, send completes at once and the receiver gets y.
        assertNull(channel.send("y", null));
        assertEquals("y", got.get(1));
    }

    @Test
    public void closeDeliversSentElementsThenTheClose() {
        ChannelWithMode channel = new ChannelWithMode(null, 0);
        List<Throwable> closes = new ArrayList<>();
        channel.invokeOnClose(closes::add);
        channel.send("a", null);
        assertTrue(channel.close(null));
        // Only the first close counts: a second one returns false and does not call the close
        // handler again.
        assertFalse(channel.close(null));
        assertEquals(1, closes.size());
        assertEquals("a", channel.receiveCatching(null));
        // Queued elements are still delivered after close, and only then does receive return a
        // ClosedMarker.
        assertTrue(channel.receiveCatching(null) instanceof ClosedMarker);
        try {
            // A send after close throws instead of suspending or returning.
            channel.send("b", null);
            throw new AssertionError("send to a closed channel went through");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void closeResumesWaitingReceiver() {
        ChannelWithMode channel = new ChannelWithMode(null, 1);
        channel.receiveCatching(collect);
        channel.close(null);
        // A parked receiver is resumed with the ClosedMarker.
        assertTrue(got.get(0) instanceof ClosedMarker);
    }

    @Test
    public void cancelDropsQueuedElementsAndFailsWaitingSender() {
        List<Object> dropped = new ArrayList<>();
        ChannelWithMode queued = new ChannelWithMode(dropped::add, 0);
        queued.send("a", null);
        queued.send("b", null);
        // Cancelling with a null cause hands every queued element, oldest first, to the drop
        // handler and sets a CancellationException as the close cause.
        queued.cancelChannel(null);
        assertEquals(List.of("a", "b"), dropped);
        Object closed = queued.receiveCatching(null);
        assertTrue(((ClosedMarker) closed).cause instanceof CancellationException);

        ChannelWithMode rendezvous = new ChannelWithMode(null, 1);
        rendezvous.send("w", collect);
        rendezvous.cancelChannel(null);
        // A parked sender is resumed with a FailedState that carries the cancellation.
        assertTrue(((FailedState) got.get(0)).cause instanceof CancellationException);
    }

    @Test
    public void wrapperClosesChannelOnCompletion() {
        ChannelCoroutineWrapper coroutine = new ChannelCoroutineWrapper(null, new ChannelWithMode(null, 0));
        coroutine.receiveCatching(collect);
        // Completing the coroutine normally makes it inactive and closes its channel with a null
        // cause.
        coroutine.resumeWith("done");
        assertFalse(coroutine.isActive());
        assertNull(((ClosedMarker) got.get(0)).cause);
    }

    @Test
    public void wrapperCancelsChannelWhenCancelled() {
        List<Object> dropped = new ArrayList<>();
        List<Throwable> reported = new ArrayList<>();
        // The first argument receives failures reported by the wrapper, and the channel's handler
        // gets the dropped elements.
        ChannelCoroutineWrapper coroutine = new ChannelCoroutineWrapper(reported::add, new ChannelWithMode(dropped::add, 0));
        coroutine.send("a", null);
        coroutine.cancelChannel(null);
        assertFalse(coroutine.isActive());
        assertEquals(List.of("a"), dropped);
        // Through the wrapper, the cause is a CancelledJobException rather than the plain
        // CancellationException seen on a bare channel.
        assertTrue(((ClosedMarker) coroutine.receiveCatching(null)).cause instanceof CancelledJobException);
        coroutine.resumeWith("late");
        // A result that arrives after cancellation is not reported.
        assertTrue(reported.isEmpty());
    }

    @Test
    public void wrapperFailureOnClosedChannelGoesToContext() {
        List<Throwable> reported = new ArrayList<>();
        ChannelCoroutineWrapper coroutine = new ChannelCoroutineWrapper(reported::add, new ChannelWithMode(null, 0));
        // With the channel already closed, the body's later failure is passed to the reporter.
        coroutine.close(null);
        RuntimeException failure = new RuntimeException("body failed");
        coroutine.resumeWith(new FailedState(failure));
        assertEquals(List.of(failure), reported);
    }

    @Test
    public void awaitCloseRunsBlockAndResumesAfterClose() {
        ChannelCoroutineWrapper coroutine = new ChannelCoroutineWrapper(null, new ConflatedChannel(null));
        List<String> ran = new ArrayList<>();
        // awaitClose suspends at once and holds back the block until the channel closes.
        assertSame(Resumable.SUSPENDED, CloseAwaiter.awaitClose(coroutine, () -> ran.add("block"), collect));
        assertTrue(ran.isEmpty());
        coroutine.close(null);
        assertEquals(List.of("block"), ran);
        // Closing runs the block and resumes the caller exactly once.
        assertEquals(1, got.size());
    }
}
