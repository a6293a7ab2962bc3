package picker;

import com.zhihu.matisse.Matisse;

import java.util.Set;

import media.MimeType;
import model.SelectionConfig;

/**
 * Starts a new selection for a Matisse: resets the shared config to its defaults with the given
 * image types.
 */
public final class SelectionCreator {
    public final Matisse matisse;
    public final SelectionConfig config;

    public SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        config = SelectionConfig.getInstance();
        config.mimeTypes = mimeTypes;
        config.countable = false;
        config.thumbnailScale = 0.5f;
        config.maxSelectable = 1;
        config.showPreview = true;
    }
}
