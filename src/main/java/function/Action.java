package function;

/**
 * A block of work without arguments or result.
 */
public interface Action {
    void invoke();
}
