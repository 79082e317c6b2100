/*
 * Holds an error's type, reason, explanation and optional ban end time as a Parcelable, so it can
 * be written to an Android Parcel and rebuilt from one; the Parcel constructor must read fields in
 * the same order writeToParcel writes them.
 */
package com.welnotix.android.cloudapi.result

import android.os.Parcel
import android.os.Parcelable

data class ErrorObject(
    var type: String?,
    var reason: String?,
    var explain: String?,
    var banned_end_time: Long?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(reason)
        parcel.writeString(explain)
        // writeValue, paired with readValue, keeps a null ban end time null.
        parcel.writeValue(banned_end_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorObject> {
        override fun createFromParcel(parcel: Parcel): ErrorObject {
            return ErrorObject(parcel)
        }

        override fun newArray(size: Int): Array<ErrorObject?> {
            return arrayOfNulls(size)
        }
    }

}
