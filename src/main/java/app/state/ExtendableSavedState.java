/*
 * Parcelable saved state that carries a map from string keys to Bundles on top of the base class's
 * state. writeToParcel writes the superState, then the entry count, then the key array, then the
 * Bundle array. The Parcel constructor reads them back in that same order and pairs each key with
 * its Bundle by index. CREATOR sends both createFromParcel overloads to that constructor, and the
 * overload without a class loader passes null.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.TextUtil;

import collection.SimpleKeyedMap;

import savedstate.SavedStateBase;

public class ExtendableSavedState extends SavedStateBase {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }
    };
    public final SimpleKeyedMap<String, Bundle> items;

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // The count read here sizes both arrays, so it must be the count written in writeToParcel.
        // For example, two entries arrive as keys [a, b] and Bundles [x, y] and are rebuilt as a→x
        // and b→y.
        int readInt = parcel.readInt();
        String[] strArr = new String[readInt];
        parcel.readStringArray(strArr);
        Bundle[] bundleArr = new Bundle[readInt];
        parcel.readTypedArray(bundleArr, Bundle.CREATOR);
        // The map is presized to the entry count, so the loop below fills it without growing it.
        this.items = new SimpleKeyedMap<>(readInt);
        for (int index = 0; index < readInt; index++) {
            this.items.put(strArr[index], bundleArr[index]);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = TextUtil.newBuilder("ExtendableSavedState{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" states=");
        builder.append(this.items);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The constructor hands the parcel to the superclass before it reads the count, so the
        // superclass state must come first in the stream.
        parcel.writeParcelable(superState, flags);
        int count = this.items.size;
        parcel.writeInt(count);
        String[] strArr = new String[count];
        Bundle[] bundleArr = new Bundle[count];
        // Filling the two parallel arrays from the same index keeps key i matched with Bundle i,
        // which is the pairing the constructor relies on.
        for (int index = 0; index < count; index++) {
            strArr[index] = this.items.keyAt(index);
            bundleArr[index] = this.items.valueAt(index);
        }
        parcel.writeStringArray(strArr);
        parcel.writeTypedArray(bundleArr, 0);
    }
}
