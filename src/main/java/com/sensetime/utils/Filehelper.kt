/*
 * Single object exposing processFile, which accepts a source path string.
 */
package com.sensetime.utils

object Filehelper {
    fun processFile(src:String){
    }
}
