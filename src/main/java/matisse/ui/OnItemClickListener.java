/*
 * Reports a click on a media item together with its album and adapter position.
 */
package matisse.ui;

import model.ImageItem;
import model.ItemSavedState;

public interface OnItemClickListener {
    void onItemClick(ItemSavedState album, ImageItem imageItem, int adapterPosition);
}
