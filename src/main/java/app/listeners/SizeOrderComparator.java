package app.listeners;

import java.util.Comparator;

import model.ImageItem;

/**
 * Orders ImageItem by compressedSize. Descending order swaps the operands. ascending must not be
 * null, because unboxing null throws.
 */
public final class SizeOrderComparator implements Comparator {
    public final Boolean ascending;

    public SizeOrderComparator(Boolean is_ascend) {
        this.ascending = is_ascend;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        ImageItem lvl = (ImageItem) item1, lvl1 = (ImageItem) item2;
        return ascending ? Long.compare(lvl.compressedSize, lvl1.compressedSize) : Long.compare(lvl1.compressedSize, lvl.compressedSize);
    }
}
