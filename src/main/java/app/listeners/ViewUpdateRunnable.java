package app.listeners;

import com.cyvirex.piccompress.CompressViewHolder;

import util.FileSizeFormatter;

/**
 * Posted to the main thread by CompressResultTask once a row was measured: shows the measured
 * resolution and size in that row. kind 5 is the only kind in use.
 */
public final class ViewUpdateRunnable implements Runnable {
    public final int kind;
    public final CompressViewHolder holder;

    public ViewUpdateRunnable(int kind, CompressViewHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // dimensions holds width, height and byte size, as compressAndMeasure returns them.
        int[] dimensions = holder.dimensions;
        holder.resAfterText.setText(dimensions[0] + "×" + dimensions[1]);
        holder.sizeAfterText.setText(FileSizeFormatter.formatSize(dimensions[2]));
    }
}
