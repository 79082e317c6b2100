/*
 * A Retrofit callback for a String response whose response and failure handlers both ignore their
 * arguments.
 */
package com.elvedor.android.fragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestSystemPickCallback internal constructor() : Callback<String?> {
    override fun onResponse(call: Call<String?>, response: Response<String?>) {}
    override fun onFailure(call: Call<String?>, t: Throwable) {}
}
