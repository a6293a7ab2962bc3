package coroutine.channel;

import coroutine.Resumable;
import function.Action;

/**
 * Suspends a producer until its channel is closed, then runs a block.
 */
public final class CloseAwaiter {
    private CloseAwaiter() {
    }

    /**
     * Returns Resumable.SUSPENDED and resumes continuation with null once scope's channel is closed,
     * after running block. Called again by its own frame (label sign bit set) when the close comes.
     */
    public static Object awaitClose(ChannelCoroutine scope, Action block, Resumable continuation) {
        ResumeSendState frame;
        if (continuation instanceof ResumeSendState && (((ResumeSendState) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ResumeSendState) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeSendState();
            frame.completion = continuation;
        }
        if (frame.label == 0) {
            frame.block = block;
            frame.label = 1;
            scope.invokeOnClose(cause -> frame.resumeWith(null));
            return Resumable.SUSPENDED;
        }
        frame.block.invoke();
        return null;
    }
}
