/*
 * Serializable model for one user or anchor entry in pick-star lists, holding profile fields (most
 * of them nullable) plus a listType that selects among the three companion row kinds.
 * checkShowAutographType picks whether the audio or the text self-introduction is shown. When both
 * exist it keeps its random choice in cacheAutographShowType, so later calls on the same instance
 * return the same form. coverPageInfo fills this instance from a PersonInfoData and returns it, so
 * the two can be chained.
 */
package com.elvedor.android.bean

import com.welnotix.android.cloudapi.data.PersonInfoData
import java.io.Serializable
import kotlin.random.Random

class PickStarInfo : Serializable {
    companion object {
        /**
         * Row kinds stored in listType; instances start as PICK_IM.
         */
        val PICK_IM = 0
        val PICK_BANNER = 1
        val PICK_LIVE = 2
    }

    var id: Long = 0
    var nickname: String = ""
    var location: String? = ""
    var pic: String? = ""
    var follow: Boolean = false
    var black: Boolean = false
    //0: 主播面具（正常）; 1: 主播面具（直播）; 2: 主播面具（离线）;3.观众面具
    var status: Int = 0
    var age: Int = 0
    var cover: UserCoverInfo?=null

    //1 用户 --------- 2 主播
    var role: Int = 1
    var constellation: Int? = 0 //0-11
    var autograph: String? = null
    var audio_autograph: String? = null
    var audio_time: Int? = null
    var listType = PICK_IM
    var banner: ArrayList<PPActivityBannerInfo>? = null
    var user_id: Long? = 0
    var match_text: String? = null
    var look_times: String?=null
    //0离线 1 在线
    var online_status: Int? = 0
    var pick_star: Int? = null
    var text: String? = null
    var time: Int? = null
    var timestamp: Long? = null

    var type: String? = null
    var high_quality: Boolean? = null
    var identity_auth: Boolean? = null

    var real_people_auth: Boolean? = null
    var height: String? = null

    var sort: Int? = null

    var sort_second: Double? = null

    var last_time_text: String? = null

    var sex: Int? = null

    var mm_no: String? = null

    var last_login: String? = null

    var city: String? = null

    var say_hello: Boolean? = null

    var chat_up: Boolean? = null

    /**
     *   //判断音频自述和文字自述的显示状态，-1为还没判定显示哪种，0是文字自述，1是音频自述
     */
    var cacheAutographShowType = -1
    //判断音频自述和文字自述的显示状态
    fun checkShowAutographType(): Pair<Int, String?> {
        // Local copies keep the checked values and the returned values the same for the whole
        // call.
        val audioAutograph = audio_autograph
        val autograph = autograph
        val isAudioEmpty = audioAutograph.isNullOrEmpty()
        val isAutographEmpty = autograph.isNullOrEmpty()
        // Fallback text returned with type 0 when neither introduction has content.
        val noAutograph = "我很神秘，但我还是想和你交个朋友~"
        // Returns type 0 with text, or type 1 with audio; the cache is only consulted and written
        // when both are present.
        if (isAudioEmpty && isAutographEmpty) {
            //都为空
            return Pair(0, noAutograph)
        } else if (!isAudioEmpty && !isAutographEmpty) {
            //都有值
            return if (cacheAutographShowType < 0) {
               //全新走这个分支    cacheAutographShowType 默认值-1 初始化进来分支
                val checkNum = Random.nextInt(10)
                // nextInt(10) gives 0..9, so 6..9 picks audio (4 in 10) and 0..5 picks text (6 in
                // 10).
                if (checkNum > 5) {
                    //显示音频自述
                    cacheAutographShowType = 1
                    Pair(1, audioAutograph)
                } else {
                    //显示文字自述
                    cacheAutographShowType = 0
                    Pair(0, autograph)
                }
            } else {
                // Reuses the stored choice, so a list row does not flip between audio and text
                // when it is bound again.
                if (cacheAutographShowType == 0) {
                    //显示文字自述
                    Pair(0, autograph)
                } else {
                    //显示音频自述
                    Pair(1, audioAutograph)
                }
            }
        } else {
            // Exactly one is present here, so that one is returned and the cache is left
            // unchanged.
            if (!isAudioEmpty) {
                return Pair(1, audioAutograph)
            }
            if (!isAutographEmpty) {
                return Pair(0, autograph)
            }
        }
        return Pair(0, noAutograph)
    }

    /**
     * Overwrites the profile fields and sets chat_up and say_hello to true. A null id, age or
     * status becomes 0, a null nickname becomes "" and a null high_quality becomes false; the
     * other fields are copied as they are, nulls included. Fields not listed, and
     * cacheAutographShowType, keep their earlier values, so a cached audio/text choice outlives a
     * change of introduction.
     */
    fun coverPageInfo(data: PersonInfoData): PickStarInfo {
        this.id = data.id?.toLong() ?: 0
        this.chat_up = true
        this.say_hello = true
        this.pic = data.pic
        this.nickname = data.nickname ?: ""
        this.location = data.location
        this.identity_auth = data.identity_auth
        this.real_people_auth = data.real_people_auth
        this.age = data.age ?: 0
        this.constellation = data.constellation
        this.autograph = data.autograph
        this.status = data.status ?: 0
        this.high_quality = data.high_quality ?: false
        this.height = data.height
        this.audio_autograph = data.audio_autograph
        return this
    }

    var extension_type: Int = -1

    /**
     * Covers most fields but leaves out the introduction audio, time and type fields, timestamp,
     * height, extension_type and the auth flags.
     */
    override fun toString(): String {
        return "PickStarInfo(id=$id, nickname='$nickname', location=$location, pic=$pic, follow=$follow, black=$black, status=$status, " +
                "age=$age, cover=$cover, role=$role, constellation=$constellation, autograph=$autograph, listType=$listType, banner=$banner, " +
                "user_id=$user_id, match_text=$match_text, look_times=$look_times, online_status=$online_status, pick_star=$pick_star, text=$text, sort=$sort, sort_second=$sort_second, last_time_text=$last_time_text, sex=$sex, mm_no=$mm_no, city=$city, say_hello=$say_hello, chat_up=$chat_up)"
    }
}
