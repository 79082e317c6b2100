/*
 * Shows a user's avatar figure wearing their equipment, plus a level badge that opens the
 * privilege screen. bindProfile reads the gender from the profile, which picks the base figure
 * image and makes getEquipPicUrl choose man or woman picture URLs. It then clears all five
 * equipment slots to a placeholder and loads each worn item by matching its id against the cached
 * equipment list. setUserLevel shows and fills the privilege block, and updatePrivilegeLayout
 * repositions it. The bottom images are hidden as soon as the view is built.
 */
package com.welnotix.android.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.bonree.sdk.agent.engine.external.Instrumented
import com.welnotix.android.activity.user.my.MyPrerogativeActivity
import com.welnotix.android.cloudapi.data.EquipsEntity
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.UserProfileResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_personal_content.view.*

import kotlin.jvm.JvmOverloads

/**
 * 个人信息界面
 */
@Instrumented
class PersonalContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val mContext: Context = context
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var userInfo: UserInfo? = null
    /**
     * Starts as true and only bindProfile changes it, so getEquipPicUrl returns man URLs until a
     * profile has been bound.
     */
    private var isMan: Boolean = true//是否是男性

    init {
        // Attaches the layout's children to this view; it must come before hideBottomImages, whose
        // synthetic view lookups need the inflated children.
        layoutInflater.inflate(R.layout.layout_personal_content, this)
        hideBottomImages()
    }

    /**
     * 重置装备图片
     */
    fun resetEquipImages() {
        // Every slot goes back to the placeholder, so pictures from a previously bound profile do
        // not stay behind when the new profile has no item in that slot.
        this.imgHands.setImageResource(R.drawable.icon_game_info_null)
        this.imgClothes.setImageResource(R.drawable.icon_game_info_null)
        this.imgHats.setImageResource(R.drawable.icon_game_info_null)
        this.imgTrousers.setImageResource(R.drawable.icon_game_info_null)
        this.imgShose.setImageResource(R.drawable.icon_game_info_null)
    }

    /**
     * 获取装备图片url
     */
    fun getEquipPicUrl(data: EquipsEntity): String {
        return if (isMan) {
            data.man_pic_url
        } else {
            data.woman_pic_url
        }
    }

    /**
     * 隐藏底部图片
     */
    fun hideBottomImages() {
        this.imgBottom.visibility = View.GONE
        this.imgBottomBg.visibility = View.GONE
    }

    /**
     * 更新特权布局
     */
    fun updatePrivilegeLayout() {
        // This replaces llPrivilegeContent's layout params entirely, so any rules from the XML are
        // dropped. The block ends up pinned to the parent's right edge, 55dp from the top and 54dp
        // from the right.
        val layoutParamsPrivilege = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsPrivilege.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParamsPrivilege.topMargin = DisplayUtils.dpToPx(55)
        layoutParamsPrivilege.rightMargin = DisplayUtils.dpToPx(54)
        llPrivilegeContent.layoutParams = layoutParamsPrivilege
    }

    /**
     * 更新用户装备信息
     */
    fun bindProfile(profile: UserProfileResult?) {
        // profile must not be null; the !! throws NullPointerException if it is.
        if (profile!!.isMan()) {
            isMan = true
        } else {
            isMan = false
        }

        if (isMan) {
            this.imgInit.setImageResource(R.drawable.game_init_image_man)
        } else {
            this.imgInit.setImageResource(R.drawable.game_init_image_woman)
        }

        //重置装备图片
        resetEquipImages()
        //获取所有装备列表
        val mItemsEntity = Cache.getEquipsList()
        //获取用户装备列表
        val mWearEquipsEntity = profile.wear_equips
        // The slots were already reset above, so when the wear data or the cache is missing, all
        // five slots keep the placeholder.
        if (mWearEquipsEntity == null || mItemsEntity == null) {
            return
        }

        val mItemsData: List<EquipsEntity>? = mItemsEntity.dataList
        if (mItemsData == null) {
            return
        }

        // Each cached item is checked against all five slot ids. An item whose id equals several
        // slot ids loads into each of those slots, and a slot whose id matches no item keeps the
        // placeholder.
        mItemsData.forEach {
            if (it.id == mWearEquipsEntity.hands) {
                ImageUtils.loadUrlWithMaxSize(this.imgHands, getEquipPicUrl(it), R.drawable.icon_game_info_null)
            }
            if (it.id == mWearEquipsEntity.clothes) {
                ImageUtils.loadUrlWithMaxSize(this.imgClothes, getEquipPicUrl(it), R.drawable.icon_game_info_null)
            }
            if (it.id == mWearEquipsEntity.trousers) {
                ImageUtils.loadUrlWithMaxSize(this.imgTrousers, getEquipPicUrl(it), R.drawable.icon_game_info_null)
            }
            if (it.id == mWearEquipsEntity.hats) {
                ImageUtils.loadUrlWithMaxSize(this.imgHats, getEquipPicUrl(it), R.drawable.icon_game_info_null)
            }
            if (it.id == mWearEquipsEntity.shoes) {
                ImageUtils.loadUrlWithMaxSize(this.imgShose, getEquipPicUrl(it), R.drawable.icon_game_info_null)
            }
        }

    }

    /**
     * 加载用户等级
     */
    fun setUserLevel(level: Int) {
        // The block is made visible on every call, and the level is rendered at a size of 14dp.
        llPrivilegeContent.visibility = View.VISIBLE
        LevelSpanUtils.setLevelDefault(
                context,
                tvPrivilege,
                level,
                DisplayUtils.dpToPx(14),
                11
        )

        // Setting the listener replaces the previous one, so repeated calls do not stack handlers.
        llPrivilegeContent.setOnClickListener {
            context.startActivity(Intent(context, MyPrerogativeActivity::class.java))
        }
    }
}
