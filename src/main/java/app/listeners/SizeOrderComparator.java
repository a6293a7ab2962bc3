/*
 * Orders image items by compressedSize: smallest first when ascending is true, largest first
 * otherwise.
 */
package app.listeners;

import java.util.Comparator;

import model.ImageItem;

public final class SizeOrderComparator implements Comparator {
    public final Boolean ascending;

    public SizeOrderComparator(Boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        ImageItem first = (ImageItem) item1, second = (ImageItem) item2;
        // ascending is a boxed Boolean unboxed here, so a null value throws NullPointerException.
        return ascending ? Long.compare(first.compressedSize, second.compressedSize) : Long.compare(second.compressedSize, first.compressedSize);
    }
}
