/*
 * One Parcelable.Creator serving three types, chosen by kind. Kind 0 rebuilds PathSavedState, kind
 * 1 ItemSavedState and any other value ImageItem, and newArray returns an array of the same type.
 */
package app.listeners;

import android.os.Parcel;
import android.os.Parcelable;

import model.ImageItem;
import model.ItemSavedState;

public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel input) {
        // kind must match the class whose CREATOR holds this instance, or unparcelling returns an
        // object of the wrong class.
        switch (kind) {
            case 0: {
                return new PathSavedState(input);
            }
            case 1: {
                return new ItemSavedState(input);
            }
            default: {
                return new ImageItem(input);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0: {
                return new PathSavedState[size];
            }
            case 1: {
                return new ItemSavedState[size];
            }
            default: {
                return new ImageItem[size];
            }
        }
    }
}
