/*
 * Ties a channel to a coroutine's lifecycle. Every channel operation is forwarded to the delegate
 * channel, and the coroutine's completion, cancellation and failure close or cancel that channel.
 * One object serves both as a job and as a duplex channel.
 */
package coroutine.channel;

import java.util.concurrent.CancellationException;

import callback.CloseHandler;
import coroutine.ExecutionContext;
import coroutine.Resumable;
import job.BaseCoroutine;
import job.CancelledJobException;
import job.FailedState;
import job.FinishingState;

public final class ChannelCoroutineWrapper extends BaseCoroutine implements ChannelCoroutine, DuplexChannel {

    public final DuplexChannel delegate;

    public ChannelCoroutineWrapper(ExecutionContext parentContext, ChannelBase delegate) {
        super(parentContext, true);
        this.delegate = delegate;
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // If close does not accept the cause and the job has not handled it, the failure is
        // reported to the context rather than dropped.
        if (!delegate.close(cause) && !handled) {
            FailureReporter.report(context, cause);
        }
    }

    @Override
    public final void onCompleted(Object value) {
        // Normal completion closes the channel with no cause.
        delegate.close(null);
    }

    @Override
    public final void cancelChannel(CancellationException cause) {
        Object state = getState();
        // A job that has already failed, or is finishing while cancelling, is left alone.
        // Otherwise the given cause is used, or a new CancelledJobException when the cause is
        // null.
        boolean cancelling = (state instanceof FailedState)
                || ((state instanceof FinishingState) && ((FinishingState) state).isCancelling());
        if (!cancelling) {
            cancelInternal(cause == null ? new CancelledJobException(cancellationMessage(), null, this) : cause);
        }
    }

    @Override
    public final void invokeOnClose(CloseHandler handler) {
        delegate.invokeOnClose(handler);
    }

    @Override
    public final Object receiveCatching(Resumable continuation) {
        return delegate.receiveCatching(continuation);
    }

    @Override
    public final boolean isActive() {
        return super.isActive();
    }

    @Override
    public final Object send(Object element, Resumable continuation) {
        return delegate.send(element, continuation);
    }

    @Override
    public final boolean close(Throwable cause) {
        return delegate.close(cause);
    }

    @Override
    public final Object trySend(Object element) {
        return delegate.trySend(element);
    }

    @Override
    public final boolean isClosedForSend() {
        return delegate.isClosedForSend();
    }

    @Override
    public final void cancelInternal(CancellationException cause) {
        delegate.cancelChannel(cause);
        cancelCoroutine(cause);
    }
}
