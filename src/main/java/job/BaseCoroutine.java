package job;

import java.util.concurrent.CancellationException;

import coroutine.ExecutionContext;
import coroutine.Resumable;

/**
 * A coroutine as a job: its body ends by resuming it with a value (or a FailedState), which
 * completes it; cancelling marks it cancelling, and it then ends as cancelled when the body ends.
 * state: ACTIVE or NEW, a FinishingState while cancelling, then the final value or FailedState.
 */
public abstract class BaseCoroutine implements JobScope, Resumable {
    private static final String ACTIVE = "Active";
    private static final String NEW = "New";

    public final ExecutionContext context;

    private Object state;

    /**
     * active: whether the coroutine is active from the start.
     */
    protected BaseCoroutine(ExecutionContext parentContext, boolean active) {
        this.context = parentContext;
        this.state = active ? ACTIVE : NEW;
    }

    public final synchronized Object getState() {
        return state;
    }

    @Override
    public boolean isActive() {
        return getState() == ACTIVE;
    }

    /**
     * Completes the coroutine with its body's result; a cancelling coroutine ends cancelled whatever
     * the result. Only the first completion counts.
     */
    @Override
    public final void resumeWith(Object result) {
        synchronized (this) {
            if (state != ACTIVE && state != NEW && !(state instanceof FinishingState)) return;
            if (state instanceof FinishingState) result = new FailedState(((FinishingState) state).rootCause);
            state = result;
        }
        if (result instanceof FailedState) {
            Throwable cause = ((FailedState) result).cause;
            // A cancellation needs no one else to handle it.
            onCancelled(cause, cause instanceof CancellationException);
        } else {
            onCompleted(result);
        }
    }

    /**
     * Starts cancelling with cause; false when the coroutine is already cancelling or ended.
     */
    public final boolean cancelCoroutine(Throwable cause) {
        synchronized (this) {
            if (state != ACTIVE && state != NEW) return false;
            state = new FinishingState(cause);
        }
        return true;
    }

    public void cancelInternal(CancellationException cause) {
        cancelCoroutine(cause);
    }

    protected String cancellationMessage() {
        return getClass().getSimpleName() + " was cancelled";
    }

    /**
     * Called when the coroutine ended with a failure or was cancelled; handled tells whether the
     * cause needs no further handling.
     */
    public void onCancelled(Throwable cause, boolean handled) {
    }

    public void onCompleted(Object value) {
    }
}
