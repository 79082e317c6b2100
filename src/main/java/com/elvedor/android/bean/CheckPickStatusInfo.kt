/*
 * Serializable holder for one nullable pick_status string, null until assigned.
 */
package com.elvedor.android.bean

import java.io.Serializable

class CheckPickStatusInfo : Serializable {
    var pick_status: String? = null
}
