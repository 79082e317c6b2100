/*
 * Holds one user's profile as a mutable, serializable record built on BaseResult, where almost
 * every field is nullable and starts as null, so callers must treat a missing value as unknown.
 * Photos arrive two ways: covers is a plain Photo list, while photo is a PhotoData that pairs a
 * total with its items. A few fields default to 0 or false instead of null, so they read as a
 * value even when nothing has set them. getNickNameOrRemark picks the name to show, and toString
 * writes out the profile fields for logging.
 */
package com.welnotix.android.cloudapi.data

import android.text.TextUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

class PersonInfoData: BaseResult(), Serializable {
    var age: Int? = null
    var autograph: String? = null
    var black: Boolean? = null
    /**
     * Starts at 0 rather than null, so an unset value reads as zero earnings.
     */
    var today_earnings: Long? = 0
    var launch_pick: Boolean? = null
    var constellation: Int? = null
    var covers: ArrayList<Photo>? = null
    var fans_count: Int? = null
    var follow: Boolean? = null
    var id: Int? = null
    var mm_no: Int? = null
    var sex: Int? = null
    var label: ArrayList<String>? = null
    var label_tem: ArrayList<String>? = null
    var level: Int? = null
    var location: String? = null
    var nickname: String? = null
    /**
     * PhotoData carries a total next to its items list, so the count may differ from items.size.
     */
    var photo: PhotoData? = null
    var pic: String? = null
    var role: Int? = null
    var status: Int? = null
    var user_id: Long? = null
    var pick_price: Long? = null
    var im_price: Long? = null
    var finance: CoinData? = null
    var timestamp: Long? = null
    var dynamic_num: Int? = null //动态
    var video_num: Int? = null //视频
    var birthday: String? = null //生日
    var red_count: Int? = null //领取红包的数
    var can_get_red_count: Int? = null //可领红包的数
    /**
     * Not nullable: the user counts as a non-risk user (false) until something sets it.
     */
    var risk_user: Boolean = false//风控标识
    var audio_autograph: String? = null //音频
    var vocation: String? = null //职业
    var education: String? = null //学历
    var salary: String? = null //薪资
    var character: String? = null //性格
    var figure: String? = null //身材
    var weight: String? = null //体重
    var height: String? = null //身高
    var emotion_status: String? = null //情感状态
    var accept_dates: String? = null //期望的约会对象
    var interest: HashMap<String, ArrayList<String>>? = null //兴趣爱好
    /**
     * Starts at 0, so an unset album count reads as an empty album rather than unknown.
     */
    var album_num: Int? = 0 //相册
    var audio_time: Int? = null //音频时长
    var receiving_orders: Boolean? = false //是否接单
    var identity_auth: Boolean? = null //是否身份证认证
    var real_people_auth: Boolean? = null //是否真人认证
    var chat_helper: Boolean? = false //是否聊天助手
    var share_income: Int? = null //分成
    var wx_ask_for_num: Int? = null //微信询问次数
    var high_quality: Boolean? = null //是否优质odg
    var remark: String? = null //别名
    var use_in_crbt: String? = null
    var audit_in_crbt: String? = null
    var cash_out: Boolean? = null // 是否提现
    var charm_level: String? = null
    var intimacy_level: Int? = null //亲密度等级
    var intimacy_level_gap: Long? = null //差值

    /**
     * These two counters and the flag below are non-null and start at 0 and false, so they never
     * need null checks.
     */
    var can_get_task_count = 0 //可领取的任务数量
    var finish_task_count = 0 //完成的任务数量

    var have_free_egg_prop = false //判断用户拥有的道具是否免费


    /**
     * Prefers the remark over the nickname and falls back to an empty string. TextUtils.isEmpty
     * treats both null and "" as empty, so each !! runs only on a non-empty value and cannot
     * throw. For example, remark "Boss" with nickname "Amy" gives "Boss". Remark "" with nickname
     * "Amy" gives "Amy", and both null gives "".
     */
    fun getNickNameOrRemark(): String {
        return when {
            TextUtils.isEmpty(remark) -> when {
                TextUtils.isEmpty(this.nickname) -> ""
                else -> this?.nickname!!
            }
            else -> remark!!
        }
    }

    /**
     * Prints every field through string templates, so null fields show as the text "null".
     */
    override fun toString(): String {
        return "PersonInfoData(age=$age, autograph=$autograph, black=$black, today_earnings=$today_earnings, launch_pick=$launch_pick, constellation=$constellation, covers=$covers, fans_count=$fans_count, follow=$follow, id=$id, mm_no=$mm_no, sex=$sex, label=$label, label_tem=$label_tem, level=$level, location=$location, nickname=$nickname, photo=$photo, pic=$pic, role=$role, status=$status, user_id=$user_id, pick_price=$pick_price, im_price=$im_price, finance=$finance, timestamp=$timestamp, dynamic_num=$dynamic_num, video_num=$video_num, birthday=$birthday, red_count=$red_count, can_get_red_count=$can_get_red_count, risk_user=$risk_user, audio_autograph=${audio_autograph}, vocation=$vocation, education=$education, salary=$salary, character=$character, figure=$figure, weight=$weight, height=$height, emotion_status=$emotion_status, accept_dates=$accept_dates, interest=$interest, album_num=$album_num, audio_time=$audio_time, receiving_orders=$receiving_orders, identity_auth=$identity_auth, real_people_auth=$real_people_auth, chat_helper=$chat_helper, share_income=$share_income, wx_ask_for_num=$wx_ask_for_num, high_quality=$high_quality, remark=$remark, use_in_crbt=$use_in_crbt, audit_in_crbt=$audit_in_crbt, cash_out=$cash_out, charm_level=$charm_level, intimacy_level=$intimacy_level, intimacy_level_gap=$intimacy_level_gap)"
    }


}
