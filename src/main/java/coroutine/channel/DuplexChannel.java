package coroutine.channel;

/**
 * A channel with both its sending and its receiving side.
 */
public interface DuplexChannel extends ElementSink, ChannelAccessor {
}
