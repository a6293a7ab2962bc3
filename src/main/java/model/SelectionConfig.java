package model;

import java.util.Set;

import media.MimeType;

/**
 * Picker settings, one shared instance: set before the picker starts, read by the picker.
 */
public final class SelectionConfig {
    private static final SelectionConfig INSTANCE = new SelectionConfig();

    public Set<MimeType> mimeTypes;
    /** Cells show the selection order number instead of a tick. */
    public boolean countable;
    /** Thumbnails are loaded at this part of the grid size. */
    public float thumbnailScale;
    public int maxSelectable;
    /** A tap on a cell opens the preview; otherwise it toggles the selection. */
    public boolean showPreview;

    public static SelectionConfig getInstance() {
        return INSTANCE;
    }
}
