/*
 * Lists posts (PPDynamicInfo) with load-more paging, choosing each row's layout from the type of
 * the post's first attached file. A picture provider, given the list source, viewed user id and a
 * type, and a video provider are registered. The adapter's own binding fills the avatar, text, a
 * header section chosen by the list source, and the like state; a payload refresh re-binds only
 * the like state. PERSONAL shows the personal header, while every other source shows the default
 * header with greeting icon, age, level, coloured nickname and time.
 */
package com.elvedor.android.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.modules.usersystem.NobilityLevel
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.elvedor.android.bean.PPDYNAMICTYPE
import com.elvedor.android.bean.PPDynamicInfo
import com.elvedor.android.view.SexAgeTextView
import com.zallevan.android.R

class PPDynamicListAdapter(var from: PPDYNAMICTYPE, var userId: Long?, type: PPDYNAMICTYPE) : BaseProviderMultiAdapter<PPDynamicInfo>(), LoadMoreModule {

    /**
     * Read once when the adapter is created, then compared with userId in the personal layout.
     */
    val currentUserId: Long = UserUtils.getUserId()
    init {
        this.addItemProvider(PPPicDynamicProvider(from, userId, type))
        this.addItemProvider(PPVideoDynamicProvider())
    }

    /**
     * Posts without files get type 0, as does a first file with a null type; otherwise the first
     * file's type is used, so later files never change the layout.
     */
    override fun getItemType(data: List<PPDynamicInfo>, position: Int): Int {
        val dynamic = data[position]
        return if (dynamic.files.isNullOrEmpty()) {
            0
        } else {
            dynamic.files!![0].type ?: 0
        }
    }

    private fun bindCommonInfo(holder: BaseViewHolder, item: PPDynamicInfo) {
        val imgStrike = holder.getView<LottieAnimationView>(R.id.img_anchor_action)
        // The action icon counts as selected when say_hello or chat_up is true; null counts as
        // false.
        imgStrike.isSelected = item.say_hello == true || item.chat_up == true
        if (imgStrike.isSelected) {
            imgStrike.setImageResource(R.drawable.icon_chat_home_list_user)
        } else {
            // Unselected rows use the say-hello icon when getPickStar() returns 1 and the strike
            // icon for any other value.
            if (UserUtils.getPickStar() == 1) {
                imgStrike.setImageResource(R.drawable.icon_say_hello_by_user)
            } else {
                imgStrike.setImageResource(R.drawable.icon_strike_home_list_user)
            }
        }
        val age = holder.getView<SexAgeTextView>(R.id.mSexAge)
        age.setTextSize(11f)
        age.setTypeface(Typeface.DEFAULT_BOLD)
        age.setAge(item.age)
        age.setSex(item.sex)
        DisplayUtils.getScreenWidth()
        val nickNameView = holder.getView<TextView>(R.id.mTVNickName)
        if (item.age != 0) {
            holder.setGone(R.id.mTVLevel, false)
            holder.setText(R.id.mTVLevel, item.level.toString())
        } else {
            holder.setGone(R.id.mTVLevel, true)
        }
        // The nickname uses color_333333 when no_bility is null or equals LEVEL_1's level, and
        // color_E9383C for any other value.
        val nicknameTextColor = if (item.no_bility == null || item.no_bility == NobilityLevel.LEVEL_1.level) ContextCompat.getColor(context, R.color.color_333333) else ContextCompat.getColor(context, R.color.color_E9383C)
        holder.setText(R.id.mTVNickName, item.nickname)
        holder.setTextColor(R.id.mTVNickName, nicknameTextColor)
        holder.setVisible(R.id.mIVMakeUp, UserUtils.isOfficialAccount(item.user_id.toString()))
        val time = item.timestamp ?: System.currentTimeMillis()
        // Same-day posts show hour and minute, same-year posts add month and day, and older ones
        // show the full date; a missing timestamp is treated as now.
        if (TimeUtils.isSameDate(time)) {
            holder.setText(R.id.mTVTime, TimeUtils.formatTime(time, TimeUtils.DateFormat.HHMM))
        } else {
            if (TimeUtils.isSameYear(time)) {
                holder.setText(R.id.mTVTime, TimeUtils.formatTime(time, TimeUtils.DateFormat.MMDDHHMM))
            } else {
                holder.setText(R.id.mTVTime, TimeUtils.formatTime(time, TimeUtils.DateFormat.YYYYMMDDHHMM))
            }
        }
    }

    /**
     * Applies the same date rule as the default header, writing to mTVPersonTime instead.
     */
    private fun bindPersonalTime(holder: BaseViewHolder, item: PPDynamicInfo) {
        val time = item.timestamp ?: System.currentTimeMillis()
        if (TimeUtils.isSameDate(time)) {
            holder.setText(R.id.mTVPersonTime, TimeUtils.formatTime(time, TimeUtils.DateFormat.HHMM))
        } else {
            if (TimeUtils.isSameYear(time)) {
                holder.setText(
                    R.id.mTVPersonTime,
                    TimeUtils.formatTime(time, TimeUtils.DateFormat.MMDDHHMM)
                )
            } else {
                holder.setText(
                    R.id.mTVPersonTime,
                    TimeUtils.formatTime(time, TimeUtils.DateFormat.YYYYMMDDHHMM)
                )
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: PPDynamicInfo) {
        // super.convert runs the base class binding first, so the views set below are applied
        // after it.
        super.convert(holder, item)
        val avatarView = holder.getView<ImageView>(R.id.mIVAvatar)
        ImageUtils.loadUrlWithMaxSize(avatarView, item.pic, R.drawable.pp_recommend_list_pic_placeholder)
        holder.setText(R.id.mTVSignature, item.text)
        holder.setText(R.id.mTVDescribe1, item.text)
        when (from) {
            PPDYNAMICTYPE.PERSONAL -> {
                holder.setGone(R.id.mIncludeDefault, true)
                holder.setGone(R.id.mIncludePersonal, false)
                bindPersonalTime(holder, item)
                holder.setVisible(R.id.mTVTime, false)
                val userId = this.currentUserId
                // The status view is visible only when the viewed user id equals the signed-in
                // user's id; a null userId never matches.
                if (userId == this.userId) {
                    holder.setVisible(R.id.mIVStatus, true)
                } else {
                    holder.setVisible(R.id.mIVStatus, false)
                }
            }
            else -> {
                holder.setVisible(R.id.mTVTime, true)
                holder.setGone(R.id.mIncludeDefault, false)
                holder.setGone(R.id.mIncludePersonal, true)
                bindCommonInfo(holder, item)
            }
        }
        // A null self_like is treated as not liked; the count view and the thumb icon share one
        // selected state.
        val isSelectedThumb = if (item.self_like != null) item.self_like!! else false
        holder.getView<View>(R.id.mTVThumbNumber).isSelected = isSelectedThumb
        holder.getView<View>(R.id.mIVThumb).isSelected = isSelectedThumb
        // A null likes_count shows the like label text instead of a number, while 0 shows "0".
        holder.setText(R.id.mTVThumbNumber, (item.likes_count?: "点赞").toString())
    }

    override fun convert(holder: BaseViewHolder, item: PPDynamicInfo, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // Only the PP_DYNAMIC_THUMB payload is handled. It refreshes the like state and count
        // without rebinding the rest of the row, and other payloads do nothing here.
        payloads.forEach { payload ->
            if (payload == "PP_DYNAMIC_THUMB") {
                val isSelectedThumb = if (item.self_like != null) item.self_like!! else false
                holder.getView<View>(R.id.mTVThumbNumber).isSelected = isSelectedThumb
                holder.getView<View>(R.id.mIVThumb).isSelected = isSelectedThumb
                holder.setText(R.id.mTVThumbNumber, (item.likes_count?: "点赞").toString())
            }
        }
    }
}
