/*
 * Builds a JSON request body by collecting fields in one JSONObject and serializing it with the
 * application/json media type. Each put method returns the same helper, so fields can be chained
 * before create is called.
 */
package com.welnotix.android.framework.utils.retrofit

import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class PostJsonHelper {

    var json:JSONObject = JSONObject()

    fun  create(): RequestBody {
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString());
        return body
    }

    fun createBodyFromMap(map: Map<String, Any?>): PostJsonHelper{
       if(!map.isNullOrEmpty()){
           for (index in map) {
              // Null map values are stored as empty strings, because put takes only non-null
              // values.
              put(index.key, index.value ?: "")
           }
       }
        return this
    }

    fun put(name: String, value: Any): PostJsonHelper {
        val helper = this
        try {
            helper.json.put(name, value)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return helper
    }

    fun putRoomId():PostJsonHelper{
        return put("room_id", LiveCommonData.getStarId())
    }

    fun putToken():PostJsonHelper {
        return put("access_token", UserUtils.getTokenKey())
    }

}
