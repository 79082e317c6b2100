/*
 * Routes a parsed push message to the screen it names, starting each activity from the application
 * context with FLAG_ACTIVITY_NEW_TASK. A null message or event opens MainActivity. A logged-out
 * user always lands on MainActivity, with the room id and raw payload added for live-open pushes.
 * For logged-in users the event string picks a live room, a link, the main page, the operations or
 * system conversation, or a random hot room. An event matching none of these starts nothing.
 */
package com.welnotix.android.push

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.friend.ConversationActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.data.PushMessage
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.storage.abatis.AppDataManager
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R
import java.util.Random

object JpushMessageReceiver {
    /**
     * pushMsg is forwarded only as "appData" on the logged-out live-open path.
     */
    fun handlePushMessage(msg: PushMessage?, pushMsg: String? = "") {

        if (null == msg || null == msg.event) {
            val i = Intent(BaseApplication.getApplication(), MainActivity::class.java)
            i.putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.getApplication().startActivity(i)
            return
        }

        if (!UserUtils.isLoggedIn()) {
            val i = Intent()
            i.setClass(BaseApplication.getApplication(), MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (msg.event == "system_live_open") {
                try {
                    // If roomId does not parse as a long, neither extra is added, and MainActivity
                    // still starts without them.
                    val roomId = java.lang.Long.parseLong(msg.roomId)
                    i.putExtra("room_id", roomId)
                    i.putExtra("appData", pushMsg)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
            BaseApplication.getApplication().startActivity(i)
            return
        }

        if ("system_live_open" == msg.event) {
            try {
                // For logged-in users a failed parse opens no room at all; the channel type is set
                // to push entry just before the room starts.
                val roomId = java.lang.Long.parseLong(msg.roomId)
                val live_type = msg.live_type
                SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.PUSH_ENTER.value
                val i = Intent()
                i.setClass(BaseApplication.getApplication(), BroadCastRoomActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra("room_id", roomId)
                BaseApplication.getApplication().startActivity(i)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

        } else if ("system_linkurl" == msg.event) {
            val title = msg.title
            val link_url = msg.link_url

            // MainActivity starts first so that the link screen opens on top of it.
            val i = Intent(BaseApplication.getApplication(), MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.getApplication().startActivity(i)

            if (!TextUtils.isEmpty(link_url)) {
                var intent1: Intent? = null
                // 应用内链接：已登录直接打开，否则跳转登录页
                if (link_url!!.startsWith("mmshow-pay") ||
                        link_url.startsWith("mmshow") ||
                        link_url.startsWith("mmshow-mobile") ||
                        link_url.startsWith("mmshow-userzone")) {
                    if (UserUtils.isLoggedIn()) {
                        intent1 = Intent(Intent.ACTION_VIEW, Uri.parse(link_url))
                    } else {
                        intent1 = Intent(BaseApplication.getApplication(), EntryLoginActivity::class.java)
                    }
                } else {
                    // Any link not starting with "mmshow" opens in BannerActivity with click_url
                    // and title; for example an "https" link lands here.
                    intent1 = Intent(BaseApplication.getApplication(), BannerActivity::class.java)
                    intent1!!.putExtra("click_url", link_url)
                    intent1.putExtra("title", title)
                }
                intent1!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                BaseApplication.getApplication().startActivity(intent1)
            }
        } else if ("go_app" == msg.event) {
            val i = Intent(BaseApplication.getApplication(), MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.getApplication().startActivity(i)

        } else if ("system_operation" == msg.event) {
            // The unread count is cleared before the conversation opens; the system branch below
            // uses the same steps with its own ids.
            AppDataManager.getInstance(BaseApplication.getApplication()).clearConversationUnreadCount(UserUtils.getUserId(), 9)
            val i = Intent(BaseApplication.getApplication(), ConversationActivity::class.java)
            i.putExtra("from_user_name", BaseApplication.getApplication().getString(R.string.operation_message))
            i.putExtra("from_user_id", 101L)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.getApplication().startActivity(i)

        } else if ("system_message" == msg.event) {
            AppDataManager.getInstance(BaseApplication.getApplication()).clearConversationUnreadCount(UserUtils.getUserId(), 8)
            val i = Intent(BaseApplication.getApplication(), ConversationActivity::class.java)
            i.putExtra("from_user_name", BaseApplication.getApplication().getString(R.string.system_message))
            i.putExtra("from_user_id", 100L)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.getApplication().startActivity(i)
        } else if ("system_random_live_open" == msg.event) {
            // Asks for hot rooms with arguments 0, 0, 0, 10 and opens one at random; a failed
            // request or an empty result opens nothing.
            PublicAPI.getHotRooms(0, 0, 0, 10).execute(object : RequestCallback<RoomItemListResult> {
                override fun onRequestSuccess(dataResult: RoomItemListResult?) {
                    if (null != dataResult && null != dataResult!!.dataList && !dataResult!!.dataList.isEmpty()) {
                        // nextInt(size) returns 0 to size-1, for example 0 to 9 for ten rooms, so
                        // the range check that follows always passes.
                        val end = Random().nextInt(dataResult!!.dataList.size)
                        if (end >= 0 && end < dataResult!!.dataList.size) {
                            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.PUSH_ENTER.value
                            val id = dataResult!!.dataList[end].id

                            val i = Intent()
                            i.setClass(BaseApplication.getApplication(), BroadCastRoomActivity::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.putExtra("room_id", id)
                            BaseApplication.getApplication().startActivity(i)
                        }
                    }
                }

                override fun onRequestFailure(result: RoomItemListResult?) {
                }
            })
        }
    }
}
