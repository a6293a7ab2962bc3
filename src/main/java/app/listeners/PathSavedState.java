/*
 * Preference saved state that carries one path string through instance saving and restore.
 */
package app.listeners;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.Preference;

public final class PathSavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<PathSavedState> CREATOR = new ParcelableCreator(0);
    public String path;

    public PathSavedState(Parcel source) {
        super(source);
        // The path is read after the superclass's data, the same order writeToParcel uses, so the
        // string lines up.
        path = source.readString();
    }

    /**
     * path stays null until it is assigned, and Parcel.writeString accepts null.
     */
    public PathSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }
}
