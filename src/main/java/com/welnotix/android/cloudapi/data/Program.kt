/*
 * Mutable data class whose equals and hashCode compare title, desc and show_id.
 */
package com.welnotix.android.cloudapi.data

data class Program(var title:String,  var desc:String, var show_id:Long)
