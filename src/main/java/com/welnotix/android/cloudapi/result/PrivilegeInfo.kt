/*
 * Holds one privilege entry that Gson fills from JSON, with the two icon URLs mapped from
 * snake_case keys, and carries it between Android components as a Parcelable. The secondary
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR builds
 * every unparceled instance through that constructor, so the two sequences must change together.
 */
package com.welnotix.android.cloudapi.result

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PrivilegeInfo(var level: Long,
                         var name: String,
                         var desc: String,
                         var grade: String,
                         var group: String,
                         @SerializedName("active_icon_url")
                         var mActiveIconUrl: String,
                         @SerializedName("icon_url")
                         var mIconUrl: String,
                         var locked: Boolean = false) : Parcelable {
    /**
     * A null string reads back as an empty string, so a field parceled as null arrives as "", and
     * any nonzero byte restores locked as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(level)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeString(grade)
        parcel.writeString(group)
        parcel.writeString(mActiveIconUrl)
        parcel.writeString(mIconUrl)
        // Written as 1 for true and 0 for false, matching the byte check in the parcel
        // constructor.
        parcel.writeByte(if (locked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrivilegeInfo> {
        override fun createFromParcel(parcel: Parcel): PrivilegeInfo {
            return PrivilegeInfo(parcel)
        }

        override fun newArray(size: Int): Array<PrivilegeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
