/*
 * Describes one picker album, built either from a MediaStore query row through valueOf or from a
 * Parcel.
 */
package model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.listeners.ParcelableCreator;

/**
 * One album of the picker: a MediaStore bucket, or all images when id is ALL_ID. Read from a row
 * with the COLUMNS (_id is the bucket id); parcelled in field order.
 */
public class ItemSavedState implements Parcelable {
    public static final Parcelable.Creator<ItemSavedState> CREATOR = new ParcelableCreator(1);
    /**
     * Compared by string equality in isAll, so any row whose _id is "-1" counts as the all-images
     * album.
     */
    public static final String ALL_ID = "-1";
    /**
     * valueOf takes these names by position 0 to 4, so reordering them changes which column fills
     * which field. getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks any
     * of them.
     */
    public static final String[] COLUMNS = {"_id", "bucket_display_name", "count", "_size", "cover"};
    public final String id;
    public final String displayName;
    public final long count;
    public final long totalSize;
    public final Uri cover;

    public ItemSavedState(String id, String displayName, long count, long totalSize, Uri cover) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
        this.totalSize = totalSize;
        this.cover = cover;
    }

    /**
     * Reads fields in the same order that writeToParcel writes them, and the two must change
     * together.
     */
    public ItemSavedState(Parcel in) {
        id = in.readString();
        displayName = in.readString();
        count = in.readLong();
        totalSize = in.readLong();
        cover = in.readParcelable(Uri.class.getClassLoader());
    }

    public static ItemSavedState valueOf(Cursor cursor) {
        // The cover is read first as text so that a null cover stays null instead of reaching
        // Uri.parse.
        String cover = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[4]));
        return new ItemSavedState(cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[0])),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[1])),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMNS[2])),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMNS[3])),
                cover == null ? null : Uri.parse(cover));
    }

    public boolean isAll() {
        // Calling equals on the constant keeps this false for a null id instead of throwing.
        return ALL_ID.equals(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeLong(count);
        dest.writeLong(totalSize);
        dest.writeParcelable(cover, flags);
    }
}
