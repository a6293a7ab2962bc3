/*
 * Lets callers cancel a channel and receive from it through a continuation.
 */
package coroutine.channel;

import java.util.concurrent.CancellationException;

import coroutine.Resumable;

public interface ChannelAccessor {
    void cancelChannel(CancellationException cause);

    Object receiveCatching(Resumable continuation);
}
