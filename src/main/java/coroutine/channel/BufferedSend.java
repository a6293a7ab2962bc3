package coroutine.channel;

/**
 * A queued element whose sender did not wait, so nobody is to be told when it is received.
 */
public final class BufferedSend extends PendingSend {
    public final Object element;

    public BufferedSend(Object element) {
        this.element = element;
    }

    @Override
    public Object takeElement() {
        return element;
    }

    @Override
    public void resumeClosed(ClosedMarker closed) {
    }
}
