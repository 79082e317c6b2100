/*
 * Serializable wrapper around a mutable greeting list that stays null until assigned.
 */
package com.elvedor.android.bean

import java.io.Serializable

class PPSayHelloData : Serializable {
    var greet: MutableList<PPSayHelloGreetItem>? = null
}
