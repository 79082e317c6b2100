/*
 * Shows a profile screen for the user whose id comes from the launching intent or from a deep-link
 * URI. Several asynchronous requests fill the header, rank, family, badge, car and photo sections.
 * onCreate binds the views, reads the id through getIntentData, then starts update,
 * updateButtonStatus and getLiveInfo. Each callback writes its part of the shared fields (archive
 * data, friend and blacklist flags, photo list) and refreshes the matching views, recomputing the
 * bottom buttons and overflow menu from those flags. Follow state comes back through
 * DataChangeNotification observers registered in onCreate and removed in onDestroy, and every
 * onResume after the first repeats the whole load.
 */
package com.welnotix.android.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.welnotix.android.GlideApp
import com.welnotix.android.GlideRequests
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.family.FamilyDetailsActivity
import com.welnotix.android.activity.im.imScreenExtraKey
import com.welnotix.android.activity.im.IM_EXTRA_SOURCE
import com.welnotix.android.activity.im.getResumeFromNotice
import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.activity.im.fullImScreen
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.adapter.SimpleBaseAdapter
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.config.VipType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.FavCallBack
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.BigrRoomItemResult
import com.welnotix.android.cloudapi.result.BlackListResult
import com.welnotix.android.cloudapi.result.FriendConfirmResult
import com.welnotix.android.cloudapi.result.MountListResult
import com.welnotix.android.cloudapi.result.StarPhotoListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.cloudapi.result.UserBadgeResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.framework.widget.dialog.StandardInputDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BitmapUtils
import com.welnotix.android.utils.FastBlur
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.HorizontalListView
import com.welnotix.android.widget.common.IFontTextView
import com.welnotix.android.widget.common.SmartScrollView
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan
import com.welnotix.android.widget.dialog.BottomPopupListDialog
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog
import com.welnotix.android.widget.live.LevelSpanUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import java.lang.reflect.Method
import java.util.Collections
import java.util.Locale

import org.json.JSONObject

/**
 * Implements the click, input-confirm, smart-scroll, bottom-menu-item and data-change callbacks
 * itself, so the views, dialogs and notification center all report back into this one instance.
 * Subclasses may override getIntentData to fill mUserId and mUserName another way.
 */
@EnableDragToClose()
open class UserZoneActivity : ActionBarActivity(), View.OnClickListener,
    StandardInputDialog.OnInputConfirmListener, SmartScrollView.OnSmartScrollListener,
    BottomPopupListDialog.OnDialogItemSelectedListener, OnDataChangeObserver {

    companion object {
        /**
         * Blur radius handed to FastBlur when the cover is built from the downscaled portrait
         * bitmap.
         */
        private const val mBlurRadius = 8
        /**
         * Upper bound on the badge icons drawn by showUserBadges; sortUserBadge trims to the same
         * count with its own literal 6.
         */
        private const val SHOW_MAX_COUNT = 6
    }

    /**
     * Name used by the follow, report and block actions; set from the intent or deep link, and
     * overwritten in onActivityResult on RESULT_OK.
     */
    protected var mUserName: String? = null
    private var mCoverImage: ImageView? = null
    private var mUserPicUrl: String? = null
    /**
     * Id of the profile shown; 0 means none was found, and update then finishes the activity.
     */
    protected var mUserId = 0L
    /**
     * Starts from the is_hide_live_door extra and is replaced by the archive's isLive value. It
     * picks the live button text and whether the sensors channel is marked ZONE_NOLIVE.
     */
    private var mIsLiving = false
    private var mTitleBar: View? = null
    private var mFloatedTitleBar: View? = null
    private var mBackViewFlt: TextView? = null
    private var mTitleText: TextView? = null
    private var mTitleTextFlt: TextView? = null
    private var mMoreView: View? = null
    private var mMoreViewFlt: View? = null
    /**
     * Bottom edge of the fixed title bar in pixels, captured once the window has focus. onScroll
     * uses it both as the switch threshold and as the divisor for the floating bar's alpha.
     */
    private var mTitleBarBottom = 0
    private var mTitleBarDividerFlt: View? = null
    private var mAddFriendView: View? = null
    private var mAddFavView: View? = null
    private var mToLiveView: View? = null

    private var mUserHeadImg: ImageView? = null
    private var mNickNameView: TextView? = null
    private var mUserLocView: TextView? = null
    private var mIconsView: TextView? = null
    private var mStarRankView: TextView? = null
    private var mFansNumView: TextView? = null
    private var mBadgesLayout: LinearLayout? = null
    private var mUserFamilyView: TextView? = null
    private var mCarsLayout: RelativeLayout? = null
    private var mCarsListView: HorizontalListView? = null
    private var mPhotosLayout: View? = null
    private var mPhotoGridView: GridView? = null
    private var mStarIcon: ImageView? = null
    private var mUserType = 0
    /**
     * Set by getLiveInfo when the live lookup in special mode matches the signed-in user. Once
     * true, hidetab hides the friend and follow buttons on every later refresh too.
     */
    var isHideTab = false
    private var mIsStar = false
    /**
     * False until the first onResume completes, so onResume reloads only on returns after the
     * initial load already done in onCreate.
     */
    private var mIsResumed = false
    private var mBottomDialog: BottomPopupListDialog? = null
    private var mCoinSpend: Long = 0
    /**
     * Friend state from the cache or the server. Only a friend who is not blacklisted gets the
     * block entry in the menu.
     */
    private var mIsFriend = false
    /**
     * True once the photo server reports every page loaded; it stops loadMorePhoto and lets the
     * cars section appear for stars.
     */
    private var mIsAllLoaded = false
    /**
     * Square edge in pixels (40dp) that the cover bitmap is downscaled to before blurring.
     */
    private var mBlurPicSize = 0

    private var mPhotoListResult: StarPhotoListResult? = null
    private var mUserArchiveInfo: UserArchiveResult.Data? = null
    /**
     * Reference time for car expiry. It holds the local clock from onCreate, replaced by server
     * time if that request succeeds before showUserCars runs.
     */
    private var mCurMillis: Long = 0
    /**
     * Value of the extension_type extra, 0 when absent. It is compared with
     * LiveCommonData.modeSpecial in getLiveInfo and forwarded as the last StarRoomInfo argument in
     * enterLiveRoom.
     */
    private var type = 0
    /**
     * Cars still valid at mCurMillis, rebuilt on each showUserCars call and read by mCarsAdapter.
     */
    private var mCarsList: MutableList<MountListResult.MountItem>? = null
    /**
     * Changed only by the blacklist scan and by the add and remove calls; decides which
     * block-related entry updateBottomDialog offers.
     */
    private var mInBlackList = false

    /**
     * Grid adapter over mPhotoListResult. getCount returns 0 while the result or its list is null,
     * so getView is asked for positions only when a list exists, and the !! below relies on that.
     */
    private val mGridAdapter: BaseAdapter = object : SimpleBaseAdapter() {
        override fun getCount(): Int {
            return mPhotoListResult?.dataList?.size ?: 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled cell is reused as is. A freshly inflated album_photo_item root is cast to
            // ImageView below, so that layout's root must be an ImageView.
            val imageView = convertView ?: View.inflate(
                this@UserZoneActivity,
                R.layout.album_photo_item, null
            )
            val data = mPhotoListResult!!.dataList[position]
            val options: GlideRequests = GlideApp.with(this@UserZoneActivity)
            options.load(data.thumbnail)
                .placeholder(R.drawable.img_default_star_bg).centerCrop()
                .into(imageView as ImageView)
            // The listener is reattached on every bind, so the captured position always matches
            // the photo now shown in the cell.
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        val intent = Intent(
                            this@UserZoneActivity,
                            StarGalleryActivity::class.java
                        )
                        // The gallery gets the start index, the whole loaded list and the star id.
                        // If launching throws, this screen is closed instead.
                        intent.putExtra("page_index", position)
                        intent.putExtra("star_photo_list", mPhotoListResult)
                        intent.putExtra("star_id", mUserId)
                        this@UserZoneActivity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        this@UserZoneActivity.finish()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
            return imageView
        }
    }

    /**
     * Car adapter over mCarsList. Each newly inflated row stores a ViewHolder in its tag and
     * recycled rows read it back, so the image view lookup runs once per row.
     */
    private val mCarsAdapter: BaseAdapter = object : SimpleBaseAdapter() {
        override fun getCount(): Int {
            return mCarsList?.size ?: 0
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val carView = convertView ?: View.inflate(
                this@UserZoneActivity,
                R.layout.layout_other_person_zone_car_item, null
            ).apply { tag = ViewHolder(this) }

            val viewHolder = carView.tag as ViewHolder
            mCarsList?.let { list ->
                val item = list[position]
                val picUrl = item?.picUrl

                // Glide loads the car picture into the held ImageView and shows default_img until
                // it arrives.
                GlideApp.with(this@UserZoneActivity).load(picUrl)
                    .placeholder(R.drawable.default_img)
                    .fitCenter()
                    .into(viewHolder.carImage)
            }

            return carView
        }


        inner class ViewHolder(
            convertView: View
        ) {
            val carImage: ImageView = convertView.findViewById<View>(R.id.img_user_car) as ImageView

        }
    }


    /**
     * Called from onDataChanged for ADD_FOLLOWING_SUCCESS, and events for other stars are ignored.
     * It re-enables the follow button that onClick disabled before dispatching ADD_FAV_STAR.
     */
    fun onAddFavStarSuccess(starId: Long) {
        if (mUserId == starId) {
            mAddFavView?.isEnabled = true
            updateAddFavView(true)
        }
    }

    /**
     * Counterpart for DEL_FAVORITE_STAR that restores the add-follow look when the removed star is
     * this profile.
     */
    fun onDelFavStarSuccess(starId: Long) {
        if (mUserId == starId) {
            mAddFavView?.isEnabled = true
            updateAddFavView(false)
        }
    }

    /**
     * The order of steps matters. The server time request starts before the archive fetch so it
     * can replace mCurMillis before showUserCars reads it. getIntentData must set mUserId before
     * update, updateButtonStatus and getLiveInfo use it. The observers are registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_other_person_zone)

        this.type = intent.getIntExtra("extension_type", 0)

        hideActionBar()
        mIsResumed = false
        mBlurPicSize = DisplayUtils.dpToPx(40)

        mTitleBar = findViewById(R.id.title_bar)
        mFloatedTitleBar = findViewById(R.id.floated_title_bar)
        val scrollView = findViewById<View>(R.id.scroll_view) as SmartScrollView
        scrollView.setOnSmartScrollListener(this)
        val backView = findViewById<IFontTextView>(R.id.img_back_view)
        backView?.setOnClickListener(this)
        mBackViewFlt = findViewById<View>(R.id.img_back_view_f) as TextView
        mBackViewFlt?.setOnClickListener(this)

        mTitleText = findViewById<View>(R.id.id_title_text) as TextView
        mTitleTextFlt = findViewById<View>(R.id.id_title_text_f) as TextView
        // One bottom menu is shared by both more icons. Its items are set later by
        // updateBottomDialog, and the icons stay GONE until that method finds at least one item.
        mBottomDialog = BottomPopupListDialog(this, null)
        val mOnMoreIconClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                mBottomDialog?.show()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        mMoreView = findViewById(R.id.img_more_view)
        mMoreView?.setOnClickListener(mOnMoreIconClickListener)
        mMoreView?.setVisibility(View.GONE)
        mMoreViewFlt = findViewById(R.id.img_more_view_f)
        mMoreViewFlt?.setOnClickListener(mOnMoreIconClickListener)
        mMoreViewFlt?.setVisibility(View.GONE)
        mTitleBarDividerFlt = findViewById(R.id.title_bar_divider)
        mCoverImage = findViewById<View>(R.id.cover_image) as ImageView
        mUserHeadImg = findViewById<View>(R.id.id_user_portrait) as ImageView
        mNickNameView = findViewById<View>(R.id.txt_nick_name) as TextView
        mStarIcon = findViewById<View>(R.id.img_star_icon) as ImageView
        mUserLocView = findViewById<View>(R.id.txt_location) as TextView
        mIconsView = findViewById<View>(R.id.user_icons_view) as TextView
        mStarRankView = findViewById<View>(R.id.txt_star_rank) as TextView
        mFansNumView = findViewById<View>(R.id.txt_fans_num) as TextView
        mBadgesLayout = findViewById<View>(R.id.user_medal_layout) as LinearLayout
        mUserFamilyView = findViewById<View>(R.id.txt_user_family) as TextView
        findViewById<RelativeLayout>(R.id.id_family_layout).setOnClickListener(this)
        mCarsLayout = findViewById<View>(R.id.id_cars_layout) as RelativeLayout
        mCarsListView = findViewById<View>(R.id.id_cars_list) as HorizontalListView
        mCarsListView?.setAdapter(mCarsAdapter)
        // 横向滑动座驾列表时不让外层滚动视图拦截触摸
        mCarsListView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> scrollView.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> scrollView.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false leaves the event to the HorizontalListView itself; only the
                // outer view's interception is toggled.
                return false
            }
        })

        mPhotosLayout = findViewById(R.id.id_photo_layout)
        mPhotoGridView = findViewById<View>(R.id.gridView_photos) as GridView
        mPhotoGridView?.setAdapter(mGridAdapter)
        scrollView.setSmartScrollChangedListener(object :
            SmartScrollView.ISmartScrollChangedListener {
            // More photos are requested when the scroll view reports reaching the top, which
            // SmartScrollView reports at its bottom edge. The other callback does nothing.
            override fun onScrollToTop() {
                loadMorePhoto()
            }

            override fun onScrollToBottom() {}
        })
        mAddFavView = findViewById(R.id.id_follow_layout)
        mAddFavView?.setOnClickListener(this)
        mAddFriendView = findViewById(R.id.id_friend_layout)
        mAddFriendView?.setOnClickListener(this)
        // The friend button shows only when PropertiesUtils.isImChatVersionSwitch() returns true.
        mAddFriendView?.setVisibility(if (PropertiesUtils.isImChatVersionSwitch()) View.VISIBLE else View.GONE)
        mToLiveView = findViewById(R.id.id_live_layout)
        mToLiveView?.setOnClickListener(this)

        // Local time is what car expiry uses if requestServerTimeStamp fails or answers after the
        // archive.
        mCurMillis = System.currentTimeMillis()
        requestServerTimeStamp()

        getIntentData()
        update()
        updateButtonStatus()
        getLiveInfo()

        // Both keys are delivered to onDataChanged; the matching removeObserver call is in
        // onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this)
    }

    /**
     * Asks the v1 API for the room info of mUserId, retrying up to 3 times. On success in
     * modeSpecial, if the returned bigr_id is the signed-in user's id, the friend and follow
     * buttons are hidden for the rest of this screen's life. A failure changes nothing.
     */
    private fun getLiveInfo() {
        val retrofit =
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
        val retrofitRequest =
            retrofit.getBigrRoomInfo(mUserId).setClass(BigrRoomItemResult::class.java)
                .setTag(getSearchTag())
        retrofitRequest.retry(3).enqueue(object :
            RequestCallback<BigrRoomItemResult> {
            override fun onRequestSuccess(result: BigrRoomItemResult?) {
                if (result != null && type == LiveCommonData.modeSpecial && result.bigr_id == UserUtils.getUserId()) {
                    isHideTab = true
                    hidetab()
                }
            }

            override fun onRequestFailure(result: BigrRoomItemResult?) {}
        })
    }


    /**
     * Fetches page 1 of the blacklist with Integer.MAX_VALUE as the page size so that one response
     * holds every entry, then looks for mUserId. A hit sets mInBlackList and rebuilds the menu. A
     * miss, a failure or a missing token leaves the flag as it was.
     */
    private fun checkBlackList() {
        val authCode = UserUtils.getTokenKey()
        if (!StringUtils.isEmpty(authCode)) {
            FriendAPI.getBlacklist(authCode, 1, Integer.MAX_VALUE)
                .execute(UserUtils.getTokenKey(), object : RequestCallback<BlackListResult?> {
                    override fun onRequestSuccess(dataResult: BlackListResult?) {
                        if (dataResult != null) {
                            for (user in dataResult.data.userList) {
                                if (user.id == mUserId) {
                                    mInBlackList = true
                                    updateBottomDialog()
                                    break
                                }
                            }
                        }
                    }

                    override fun onRequestFailure(dataResult: BlackListResult?) {}
                })
        }
    }

    /**
     * Sends a friend request carrying the text typed in the input dialog. The friend button is
     * disabled while the request runs and is re-enabled on both success and failure.
     */
    private fun requestAddFriend(message: String) {
        val authCode = UserUtils.getTokenKey()
        if (!StringUtils.isEmpty(authCode)) {
            mAddFriendView?.isEnabled = false
            FriendAPI.applyFriend(authCode, mUserId, message)
                .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult?> {
                    override fun onRequestSuccess(dataResult: BaseResult?) {
                        PromptUtils.showToast(R.string.success_to_add_friend_wait_to_check)
                        mAddFriendView?.isEnabled = true
                        MobclickAgent.onEvent(this@UserZoneActivity, "添加好友统计", "操作成功")
                    }

                    override fun onRequestFailure(dataResult: BaseResult?) {
                        // Failure codes 30602, 30601, 30609 and 30413 each pick their own message.
                        // Any other code is first offered to AppUtils.handleErrorCode, and the
                        // generic failure toast shows only when that returns false. A null result
                        // shows no message.
                        if (dataResult != null) {
                            if (dataResult.code == 30602) {
                                PromptUtils.showToast(R.string.already_be_friends)
                            } else if (dataResult.code == 30601) {
                                PromptUtils.showToast(R.string.only_normal_friend_can_be_add)
                            } else if (dataResult.code == 30609) {
                                PromptUtils.showToast(R.string.nobody_can_add_friend)
                            } else if (dataResult.code == 30413) {
                                PromptUtils.showToast(R.string.add_friend_for_not_permission)
                            } else if (!AppUtils.handleErrorCode(dataResult.code)) {
                                PromptUtils.showToast(R.string.fail_to_add_friend)
                            }
                        }
                        mAddFriendView?.isEnabled = true
                        MobclickAgent.onEvent(this@UserZoneActivity, "添加好友统计", "操作失败")
                    }
                })
        }
    }

    /**
     * Disables the friend button, then works out friend state. A cached friend list is scanned
     * synchronously. Without the cache, a signed-in viewer fires REQUEST_FRIEND_LIST and asks the
     * server directly. With no cache and no token the button stays disabled. Blacklist changes
     * call this method because setButtonTextAndFunction also rebuilds the menu.
     */
    private fun updateButtonStatus() {
        mAddFriendView?.isEnabled = false

        if (Cache.containsCacheKey(ObjectCacheID.FRIEND_LIST)) {
            val friendListResult = Cache.getFriendList()
            val friends = friendListResult.data
            for (user in friends.usersList) {
                if (user.id == mUserId) {
                    setButtonTextAndFunction(true)
                    return
                }
            }
            // Reached only when no cached friend matches mUserId.
            setButtonTextAndFunction(false)
        } else if (!StringUtils.isEmpty(UserUtils.getTokenKey())) {
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FRIEND_LIST))
            val request = FriendAPI.isFriend(UserUtils.getTokenKey(), mUserId)
            request.execute(UserUtils.getTokenKey(), object : RequestCallback<FriendConfirmResult?> {
                override fun onRequestSuccess(dataResult: FriendConfirmResult?) {
                    if (dataResult != null) {
                        val result = dataResult.data
                        setButtonTextAndFunction(result.isFriend)
                    }
                }

                override fun onRequestFailure(dataResult: FriendConfirmResult?) {

                }
            })
        }

        // updateBottomIcons can make the follow view visible again, so hiding is reapplied after
        // each refresh.
        if (isHideTab) {
            hidetab()
        }
    }

    /**
     * Hides the friend button, the second divider and the follow button.
     */
    private fun hidetab() {
        val friendLayout: LinearLayout = findViewById(R.id.id_friend_layout)
        friendLayout.visibility = View.GONE
        val line2: View = findViewById(R.id.bottom_divider_2)
        line2.visibility = View.GONE
        val followLayout: LinearLayout = findViewById(R.id.id_follow_layout)
        followLayout.visibility = View.GONE

    }


    /**
     * On the viewer's own profile the friend button stays disabled and mIsFriend is left
     * unchanged. Otherwise it stores the state, enables the button, swaps its label and rebuilds
     * the menu.
     */
    private fun setButtonTextAndFunction(isFriend: Boolean) {
        if (mUserId == UserUtils.getUserId()) {
            mAddFriendView?.isEnabled = false
        } else {
            mIsFriend = isFriend
            mAddFriendView?.isEnabled = true
            updateAddFriendView(isFriend)
            updateBottomDialog()
        }
    }

    /**
     * Entry point of the profile load, run from onCreate and from each later onResume. With
     * mUserId 0 it finishes the activity and shows a toast. Otherwise it shows the id-based title
     * at once and requests the archive, whose success fills the page and then requests badges. The
     * blacklist check starts in parallel.
     */
    private fun update() {
        if (mUserId == 0L) {
            finish()
            PromptUtils.showToast("用户ID为空")
            return
        }

        updateTitleInfo()

        val request = UserSystemAPI.getUserArchive(mUserId)
        request.execute(object : RequestCallback<UserArchiveResult?> {
            override fun onRequestSuccess(dataResult: UserArchiveResult?) {
                // The archive is kept for later clicks (family, chat, follow, live room). A
                // success without data stores null and skips the refresh.
                mUserArchiveInfo = dataResult?.data
                if (mUserArchiveInfo != null) {
                    updateUserInfo(mUserArchiveInfo!!)

                    updateBadgeInfo()
                }
            }

            override fun onRequestFailure(dataResult: UserArchiveResult?) {
                PromptUtils.showToast("信息加载失败！")
            }
        })

        checkBlackList()
    }

    /**
     * Sets a provisional title from the raw id, which updateUserInfo replaces once the archive
     * arrives. The portrait loads here only when the intent supplied a picture URL.
     */
    private fun updateTitleInfo() {
        val idStr = "西瓜号：$mUserId"
        mTitleText?.text = idStr
        mTitleTextFlt?.text = idStr
        actionBarController.setTitleTextValue(idStr)
        val userZoneTxt = findViewById<TextView>(R.id.txt_user_id)
        userZoneTxt?.text = idStr
        if (!StringUtils.isEmpty(mUserPicUrl)) {
            ImageUtils.loadUrlAnimated(
                mUserHeadImg, mUserPicUrl,
                DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg
            )
        }
    }

    /**
     * Applies the archive to every section. The role and live flags are set first, because
     * updateBottomIcons, updateBottomDialog, the photo or car choice and the rank captions all
     * branch on mIsStar. Stars get a photo request, and their cars appear only once all photos are
     * loaded. Other users see cars at once and no photos.
     */
    private fun updateUserInfo(userArchiveInfo: UserArchiveResult.Data) {
        mUserPicUrl = userArchiveInfo.picUrl
        mUserType = userArchiveInfo.type
        mIsStar = if (UserRole.STAR.value == mUserType) true else false
        mIsLiving = userArchiveInfo.isLive()
        ImageUtils.loadUrlAnimated(
            mUserHeadImg, mUserPicUrl,
            DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg
        )

        updateBottomIcons(mIsStar)
        updateBottomDialog()

        if (mIsStar) {
            requestPhotos(true)
        } else {
            mPhotosLayout?.visibility = View.GONE
            mCarsLayout?.visibility = View.VISIBLE
        }
        // The blur is built from the archive's picture URL, separately from the portrait load
        // above.
        setCoverBlur(mUserPicUrl)

        // Shows cuteNum when it is positive and differs from id, otherwise the id. For example,
        // cuteNum 0 with id 123 shows 123, and cuteNum 888 with id 123 shows 888.
        val userInfo = this.mUserArchiveInfo!!
        val showId = if (userInfo.cuteNum > 0 && userInfo.cuteNum != userInfo.id) {
            String.format(
                Locale.getDefault(),
                "%s：%d",
                getString(R.string.meme_id),
                userInfo.cuteNum
            )
        } else {
            String.format(
                Locale.getDefault(),
                "%s：%d",
                getString(R.string.meme_id),
                userInfo.id
            )
        }

        mTitleText?.text = showId
        mTitleTextFlt?.text = showId
        actionBarController.setTitleTextValue(showId)
        val userZoneTxt = findViewById<TextView>(R.id.txt_user_id)
        userZoneTxt?.text = showId
        mNickNameView?.text = userArchiveInfo.nickName
        mStarIcon?.visibility = if (mIsStar) View.VISIBLE else View.GONE
        // An empty location falls back to a fixed text. With three or more dash-separated parts,
        // the four listed prefixes keep the 2nd and 3rd parts and any other location keeps the 1st
        // and 2nd, so A-B-C becomes B-C or A-B. One or two parts are shown unchanged.
        var loc = userArchiveInfo.location
        if (StringUtils.isEmpty(loc)) {
            loc = "未知"
        }

        val ss = loc.split("-".toRegex()).toTypedArray()
        if (ss.size > 2) {
            if (loc.startsWith("北京") || loc.startsWith("上海") || loc.startsWith("天津") || loc.startsWith(
                    "重庆"
                )
            ) {
                loc = ss[1] + "-" + ss[2]
            } else {
                loc = ss[0] + "-" + ss[1]
            }
        }
        mUserLocView?.text = loc

        val financeInfo = userArchiveInfo.finance
        mCoinSpend = financeInfo.coinSpendTotal

        // Builds a ChatUserInfo only to feed setUserType, which renders the icon row from it.
        val userInfo2 = ChatUserInfo()
        userInfo2.id = userArchiveInfo.id
        userInfo2.name = userArchiveInfo.nickName
        userInfo2.vipType = userArchiveInfo.vipType
        userInfo2.type = userArchiveInfo.type
        // Both levels are derived from the same finance block through LevelUtils: one for the user
        // level and one for the star level.
        userInfo2.level = LevelUtils.getLevelInfo(userArchiveInfo.finance).getLevel()
        userInfo2.userPic = userArchiveInfo.picUrl
        userInfo2.cuteNum = userArchiveInfo.cuteNum
        userInfo2.mVip = userArchiveInfo.mVip
        userInfo2.medalList = userArchiveInfo.medalList
        userInfo2.starLevle = LevelUtils.getStarLevelInfo(userArchiveInfo.finance).getLevel()
        setUserType(userInfo2)

        // Stars show bean rank and follower count, others show the other rank and their
        // followings. A rank that is empty or "-1" is replaced by a fixed text, and the caption
        // views are relabeled to match.
        if (mIsStar) {
            if (!TextUtils.isEmpty(userArchiveInfo.beanRank) && userArchiveInfo.beanRank != "-1") {
                mStarRankView?.text = StringUtils.formatRank(userArchiveInfo.beanRank)
            } else {
                mStarRankView?.text = "万名之外"
            }
            mFansNumView?.text = StringUtils.formatCount(userArchiveInfo.followers)

            val starRankTxt = findViewById<TextView>(R.id.star_rank_txt)
            starRankTxt?.text = "明星排名"
            val fansNumTxt = findViewById<TextView>(R.id.fans_num_txt)
            fansNumTxt?.text = "粉丝数"
        } else {
            if (!TextUtils.isEmpty(userArchiveInfo.getmRank()) && userArchiveInfo.getmRank() != "-1") {
                mStarRankView?.text = StringUtils.formatRank(userArchiveInfo.getmRank())
            } else {
                mStarRankView?.text = "万名之外"
            }
            mFansNumView?.text = StringUtils.formatCount(userArchiveInfo.followings)

            val starRankTxt = findViewById<TextView>(R.id.star_rank_txt)
            starRankTxt?.text = "富豪排名"
            val fansNumTxt = findViewById<TextView>(R.id.fans_num_txt)
            fansNumTxt?.text = "关注主播"
        }

        val family = userArchiveInfo.family
        // A user without a family shows a fixed placeholder text.
        mUserFamilyView?.text = if (family != null) family.badgeName else "暂无"
        // Follow and live buttons are shown only for stars (see updateBottomIcons), so only stars
        // get them refreshed.
        if (mIsStar) {
            updateAddFavView(FollowedStarUtils.isFollowedStar(mUserId))
            updateToLiveView(mIsLiving)
        }
        showUserCars(userArchiveInfo)
    }

    /**
     * Rebuilds mCarsList from the user's cars map, which maps each item id as a string to an end
     * time. The mount catalogue, sale and no-sale items together, is read from the cache. Without
     * that cache entry or without a cars map, the list stays empty and the no-cars view is shown.
     */
    private fun showUserCars(userArchiveInfo: UserArchiveResult.Data) {
        val cars: HashMap<String, Long>? = userArchiveInfo.cars
        this.mCarsList = ArrayList()
        if (cars != null) {
            // 用户所有座驾
            if (Cache.containsCacheKey(ObjectCacheID.MOUNT_MALL)) {
                // 商城所有座驾
                val mountListResult = Cache.getMountMall()
                val allMountList: MutableList<MountListResult.MountItem> = ArrayList()
                val dataList: MutableList<MountListResult.MountItem> = mountListResult.dataList
                allMountList.addAll(dataList)
                val noSaleDataList: MutableList<MountListResult.MountItem> = mountListResult.noSaleDataList
                allMountList.addAll(noSaleDataList)
                for (item in allMountList) {
                    // 在用户座驾中查找
                    val id = "" + item.id
                    if (cars.containsKey(id)) {
                        val endTime = cars[id]
                        // 还没有过期，则可用
                        val currentTime = mCurMillis
                        if (endTime != null) {
                            // Keeps an item whose end time is at least mCurMillis: end 5000 with
                            // current 4000 is kept, end 3000 is dropped. Kept items follow
                            // catalogue order, not map order.
                            if (1L <= currentTime && endTime >= currentTime) {
                                mCarsList?.add(item)
                            }
                        }
                    }
                }
            }
        }

        // Switches between the list and the no-cars placeholder; the adapter is notified only when
        // there is something to draw.
        if (mCarsList == null || mCarsList!!.isEmpty()) {
            mCarsListView?.visibility = View.GONE
            val noCarsView = findViewById<LinearLayout>(R.id.no_cars_view)
            noCarsView?.visibility = View.VISIBLE
        } else {
            mCarsAdapter.notifyDataSetChanged()
            mCarsListView?.postInvalidate()
            mCarsListView?.visibility = View.VISIBLE
            val noCarsView = findViewById<LinearLayout>(R.id.no_cars_view)
            noCarsView?.visibility = View.GONE
        }
    }

    /**
     * Draws up to SHOW_MAX_COUNT badge icons of 25dp with a 10dp left margin: awarded ones in
     * colour, the rest in grey. One LayoutParams instance is shared by every icon. Old icons are
     * removed first, so repeated loads do not stack.
     */
    private fun showUserBadges(data: List<UserBadgeResult.Data>) {
        val size = DisplayUtils.dpToPx(25)
        val params = LinearLayout.LayoutParams(0, 0)
        params.width = size
        params.height = size
        params.setMargins(DisplayUtils.dpToPx(10), 0, 0, 0)
        mBadgesLayout?.removeAllViews()
        val numCount = Math.min(data.size, SHOW_MAX_COUNT)
        for (i in 0 until numCount) {
            val badge = ImageView(this)

            if (data[i].ismAward()) {
                ImageUtils.loadUrlAnimated(
                    badge, data[i].getmPicUrl(), size, size,
                    R.drawable.default_badge_img
                )
            } else {
                ImageUtils.loadUrlAnimated(
                    badge, data[i].getmGreyPic(), size, size,
                    R.drawable.default_badge_img
                )
            }
            badge.layoutParams = params
            badge.invalidate()
            mBadgesLayout?.addView(badge)
        }
        // Tapping the badge row opens UserBadgeActivity for this user with is_myself false and the
        // user type; the listener is set again on each call.
        val layout = findViewById<RelativeLayout>(R.id.id_badge_layout)
        layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@UserZoneActivity, UserBadgeActivity::class.java)
                intent.putExtra("user_id", mUserId)
                intent.putExtra("is_myself", false)
                intent.putExtra("user_type", mUserType)
                this@UserZoneActivity.startActivity(intent)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * The send-message label needs both friendship and a signed-in viewer; every other case shows
     * the add-friend label.
     */
    private fun updateAddFriendView(isFriend: Boolean) {
        if (isFriend && UserUtils.isLoggedIn()) {
            val userZoneTxt = findViewById<TextView>(R.id.txt_friend)
            userZoneTxt?.text = resources.getString(R.string.zone_send_message)
        } else {
            val userZoneTxt = findViewById<TextView>(R.id.txt_friend)
            userZoneTxt?.text = resources.getString(R.string.zone_add_friend)
        }
    }

    /**
     * While the tabs are hidden this only hides them again. Otherwise a followed star seen by a
     * signed-in viewer gets the grey background and the remove label; any other case gets the pink
     * background and the follow label.
     */
    private fun updateAddFavView(isFavorite: Boolean) {
        if (isHideTab) {
            hidetab()
        } else {
            if (isFavorite && UserUtils.isLoggedIn()) {
                val followLayout = findViewById<LinearLayout>(R.id.id_follow_layout)
                followLayout?.setBackgroundColor(Color.parseColor("#c7c9cf"))

                val userZoneTxt = findViewById<TextView>(R.id.txt_follow)
                userZoneTxt?.text = resources.getString(R.string.zone_remove_fav)
            } else {
                val followLayout = findViewById<LinearLayout>(R.id.id_follow_layout)
                followLayout?.setBackgroundResource(R.color.color_btn_bg_pink)

                val userZoneTxt = findViewById<TextView>(R.id.txt_follow)
                userZoneTxt?.text = resources.getString(R.string.zone_add_fav)
            }
        }
    }

    /**
     * A live user gets the living text in the darker grey; otherwise the go-to-room text shows in
     * the lighter grey.
     */
    private fun updateToLiveView(isLiving: Boolean) {
        if (isLiving) {
            val userZoneTxt = findViewById<TextView>(R.id.txt_live)
            userZoneTxt?.text = resources.getString(R.string.zone_is_living)
            val userZoneTxt2 = findViewById<TextView>(R.id.txt_live)
            userZoneTxt2?.setTextColor(resources.getColor(R.color.color_txt_dark_gray))
        } else {
            val userZoneTxt = findViewById<TextView>(R.id.txt_live)
            userZoneTxt?.text = resources.getString(R.string.zone_to_live_room)
            val userZoneTxt2 = findViewById<TextView>(R.id.txt_live)
            userZoneTxt2?.setTextColor(resources.getColor(R.color.color_txt_light_gray))
        }
    }

    /**
     * The follow button, its divider and the live button are visible only for stars.
     */
    private fun updateBottomIcons(isStar: Boolean) {
        if (isStar) {
            mAddFavView?.visibility = View.VISIBLE
            val line = findViewById<View>(R.id.bottom_divider_2)
            line?.visibility = View.VISIBLE
            mToLiveView?.visibility = View.VISIBLE
        } else {
            mAddFavView?.visibility = View.GONE
            val line = findViewById<View>(R.id.bottom_divider_2)
            line?.visibility = View.GONE
            mToLiveView?.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the overflow items. Stars get the report entry. A blacklisted user then gets the
     * remove-from-blacklist entry, or else a friend gets the block entry. A blacklisted star gets
     * two items, while a non-star stranger gets none, which hides both more icons. These strings
     * must stay identical to the ones compared in onItemSelected.
     */
    @Synchronized
    private fun updateBottomDialog() {
        val items = ArrayList<String>()
        if (mIsStar) {
            items.add("举报")
        }
        if (mInBlackList) {
            items.add("移除黑名单")
        } else if (mIsFriend) {
            items.add("拉黑")
        }

        if (items.size > 0) {
            mBottomDialog?.setTextList(items)
            mMoreView?.visibility = View.VISIBLE
            mMoreViewFlt?.visibility = View.VISIBLE
        } else {
            mMoreView?.visibility = View.GONE
            mMoreViewFlt?.visibility = View.GONE
        }
    }

    /**
     * Orders badges for the profile row in six buckets: awarded type 2, awarded mVip, awarded type
     * 1, then unawarded type 2, unawarded mVip and unawarded type 1. mVip is tested before type,
     * and other types are dropped. Whole buckets are appended while fewer than 6 are collected, so
     * the list can overshoot and is then cut. For example, 4 awarded type 2 plus 3 awarded mVip
     * gives 7, so later buckets are skipped and the first 6 returned. The input list is sorted in
     * place.
     */
    private fun sortUserBadge(userBadgeResultData: List<UserBadgeResult.Data>): List<UserBadgeResult.Data> {
        // 已获得的勋章排在前面
        Collections.sort(userBadgeResultData) { badge1, badge2 ->
            if (badge1.ismAward() && !badge2.ismAward()) -1 else if (!badge1.ismAward() && badge2.ismAward()) 1 else 0
        }
        val breakout1 = ArrayList<UserBadgeResult.Data>()
        val breakout2 = ArrayList<UserBadgeResult.Data>()
        val breatiff = ArrayList<UserBadgeResult.Data>()
        val phoenix1 = ArrayList<UserBadgeResult.Data>()
        val phoenix2 = ArrayList<UserBadgeResult.Data>()
        val phoenix3 = ArrayList<UserBadgeResult.Data>()
        for (i in userBadgeResultData.indices) {
            if (userBadgeResultData.get(i).isMvip) {
                if (userBadgeResultData.get(i).ismAward()) {
                    breatiff.add(userBadgeResultData.get(i))
                } else {
                    phoenix3.add(userBadgeResultData.get(i))
                }
            } else if (userBadgeResultData.get(i).type == 2) {
                if (userBadgeResultData.get(i).ismAward()) {
                    breakout1.add(userBadgeResultData.get(i))
                } else {
                    phoenix1.add(userBadgeResultData.get(i))
                }
            } else if (userBadgeResultData.get(i).type == 1) {
                if (userBadgeResultData.get(i).ismAward()) {
                    breakout2.add(userBadgeResultData.get(i))
                } else {
                    phoenix2.add(userBadgeResultData.get(i))
                }
            }
        }

        val result = ArrayList<UserBadgeResult.Data>()
        result.addAll(breakout1)
        // 第一部分没有勋章了
        if (result.size < 6) {
            result.addAll(breatiff)
        }
        if (result.size < 6) {
            result.addAll(breakout2)
        }


        // 第二部分没有勋章了
        if (result.size < 6) {
            result.addAll(phoenix1)
        }
        if (result.size < 6) {
            result.addAll(phoenix3)
        }
        if (result.size < 6) {
            result.addAll(phoenix2)
        }
        /* 取出最大6个 */
        if (result.size > 0 && result.size > 6) {
            return result.subList(0, 6)
        }
        return result
    }

    /**
     * Requests the user's badges once the archive has loaded and hands the sorted list to
     * showUserBadges; a failure leaves the previous icons.
     */
    private fun updateBadgeInfo() {
        val request = UserSystemAPI.getUserBadges(mUserId)
        request.execute(object : RequestCallback<UserBadgeResult?> {
            override fun onRequestSuccess(dataResult: UserBadgeResult?) {
                if (dataResult != null) {
                    showUserBadges(sortUserBadge(dataResult.dataList))
                }
            }

            override fun onRequestFailure(dataResult: UserBadgeResult?) {}
        })
    }

    /**
     * Layout has completed by the time focus arrives, so the title bar's bottom is read here
     * rather than in onCreate.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            mTitleBarBottom = if (mTitleBar == null) 0 else mTitleBar!!.bottom
        }
    }

    /**
     * Switches the floating title bar between two looks at mTitleBarBottom. Past it, the back and
     * title text and the more icon turn dark, the title and divider appear, and the background
     * turns white. Its alpha is (scrollY - bottom) / bottom, so bottom 120 with scrollY 180 gives
     * 0.5. Above it, the icons turn white, the title and divider hide, and the background is
     * transparent at full alpha.
     */
    override fun onScroll(scrollY: Int) {
        if (scrollY >= mTitleBarBottom) {
            if (mBackViewFlt != null) {
                mBackViewFlt!!.setTextColor(resources.getColorStateList(R.color.black_color_80p))
            }
            if (mTitleTextFlt != null) {
                mTitleTextFlt!!.setTextColor(resources.getColorStateList(R.color.black_color_80p))
            }

            val img = mMoreViewFlt as ImageView?
            img?.setImageResource(R.drawable.icon_more_menu)
            if (mTitleTextFlt != null) {
                mTitleTextFlt!!.visibility = View.VISIBLE
            }
            if (mTitleBarDividerFlt != null) {
                mTitleBarDividerFlt!!.visibility = View.VISIBLE
            }
            if (mFloatedTitleBar != null) {
                mFloatedTitleBar!!.setBackgroundColor(Color.WHITE)
            }
            if (mFloatedTitleBar != null) {
                mFloatedTitleBar!!.alpha = (scrollY - mTitleBarBottom).toFloat() / mTitleBarBottom
            }
        } else {
            if (mBackViewFlt != null) {
                mBackViewFlt!!.setTextColor(Color.WHITE)
            }
            if (mTitleTextFlt != null) {
                mTitleTextFlt!!.setTextColor(resources.getColorStateList(R.color.actionbar_title_text))
            }

            val img = mMoreViewFlt as? ImageView
            img?.setImageResource(R.drawable.icon_more_menu_white)
            if (mTitleTextFlt != null) {
                mTitleTextFlt!!.visibility = View.INVISIBLE
            }
            if (mTitleBarDividerFlt != null) {
                mTitleBarDividerFlt!!.visibility = View.INVISIBLE
            }
            if (mFloatedTitleBar != null) {
                mFloatedTitleBar!!.setBackgroundColor(Color.TRANSPARENT)
            }
            if (mFloatedTitleBar != null) {
                mFloatedTitleBar!!.alpha = 1f
            }
        }
    }

    /**
     * Every branch except the live-room early return reaches the shared tracking call at the end.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back_view, R.id.img_back_view_f -> finish()
            R.id.id_follow_layout -> {

                // A followed star gets the removal dialog. Otherwise the button is disabled and
                // ADD_FAV_STAR is dispatched, and onAddFavStarSuccess re-enables it when the
                // success notification arrives. The archive picture URL, or an empty string, fills
                // both picture arguments.
                if (FollowedStarUtils.isFollowedStar(mUserId)) {
                    RemoveFavoriteRoomDialog.show(this, mUserName, mUserId)
                } else {
                    mAddFavView?.isEnabled = false
                    CommandCenter.getInstance().execute(
                        Command(
                            CommandID.ADD_FAV_STAR,
                            this,
                            mUserId,
                            mUserName,
                            (if (mUserArchiveInfo?.picUrl != null) mUserArchiveInfo!!.picUrl else ""),
                            (if (mUserArchiveInfo?.picUrl != null) mUserArchiveInfo!!.picUrl else ""),
                            0,
                            0L,
                            false,
                            Finance()
                        )
                    )
                }
            }
            R.id.id_live_layout -> {

                // The click is tracked before this return because the shared tracking call at the
                // end is skipped.
                if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled()) {
                    PromptUtils.showToast("正在直播哦")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // Before entering the room, a notification closes clean-screen mode, and a profile
                // that is not live marks the sensors channel as ZONE_NOLIVE.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE)
                if (!mIsLiving) {
                    SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.ZONE_NOLIVE.value
                }
                enterLiveRoom()
                try {
                    val props = JSONObject()
                    props.put("client_type", "Android")
                    props.put("type", SensorsConfig.StarZoneEntryType.TA_LIVE_ROOM_ENTRY.value)
                    SensorsUtils.track2("star_zone_entry", props)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            R.id.id_friend_layout -> {
                // 开始私聊
                if (mUserId != 0L && mUserId != UserUtils.getUserId()) {
                    // Opens a private RongIM conversation keyed by the user id as a string,
                    // skipped when the id is 0 or the viewer's own. The bundle carries the
                    // full-screen value, the notice source and false for showBackExtraKey.
                    var bundle = Bundle()
                    bundle.putInt(imScreenExtraKey(), fullImScreen())
                    bundle.putInt(IM_EXTRA_SOURCE, getResumeFromNotice())
                    bundle.putBoolean(showBackExtraKey(), false)
                    RongIM.getInstance().startConversation(
                        this,
                        Conversation.ConversationType.PRIVATE,
                        mUserId.toString(),
                        mUserArchiveInfo?.nickName, bundle
                    )

                }
            }
            // Opens the family page only when the archive has loaded and the user belongs to a
            // family; the id, name, timestamp and badge name go along as extras.
            R.id.id_family_layout -> {
                val userInfo = this.mUserArchiveInfo
                if (userInfo != null) {
                    val family = userInfo.family
                    if (family != null) {
                        val intent = Intent(this, FamilyDetailsActivity::class.java)
                        intent.putExtra("family_id", family.familyId)
                        intent.putExtra("family_name", family.familyName)
                        intent.putExtra(
                            "family_create_time",
                            family.timeStamp
                        )
                        intent.putExtra(
                            "family_badge_name",
                            family.badgeName
                        )
                        startActivity(intent)
                    }
                }
            }
            else -> {
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Confirming the input dialog sends the typed text as the friend request message.
     */
    override fun onInputConfirm(inputMessage: String) {
        requestAddFriend(inputMessage)
    }

    /**
     * 获取个人动态照片
     *
     */
    private fun requestPhotos(isAll: Boolean) {
        // With isAll, the request restarts from page 1 and replaces the list. Otherwise it fetches
        // the page from getPage and merges it onto the current result through ResultUtils.merge.
        val page = if (isAll) 1 else getPage()
        val request = PublicAPI.getStarPhotos(mUserId, page, 30)
        request.execute(object : RequestCallback<StarPhotoListResult?> {
            override fun onRequestFailure(dataResult: StarPhotoListResult?) {}
            override fun onRequestSuccess(result: StarPhotoListResult?) {
                var photoListResult = result
                if (photoListResult != null) {
                    // The page and the fixed size of 30 are stored on the result, because getPage
                    // later derives the next page from them.
                    photoListResult.page = page
                }
                if (photoListResult != null) {
                    photoListResult.size = 30
                }
                // A null result counts as not fully loaded, so later scrolls keep requesting.
                mIsAllLoaded = photoListResult?.isAllDataLoaded == true
                if (!isAll) {
                    photoListResult = ResultUtils.merge(
                        mPhotoListResult, photoListResult
                    ) as StarPhotoListResult
                }
                mPhotoListResult = photoListResult
                val size = mPhotoListResult?.dataList?.size ?: 0
                mPhotoGridView?.visibility =
                    if (size > 0) View.VISIBLE else View.GONE
                val noPhotoView = findViewById<LinearLayout>(R.id.no_photo_view)
                noPhotoView?.visibility = if (size > 0) View.GONE else View.VISIBLE
                mGridAdapter.notifyDataSetChanged()
                val photoNumView = findViewById<TextView>(R.id.txt_photo_num)
                photoNumView?.text = "共" + size + "张"
                // For stars, the cars section stays hidden until every photo page has been loaded.
                mCarsLayout?.visibility = if (!mIsAllLoaded) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Fetches the server time as a hex string and parses it base 16 into mCurMillis, so "ff" gives
     * 255. A null value or a failed request keeps the current time.
     */
    private fun requestServerTimeStamp() {
        PublicAPI.getTimeStamp().execute(object : RequestCallback<TimeStampResult> {
            override fun onRequestSuccess(timeStampResult: TimeStampResult?) {
                // 服务器时间为十六进制字符串
                mCurMillis = timeStampResult?.hexTimeStamp?.toLong(16) ?: mCurMillis
            }

            override fun onRequestFailure(timeStampResult: TimeStampResult?) {}
        })
    }

    /**
     * Computes page * size / 30 + 1. requestPhotos always stores size 30, so stored page 2 gives 2
     * * 30 / 30 + 1 = 3. Before any result exists it returns 1.
     */
    private fun getPage(): Int {
        if (mPhotoListResult == null) {
            return 1
        }
        return mPhotoListResult!!.page * mPhotoListResult!!.size / 30 + 1
    }

    /**
     * Called when the scroll view reports its edge. It does nothing for non-stars or once every
     * page is loaded.
     */
    fun loadMorePhoto() {
        if (!mIsAllLoaded && mIsStar) {
            requestPhotos(false)
        }
    }

    /**
     * Blurs the small bitmap into the cover. On OutOfMemoryError it falls back to a fixed
     * background, flushes the app cache and requests a GC. Other exceptions are only logged.
     */
    private fun setCoverBlur(bitmap: Bitmap) {
        try {
            mCoverImage?.setImageBitmap(FastBlur.blur(bitmap, mBlurRadius, false))
        } catch (e: OutOfMemoryError) {
            mCoverImage?.setImageResource(R.drawable.shape_user_zone_bg)
            e.printStackTrace()
            Cache.flushCache()
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the portrait as a bitmap downscaled to an mBlurPicSize square, so the blur runs on a
     * small image, then hands it to the Bitmap overload. An empty URL leaves the cover unchanged,
     * and exceptions while starting the load are swallowed.
     */
    private fun setCoverBlur(url: String?) {
        if (!StringUtils.isEmpty(url)) {
            try {
                val options = GlideApp.with(this).asBitmap()
                    .load(url)
                options.override(mBlurPicSize, mBlurPicSize)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // A bitmap that is already recycled is skipped, since its pixels can
                            // no longer be read.
                            if (!bitmap.isRecycled()) {
                                setCoverBlur(bitmap)
                            }
                        }
                    })
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Menu clicks arrive as the tapped TextView, and the action is chosen by comparing its text
     * with the labels built in updateBottomDialog. Reporting requires login, and blocking asks for
     * confirmation first.
     */
    override fun onItemSelected(dialogTextView: View) {
        val selectedItem = (dialogTextView as TextView).text.toString()
        if ("举报" == selectedItem) {
            if (UserUtils.isLoggedIn()) {
                val intent = Intent(this, AccuseActivity::class.java)
                intent.putExtra("star_id", mUserId)
                intent.putExtra("star_nick_name", mUserName)
                startActivity(intent)
                try {
                    // The report is tracked only when the viewer is not the current live room's
                    // owner and this profile is that owner.
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId() && mUserId == LiveCommonData.getOwnerId()) {
                        //                        进入个人中心并且点击举报按钮
                        val props = JSONObject()
                        props.put("client_type", "Android")
                        props.put("type", SensorsConfig.StarZoneEntryType.ACCUSE_STAR.value)
                        SensorsUtils.track2("star_zone_entry", props)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                PromptUtils.showToast(R.string.please_login)
            }
        } else if ("移除黑名单" == selectedItem) {
            removeFromBlackList()
        } else if ("拉黑" == selectedItem) {
            val dialog = StandardDialog(this)
            dialog.setContentText(R.string.im_apply_add_black_title)
            dialog.setViceContentText(R.string.im_apply_add_black_hint)
            dialog.setPositiveButtonText2(R.string.ok)
            dialog.setPositiveButtonClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Without an access token, the confirm button only tracks the click.
                    if (UserUtils.hasAccessToken()) {
                        val request =
                            FriendAPI.addBlacklist(UserUtils.getTokenKey(), mUserId)
                        request.execute(
                            UserUtils.getTokenKey() ?: "",
                            object : RequestCallback<BaseResult?> {
                                override fun onRequestSuccess(dataResult: BaseResult?) {
                                    PromptUtils.showToast(
                                        getString(
                                            R.string.add_friend_to_black_list_success,
                                            mUserName
                                        )
                                    )
                                    // updateButtonStatus leads to setButtonTextAndFunction once
                                    // friend state is known, and that rebuilds the menu so the
                                    // remove entry replaces the block entry.
                                    mInBlackList = true
                                    updateButtonStatus()
                                }

                                override fun onRequestFailure(dataResult: BaseResult?) {
                                    PromptUtils.showToast(R.string.add_friend_to_black_list_fail)
                                }
                            })
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
            dialog.show()
        }
    }

    /**
     * Removes the user from the blacklist when a token exists. On success the flag is cleared and
     * the buttons and menu are recomputed, as after blocking.
     */
    private fun removeFromBlackList() {
        if (UserUtils.hasAccessToken()) {
            val request = FriendAPI.removeBlacklist(UserUtils.getTokenKey(), mUserId)
            request.execute(UserUtils.getTokenKey() ?: "", object : RequestCallback<BaseResult?> {
                override fun onRequestSuccess(dataResult: BaseResult?) {
                    PromptUtils.showToast("移除黑名单成功！")
                    mInBlackList = false
                    updateButtonStatus()
                }

                override fun onRequestFailure(dataResult: BaseResult?) {
                    PromptUtils.showToast("移除黑名单失败！")
                }
            })
        }
    }

    /**
     * Starts the live room for this user. It uses the archive when loaded, falling back to the
     * intent picture URL, and takes false as the live flag before the archive arrives. type is
     * forwarded as the last argument.
     */
    protected fun enterLiveRoom() {
        val userInfo = this.mUserArchiveInfo
        ShowUtils.startLiveActivity(
            this, StarRoomInfo(
                userInfo?.isLive() ?: false,
                mUserId,
                mUserId,
                userInfo?.picUrl ?: mUserPicUrl,
                userInfo?.picUrl ?: mUserPicUrl,
                userInfo?.nickName,
                0,
                0,
                "",
                0,
                0,
                0L,
                0,
                0,
                null,
                type
            ),
            BroadCastRoomActivity::class.java
        )
    }

    /**
     * The first onResume follows onCreate's own load, so the reload is skipped once; every later
     * return refreshes the archive, friend state and live info.
     */
    override fun onResume() {
        super.onResume()
        if (mIsResumed) {
            update()
            updateButtonStatus()
            getLiveInfo()
        }
        mIsResumed = true
    }

    /**
     * Handles two launch paths. A URI with scheme mmshow-userzone supplies the user_id and
     * user_nickname query parameters. A missing or non-numeric id is caught and leaves mUserId at
     * 0, which update turns into finishing the screen. Otherwise extras give the name, the id
     * (falling back to room_id when from_user_id is 0), the picture URL and the initial live flag.
     */
    protected open fun getIntentData() {
        val intent = intent
        if (intent != null) {
            if (intent.scheme != null && intent.scheme == "mmshow-userzone") {
                val uri = intent.data
                if (uri != null) {
                    try {
                        val userIdStr = uri.getQueryParameter("user_id")!!
                        mUserId = userIdStr.toLong()
                        mUserName = uri.getQueryParameter("user_nickname")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                mUserName = intent.getStringExtra("from_user_name")
                mUserId = intent.getLongExtra("from_user_id", 0L)
                if (mUserId == 0L) {
                    mUserId = intent.getLongExtra("room_id", 0L)
                }
                mUserPicUrl = intent.getStringExtra("from_user_pic_url")
                mIsLiving = intent.getBooleanExtra("is_hide_live_door", false)
            }
        }
    }

    /**
     * No command handlers are registered for this screen.
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method?>) {}

    /**
     * Only FavCallBack payloads are handled; the star id check happens inside onAddFavStarSuccess
     * and onDelFavStarSuccess.
     */
    override fun onDataChanged(key: IssueKey?, o: Any?) {
        when (key) {
            IssueKey.ADD_FOLLOWING_SUCCESS -> if (o != null && o is FavCallBack) {
                onAddFavStarSuccess(o.starId)
            }
            IssueKey.DEL_FAVORITE_STAR -> if (o != null && o is FavCallBack) {
                onDelFavStarSuccess(o.starId)
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the two addObserver calls in onCreate.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 刷新用户基础信息
        if (resultCode == Activity.RESULT_OK) {
            // Both fields are overwritten with the signed-in user's own nickname and picture URL.
            mUserName = UserUtils.getUserInfoResult().data.nickName
            mUserPicUrl = UserUtils.getUserInfoResult().data.picUrl
        }
    }

    /**
     * Renders the icon row into mIconsView from placeholder labels. The builder starts as seven
     * labels, each followed by two spaces. For each label in turn, the code either attaches an
     * image span over the label without its trailing spaces, or deletes the label together with
     * its spaces. indexOf is clamped to 0 in case a label is not found. The level label is always
     * kept, so the final delete of two characters always finds text. If only the level icon
     * applies, the row becomes "level" with one span over its five characters.
     */
    private fun setUserType(selectedUserInfo: ChatUserInfo) {
        val starLabel = "star  "
        val levelLabel = "level  "
        val typeLabel = "type  "
        val badgeLabel = "badge  "
        val mipLabel = "mip  "
        val vipLabel = "vip  "
        val cuteNumLabel = "cuteNum  "

        var builder = SpannableStringBuilder(
            starLabel + levelLabel + typeLabel + badgeLabel + mipLabel + vipLabel + cuteNumLabel
        )

        val photoSizeSmall = DisplayUtils.dpToPx(20)
        val photoSizeBig = DisplayUtils.dpToPx(25)

        var start = builder.toString().indexOf(starLabel)
        start = Math.max(0, start)
        // The star label survives only when this user's id equals LiveCommonData.getOwnerId(). For
        // the six-character "star  " at position 0, the span runs from 0 to 4, covering the word
        // but not its spaces.
        if (LiveCommonData.getOwnerId() == selectedUserInfo.id) {
            val starSpan = LevelSpanUtils.createStarLevelSpan(
                baseContext, selectedUserInfo.starLevle.toInt(), photoSizeSmall,
                14
            )
            if (starSpan != null) {
                builder.setSpan(starSpan, start, start + starLabel.length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            builder.replace(start, start + starLabel.length, "")
        }

        start = builder.toString().indexOf(levelLabel)
        start = Math.max(0, start)
        val serSpan = LevelSpanUtils.createLevelSpan(
            baseContext, selectedUserInfo.level.toInt(), mIconsView,
            photoSizeSmall
        )
        builder.setSpan(serSpan, start, start + levelLabel.length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        start = builder.toString().indexOf(typeLabel)
        start = Math.max(0, start)
        if (selectedUserInfo.getType() == UserRole.OPERATER.value) {
            val userIcon: Bitmap = BitmapUtils.decodeScaledBitmap(
                resources, R.drawable.iconl_mobile_operations_personne_50, 0, photoSizeBig
            )
            builder.setSpan(
                CenterVerticalImageSpan(this, userIcon), start, start + typeLabel.length - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else if (selectedUserInfo.getType() == UserRole.PROXY.value) {
            // A proxy gets the icon when there is no broker or the broker grade is 1; any other
            // grade drops the label.
            if (selectedUserInfo.getmBroker() == null || selectedUserInfo.getmBroker().grade == 1) {
                val userIcon: Bitmap = BitmapUtils.decodeScaledBitmap(
                    resources, R.drawable.icon_mobile_proxy_50, 0, photoSizeBig
                )
                builder.setSpan(
                    CenterVerticalImageSpan(this, userIcon), start, start + typeLabel.length - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                builder.replace(start, start + typeLabel.length, "")
            }
        } else if (selectedUserInfo.getType() == UserRole.CUSTOMER_SERVICE.value) {
            val userbage: Bitmap = BitmapUtils.decodeScaledBitmap(
                resources, R.drawable.icon_mobile_service_50, 0,
                photoSizeBig
            )
            builder.setSpan(
                CenterVerticalImageSpan(this, userbage), start, start + typeLabel.length - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            builder.replace(start, start + typeLabel.length, "")
        }

        /* 与设置用户等级、明星等级的逻辑一样 */
        var spanBadge: SpannableStringBuilder
        // Each medal id is looked up in the cache and its picture loaded. Every loaded picture
        // becomes its own "badge  " chunk with a span over all seven characters, followed by two
        // more spaces except after the last. The combined text replaces the original word and
        // keeps its two trailing spaces. When no picture loads, or the list is empty, the label is
        // removed.
        val spanALLBadge = SpannableStringBuilder()
        start = builder.toString().indexOf(badgeLabel)
        start = Math.max(0, start)
        val badgeList: IntArray? = selectedUserInfo.medalList
        if (badgeList != null && badgeList.isNotEmpty()) {
            for (i in badgeList.indices) {
                val bl = badgeList[i]
                val badge = Cache.findBadgeById2(bl)
                if (badge != null) {
                    val userbage = ImageUtils.loadBitmapAutoSize(this, badge.getmPicUrl())
                    if (userbage != null) {
                        spanBadge = if (i == badgeList.size - 1) SpannableStringBuilder(badgeLabel) else SpannableStringBuilder(
                            badgeLabel + "  "
                        )
                        spanBadge.setSpan(
                            CenterVerticalImageSpan(
                                this,
                                BitmapUtils.scaleBitmap(userbage, 0, photoSizeSmall)
                            ), 0, badgeLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spanALLBadge.append(spanBadge)
                    }
                }
            }

            if (spanALLBadge.length > 0) {
                builder.replace(start, start + badgeLabel.length - 2, spanALLBadge)
            } else {
                builder.replace(start, start + badgeLabel.length, "")
            }
        } else {
            builder.replace(start, start + badgeLabel.length, "")
        }

        start = builder.toString().indexOf(mipLabel)
        start = Math.max(0, start)
        // mVip 0 removes the label; other values pick an icon through LevelUtils.getMVipIconRes.
        if (selectedUserInfo.mVip == 0) {
            builder.replace(start, start + mipLabel.length, "")
        } else {
            val mipType: Int = LevelUtils.getMVipIconRes(selectedUserInfo.mVip.toLong())
            val mipBitmap: Bitmap = BitmapUtils.decodeScaledBitmap(resources, mipType, 0, photoSizeSmall)
            builder.setSpan(
                CenterVerticalImageSpan(this, mipBitmap), start, start + mipLabel.length - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        start = builder.toString().indexOf(vipLabel)
        start = Math.max(0, start)
        // Users whose vipType is VipType.NONE get no VIP icon.
        if (selectedUserInfo.vipType === VipType.NONE) {
            builder.replace(start, start + vipLabel.length, "")
        } else {
            val vipBitmap: Bitmap = BitmapUtils.decodeScaledBitmap(
                resources, R.drawable.icon_mobile_vip_40, 0,
                photoSizeSmall
            )
            builder.setSpan(
                CenterVerticalImageSpan(this, vipBitmap), start, start + vipLabel.length - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Uses the same cuteNum rule as the title in updateUserInfo: the value must be positive
        // and different from the id.
        var cuIcon = false
        if (selectedUserInfo.cuteNum > 0 && selectedUserInfo.cuteNum != selectedUserInfo.id) {
            cuIcon = true
        }

        start = builder.toString().indexOf(cuteNumLabel)
        start = Math.max(0, start)
        if (cuIcon) {
            val cuBitmap: Bitmap = BitmapUtils.decodeScaledBitmap(
                resources, R.drawable.icon_mobile_cute_num, 0,
                photoSizeSmall
            )
            builder.setSpan(
                CenterVerticalImageSpan(this, cuBitmap), start, start + cuteNumLabel.length - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            builder.replace(start, start + cuteNumLabel.length, "")
        }
        // Strips the two spaces that trail the last remaining label.
        builder.delete(builder.length - 2, builder.length)
        mIconsView?.text = builder
    }

}
