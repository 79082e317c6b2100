/*
 * Holds content next to its filtered_text counterpart, and both start null.
 */
package com.elvedor.android.bean

class SensitiveChangerInfo {

    var filtered_text: String? = null
    var content: String? = null
}
