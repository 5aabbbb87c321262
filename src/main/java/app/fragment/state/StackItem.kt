/*
 * Parcelable record of a fragment tag and group name, written and read back in that order.
 */
package app.fragment.state

import android.os.Parcel
import android.os.Parcelable

data class StackItem(val fragmentTag: String, val groupName: String = "") : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; requireNotNull throws if either
     * string is null.
     */
    constructor(parcel: Parcel) : this(requireNotNull(parcel.readString()), requireNotNull(parcel.readString()))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fragmentTag)
        parcel.writeString(groupName)
    }

    /**
     * Zero means no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StackItem> {
        override fun createFromParcel(parcel: Parcel): StackItem {
            return StackItem(parcel)
        }
        override fun newArray(size: Int): Array<StackItem?> {
            return arrayOfNulls(size)
        }
    }
}
