package function;

/**
 * Receives a channel element, e.g. one that was sent but will never be received.
 */
public interface ElementHandler {
    void invoke(Object element);
}
