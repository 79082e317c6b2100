/*
 * Opens a user zone for a star, taking the star's id and nickname from the launching intent
 * through LiveIntentBuilder in place of the parent's user fields, and logs a star_zone_entry event
 * when created.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.text.TextUtils
import com.welnotix.android.framework.modules.live.LiveIntentBuilder
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import org.json.JSONObject

class StarZoneActivity : UserZoneActivity() {
    private var mBuilder: LiveIntentBuilder? = null

    /**
     * Builder values replace those set by super only when present, meaning a positive star id and
     * a non-empty nickname; otherwise mUserId and mUserName keep the parent's values.
     */
    override fun getIntentData() {
        super.getIntentData()
        mBuilder = LiveIntentBuilder(intent).also { builder ->
            if (builder.getStarId() > 0) {
                mUserId = builder.getStarId()
            }
            if (!TextUtils.isEmpty(builder.getStarNickName())) {
                mUserName = builder.getStarNickName()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val properties = JSONObject()
            properties.put("type", SensorsConfig.StarZoneEntryType.STAR_ZONE.getValue())
            SensorsUtils.track2("star_zone_entry", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the intent again on each resume, rebuilding mBuilder and applying the id and name
     * again.
     */
    override fun onResume() {
        super.onResume()
        getIntentData()
    }
}
