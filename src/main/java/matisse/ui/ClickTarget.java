package matisse.ui;

/**
 * Marks a context that takes the clicks of the picker's hint row (see ContextClickListener).
 */
public interface ClickTarget {
}
