package com.cyvirex.piccompress;

/**
 * Message codes of the batch progress dialogs, as ProgressMessageHandler and ResizeProgressHandler
 * read them.
 */
public final class ProgressBarHandleUtils {
    /** One more item is done; arg1 carries the count so far. */
    public static final int FINISHED = 1;
}
