/*
 * Key-value store that BeautyDataHelper forwards its get and put calls to.
 */
package com.sensetime.utils.cache

interface BeautyDataInterface {
    fun put(name: String, obj: Any)
    fun get(name:String): Any?
}
