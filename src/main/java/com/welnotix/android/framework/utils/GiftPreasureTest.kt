/*
 * Feeds canned live-room JSON messages into LiveMessageParseUtils.parseMessage so message handling
 * can be exercised repeatedly. The object holds raw gift.notify and guard.join payload strings,
 * parses the guard.join strings into JSONObject fields when it is initialized, and exposes
 * switches and a timing value. testGift does nothing unless giftTestEnabled is true; otherwise it
 * starts an endless coroutine loop that sleeps on an IO thread and repeatedly hands
 * guardJoinObject3 to Manager's postToMainThread. testMessage returns at once.
 */
package com.welnotix.android.framework.utils

import com.welnotix.android.sdk.core.download.Manager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.jvm.JvmField

object GiftPreasureTest {

    @JvmField
    var giftTestEnabled = false

    @JvmField
    var messageTestEnabled = false

    /**
     * Each gift.notify sample nests sender, receiver and gift under data_d. The samples differ in
     * the gift entry, the finance totals and the t timestamp.
     */
    var giftNotifyData1 =
        "{\"action\":\"gift.notify\",\"data_d\":{\"from\":{\"_id\":20981675,\"finance\":{\"coin_spend_total\":51341852,\"bean_count_total\":100},\"mm_no\":20981675,\"nick_name\":\"测试用户1\",\"pic\":\"http:\\/\\/img.example\\/23\\/7\\/1516764526295.jpg\",\"priv\":3,\"qd\":\"test_develop\",\"timestamp\":1600775315246,\"vip\":2,\"guild_info\":{\"guild_id\":null,\"guild_identity\":null},\"medal_list\":[],\"is_48h_user\":false,\"is_24_hr_new_user\":false},\"to\":{\"_id\":20853424,\"finance\":{\"bean_count_total\":2294213506,\"coin_spend_total\":635290},\"mm_no\":20853424,\"nick_name\":\"测试用户2\",\"pic\":\"https:\\/\\/photo.example\\/photo\\/20853424\\/1602575542858\\/528.jpg\",\"priv\":2,\"guild_info\":{\"guild_id\":null,\"guild_identity\":null},\"medal_list\":[]},\"gift\":{\"_id\":56,\"name\":\"巧克力\",\"m_type\":0,\"count\":1,\"coin_price\":1000,\"svga_h5_url\":\"\",\"svga_pc_url\":\"\"},\"room_id\":20853424,\"win_coin\":[],\"t\":1605241020603}}\n"

    var giftNotifyData2 =
        "{\"action\":\"gift.notify\",\"data_d\":{\"from\":{\"_id\":20981675,\"finance\":{\"coin_spend_total\":55221602,\"bean_count_total\":100},\"mm_no\":20981675,\"nick_name\":\"测试用户1\",\"pic\":\"http:\\/\\/img.example\\/23\\/7\\/1516764526295.jpg\",\"priv\":3,\"qd\":\"test_develop\",\"timestamp\":1600775315246,\"vip\":2,\"guild_info\":{\"guild_id\":null,\"guild_identity\":null},\"medal_list\":[],\"is_48h_user\":false,\"is_24_hr_new_user\":false},\"to\":{\"_id\":20853424,\"finance\":{\"bean_count_total\":2294557806,\"coin_spend_total\":635290},\"mm_no\":20853424,\"nick_name\":\"测试用户2\",\"pic\":\"https:\\/\\/photo.example\\/photo\\/20853424\\/1602575542858\\/528.jpg\",\"priv\":2,\"guild_info\":{\"guild_id\":null,\"guild_identity\":null},\"medal_list\":[]},\"gift\":{\"_id\":863,\"name\":\"童话城堡\",\"m_type\":0,\"count\":1,\"coin_price\":8000,\"svga_h5_url\":\"https:\\/\\/res.example\\/swf\\/tonghuachengbao.svga\",\"svga_pc_url\":\"https:\\/\\/res.example\\/swf\\/tonghuachengbao.svga\"},\"room_id\":20853424,\"win_coin\":[],\"t\":1605246183270}}"

    var giftNotifyData3 =
        "{\"action\":\"gift.notify\",\"data_d\":{\"from\":{\"_id\":20981675,\"finance\":{\"coin_spend_total\":55229702,\"bean_count_total\":100},\"mm_no\":20981675,\"nick_name\":\"测试用户1\",\"pic\":\"http:\\/\\/img.example\\/23\\/7\\/1516764526295.jpg\",\"priv\":3,\"qd\":\"test_develop\",\"timestamp\":1600775315246,\"vip\":2,\"guild_info\":{\"guild_id\":null,\"guild_identity\":null},\"medal_list\":[],\"is_48h_user\":false,\"is_24_hr_new_user\":false},\"to\":{\"_id\":20853424,\"finance\":{\"bean_count_total\":2294561046,\"coin_spend_total\":635290},\"mm_no\":20853424,\"nick_name\":\"测试用户2\",\"pic\":\"https:\\/\\/photo.example\\/photo\\/20853424\\/1602575542858\\/528.jpg\",\"priv\":2,\"guild_info\":{\"guild_id\":null,\"guild_identity\":null},\"medal_list\":[]},\"gift\":{\"_id\":881,\"name\":\"家里有矿（mp4test）\",\"m_type\":null,\"count\":1,\"coin_price\":50,\"svga_h5_url\":\"\",\"svga_pc_url\":\"\"},\"room_id\":20853424,\"win_coin\":[],\"t\":1605246556133}}"

    /**
     * The three guard.join samples are identical except for gift_id.
     */
    var guardJoinData1 =
        "{\"action\":\"guard.join\",\"data\":{\"uid\":21007223,\"nickname\":\"测试用户3\",\"pic\":\"https:\\/\\/avatar.example\\/132\",\"level\":1,\"gift_id\":8851}}"

    var guardJoinData2 =
        "{\"action\":\"guard.join\",\"data\":{\"uid\":21007223,\"nickname\":\"测试用户3\",\"pic\":\"https:\\/\\/avatar.example\\/132\",\"level\":1,\"gift_id\":8852}}"

    var guardJoinData3 =
        "{\"action\":\"guard.join\",\"data\":{\"uid\":21007223,\"nickname\":\"测试用户3\",\"pic\":\"https:\\/\\/avatar.example\\/132\",\"level\":1,\"gift_id\":8853}}"

    /**
     * These initializers run in declaration order when the object is first accessed. Each must
     * therefore stay below the string it parses. A malformed string would throw JSONException and
     * make object initialization fail.
     */
    var guardJoinObject3 = JSONObject(guardJoinData3)

    var guardJoinObject2 = JSONObject(guardJoinData2)

    var guardJoinObject1 = JSONObject(guardJoinData1)

    /**
     * This value is in seconds. Callers multiply it to get Thread.sleep milliseconds.
     */
    var intervalSeconds: Long = 3

    fun testGift() {
        if (!giftTestEnabled) {
            return
        }
        // The coroutine starts on Main but moves all sleeping onto an IO thread, so the blocking
        // sleeps never hold the main thread.
        MainScope().launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // With the default of 3, this is a one-time wait of 3000 ms before the loop
                // begins.
                Thread.sleep(intervalSeconds * 1000)
                // The loop has no exit condition, so it keeps occupying its IO worker for as long
                // as the process lives.
                while (true) {
                    // Each round waits intervalSeconds × 3000 ms, which is 9000 ms with the
                    // default of 3, before sending the next message.
                    Thread.sleep(intervalSeconds * 3000)
                    // The parse call is wrapped in a lambda and given to postToMainThread rather
                    // than run directly on the IO thread. The same guardJoinObject3 instance is
                    // passed on every round.
                    Manager.getInstance().postToMainThread {
                        LiveMessageParseUtils.parseMessage(guardJoinObject3)
                    }
                }
            }
        }
    }

    fun testMessage(msg: String, loop: Boolean) {
        // Disabled: the code after this return never runs.
        return
        MainScope().launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                if (!loop) {
                    withContext(Dispatchers.Main) {
                        LiveMessageParseUtils.parseMessage(JSONObject(msg))
                    }
                }
                while (loop) {
                    Thread.sleep(8000)
                    withContext(Dispatchers.Main) {
                        LiveMessageParseUtils.parseMessage(JSONObject(msg))
                    }
                }
            }
        }
    }
}
