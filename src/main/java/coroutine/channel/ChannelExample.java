package coroutine.channel;

/**
 * Short example of the channels: a receiver waiting on a queued channel is resumed by a send, a
 * conflated channel keeps only the newest element, and a close reaches the receivers.
 */
public final class ChannelExample {
    public static void main(String[] args) {
        ChannelWithMode queued = new ChannelWithMode(null, 0);
        // Nothing sent yet: the receiver waits and its continuation runs on the send.
        Object first = queued.receiveCatching(element -> System.out.println("received " + element));
        System.out.println("receive returned " + first);
        queued.send("hello", null);
        queued.send("world", null);
        System.out.println("received " + queued.receiveCatching(null));
        queued.close(null);
        System.out.println("after close: " + queued.receiveCatching(null));

        ConflatedChannel latest = new ConflatedChannel(dropped -> System.out.println("dropped " + dropped));
        for (int i = 1; i <= 3; i++) latest.send(i, null);
        System.out.println("conflated holds " + latest.receiveCatching(null));
    }
}
