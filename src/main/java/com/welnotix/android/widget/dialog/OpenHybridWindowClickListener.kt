/*
 * On click, builds a JSON message of type popupWindow that carries the love_guard URL from the
 * H5_2339Flint properties. It broadcasts the message under ISSUE_OPEN_HIBRID_WINDOW for observers
 * to act on, then records a tracking event.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.cloudapi.data.H5_2339Flint
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import org.json.JSONObject

object OpenHybridWindowClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        val obj = JSONObject()
        obj.put("type","popupWindow")
        val h5Flint2339: H5_2339Flint = PropertiesUtils.getH5_2339Flint()
        obj.put("url",h5Flint2339.love_guard)
        // Observers receive the JSON as a string, not as a JSONObject.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, obj.toString())
        SensorsAutoTrackUtils.getInstance().trackEvent("A087b122")
    }

}
