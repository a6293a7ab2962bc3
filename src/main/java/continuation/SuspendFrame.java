package continuation;

import coroutine.Resumable;

/**
 * State of a suspending call between its steps: each resume runs invokeSuspend again, and once that
 * returns a result instead of SUSPENDED, the result goes on to completion.
 */
public abstract class SuspendFrame implements Resumable {
    /**
     * Continuation of the caller; null when nobody waits for the result.
     */
    public Resumable completion;

    protected SuspendFrame(Resumable completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resumeWith(Object result) {
        Object outcome = invokeSuspend(result);
        if (outcome != Resumable.SUSPENDED && completion != null) {
            completion.resumeWith(outcome);
        }
    }
}
