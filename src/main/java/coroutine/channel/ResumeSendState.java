/*
 * Suspend frame that, when resumed, stores the result, sets the label's sign bit and re-enters
 * CloseAwaiter.awaitClose with itself.
 */
package coroutine.channel;

import continuation.SuspendFrame;
import function.Action;

public final class ResumeSendState extends SuspendFrame {
    public Object result;
    public int label;
    public Action block;

    protected ResumeSendState() {
        super(null);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CloseAwaiter.awaitClose(null, null, this);
    }
}
