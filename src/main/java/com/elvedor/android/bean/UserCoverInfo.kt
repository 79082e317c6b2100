/*
 * Cover entry with a required url and an optional type that starts null.
 */
package com.elvedor.android.bean

class UserCoverInfo(var url: String) {

    var type: String? = null

}
