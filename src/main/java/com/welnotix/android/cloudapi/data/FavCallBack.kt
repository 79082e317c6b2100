/*
 * Holds a star id and a callback action, defaulting to zero and an empty string.
 */
package com.welnotix.android.cloudapi.data

class FavCallBack {
    var starId = 0L
    var callBackAction = ""
}
