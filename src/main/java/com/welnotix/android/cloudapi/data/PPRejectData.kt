/*
 * Holds three nullable strings in a Serializable class whose toString lists each one, printing
 * null for any that are unset.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

class PPRejectData : Serializable {
    var text: String? = null
    var title: String? = null
    var content: String? = null

    override fun toString(): String {
        return "PPRejectData(text=$text, title=$title, content=$content)"
    }


}
