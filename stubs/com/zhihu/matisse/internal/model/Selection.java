package com.zhihu.matisse.internal.model;

import java.util.ArrayList;

import model.ImageItem;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): the
 * selected images in the order picked; an image is known by its MediaStore id.
 */
public final class Selection {
    public final ArrayList<ImageItem> items;

    public Selection(ArrayList<ImageItem> items) {
        this.items = items;
    }

    public int indexOf(ImageItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == item.id) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSelected(ImageItem item) {
        return indexOf(item) >= 0;
    }

    public void remove(ImageItem item) {
        items.remove(indexOf(item));
    }

    /** Selects or unselects item; false, changing nothing, when max items are selected already. */
    public boolean toggle(ImageItem item, int max) {
        if (isSelected(item)) {
            remove(item);
        } else if (items.size() < max) {
            items.add(item);
        } else {
            return false;
        }
        return true;
    }
}
