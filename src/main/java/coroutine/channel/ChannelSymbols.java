package coroutine.channel;

import common.UndeliveredException;
import function.ElementHandler;

/**
 * Markers that channel operations return, and the call of the undelivered-element handler.
 */
public final class ChannelSymbols {
    /** No element held. */
    public static final Object EMPTY = new Symbol("EMPTY");
    /** The element was handed to a receiver or stored. */
    public static final Object OFFER_SUCCESS = new Symbol("OFFER_SUCCESS");
    /** The element could not be sent without waiting. */
    public static final Object OFFER_FAILED = new Symbol("OFFER_FAILED");
    /** No element could be received without waiting. */
    public static final Object POLL_FAILED = new Symbol("POLL_FAILED");

    private ChannelSymbols() {
    }

    /**
     * Passes element to handler; a failure of it becomes the returned exception, or is added to
     * cause (returned then) when there already is one.
     */
    public static UndeliveredException callUndeliveredHandler(ElementHandler handler, Object element, UndeliveredException cause) {
        try {
            handler.invoke(element);
        } catch (Throwable ex) {
            if (cause == null) return new UndeliveredException("Exception in undelivered element handler for " + element, ex);
            cause.addSuppressed(ex);
        }
        return cause;
    }

    private static final class Symbol {
        private final String name;

        Symbol(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
