/*
 * Carries one image between components as a Parcelable. writeToParcel and the Parcel constructor
 * must stay in the same field order, or every later field is read from the wrong bytes.
 */
package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.listeners.ParcelableCreator;

/**
 * One picked image and its compression settings and result. Parcelled in field order.
 */
public class ImageItem implements Parcelable {
    public static final Parcelable.Creator<ImageItem> CREATOR = new ParcelableCreator(2);
    public long id;
    public Uri uri;
    public long size;
    public float scale;
    public int quality;
    public long compressedSize;
    public String outputPath;

    /**
     * Leaves scale, quality and compressedSize at zero and outputPath null until compression fills
     * them in.
     */
    public ImageItem(long id, Uri uri, long size) {
        this.id = id;
        this.uri = uri;
        this.size = size;
    }

    public ImageItem(Parcel in) {
        id = in.readLong();
        // Uri's class loader lets the Parcel rebuild the Uri, and a null written by
        // writeParcelable comes back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readLong();
        scale = in.readFloat();
        quality = in.readInt();
        compressedSize = in.readLong();
        outputPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(uri, flags);
        dest.writeLong(size);
        dest.writeFloat(scale);
        dest.writeInt(quality);
        dest.writeLong(compressedSize);
        dest.writeString(outputPath);
    }
}
