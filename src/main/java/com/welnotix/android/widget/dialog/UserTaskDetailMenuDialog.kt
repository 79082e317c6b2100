/*
 * Builds a bottom-anchored "more" menu for a live room: a five-column grid of feature tiles
 * described by UserTaskDetailBean, plus a fixed bottom row of share, refresh, room-settings and
 * quit buttons. Every tile passes through addDetailBean, which drops entries the current room mode
 * does not offer. Game tiles are added when the dialog is built, while the fixed feature tiles,
 * the privilege tiles and the game-gift tile are requested again on each show, many of them from
 * network or PrivilegeUtils callbacks. A tap is routed by taskType, often to a
 * DataChangeNotification issue key or an activity start, and then the dialog dismisses itself;
 * dismissing also cancels requests tagged with TAG.
 */
package com.welnotix.android.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.getSearchTag
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.show.MyRoomSettingActivity
import com.welnotix.android.activity.shop.MountCenterActivity
import com.welnotix.android.activity.shop.SendBroadcastActivity
import com.welnotix.android.adapter.UserTaskDetailAdapter
import com.welnotix.android.cloudapi.TaskApi
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.cloudapi.result.ForceKissCountResult
import com.welnotix.android.cloudapi.result.RecommendStatusResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.SpoofCountResult
import com.welnotix.android.cloudapi.result.TaskCanReceiveResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.GameGiftShowResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.utils.PrivilegeUtils
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.dialog.shenhao.ShenHaoRoomNameDialog
import com.welnotix.android.widget.dialog.shenhao.ShenhaoRoomNameEdit
import com.welnotix.android.widget.dialog.shenhao.ShenhaoSignEdit
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import com.zallevan.android.wxapi.ShareInfoResult
import com.zallevan.android.wxapi.dialog.ShareSelectDialog

import kotlinx.android.synthetic.main.task_detail_menu.*

import org.json.JSONObject

/**
 * 房间 更多 菜单
 */
class UserTaskDetailMenuDialog(private val mContext: Context) : BaseDialog(mContext, R.layout.task_detail_menu, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {

    /**
     * Retrofit tag for the share-eligibility request; dismiss cancels requests carrying this tag.
     */
    private val TAG = "UserTaskDetailMenuDialog"
    /**
     * Tri-state share permission: null until the room-star request succeeds, so the share button
     * fetches it first; false makes showSelectDialog show a toast instead of the share picker;
     * true opens the picker.
     */
    var canShare: Boolean? = null

    /**
     * Created on first use and then reused for every game tile tap while the gift flag is on, so
     * the game set through mGameDetailInfo is replaced on each tap.
     */
    private val mGameGiftBagDialog: GameGiftBagDialog by lazy {
        GameGiftBagDialog(context).apply {
            type = GAME_BAG_TOOLBOX
        }
    }

    /**
     * Latest gift-show response from requestGameGift; the game tile click reads its show flag to
     * choose between the gift bag and entering the game.
     */
    var mGameGiftShowResult: GameGiftShowResult? = null

    private var adapter: UserTaskDetailAdapter? = null

    /**
     * Stored by updateRecommendView; while it is still null, tapping the recommend tile does
     * nothing except dismiss the dialog.
     */
    private var recommendStatusResult: RecommendStatusResult? = null

    /**
     * Task types that are refused, with a toast and dismissal, whenever checkRoomType finds the
     * room mode active.
     */
    private var roomTypeSupprt = mutableListOf<Int>() //当前房间类型不支持时需要拦截的功能

    /**
     * Tapping outside closes the dialog; window size and animation are applied before initView
     * builds the tiles and bottom buttons.
     */
    init {
        setCanceledOnTouchOutside(true)
        setDialogAttributes(mContext)
        initView()
    }

    private fun initView() {
        roomTypeSupprt.add(UserTaskDetailBean.TASK_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.LOVE_GROUP_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.TEQUAN_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.TUNSHI_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.KISS_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.GUARD_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.GAME_TYPE)
        roomTypeSupprt.add(UserTaskDetailBean.MORE_GAME_TYPE)

        // Five equal columns in a vertical staggered grid; the NoScroll manager keeps the grid
        // from scrolling on its own.
        val mLayoutManager = NoScrollStaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = mLayoutManager
        adapter = UserTaskDetailAdapter()
        recyclerView.adapter = adapter
        // Guards run in a fixed order: login, then the room-type gate for types in roomTypeSupprt,
        // then the tile's own clickability. A locked tile, for example the kiss tile for a user
        // below level 31, returns at the clickability check, so the dialog stays open.
        adapter?.listener = (object : UserTaskDetailAdapter.OnItemClickListener {
            override fun onItemClick(data: UserTaskDetailBean) {
                if (UserUtils.ensureLoggedIn().not()) {
                    return
                }
                val canClick = data.isTaskCanClick
                val taskType = data.taskType
                // checkRoomType has side effects: when the room mode is active it shows a toast,
                // dismisses and returns true, which ends this handler.
                if (roomTypeSupprt.contains(data.taskType) && checkRoomType()) return
                if (!canClick) return
                if (taskType == UserTaskDetailBean.TASK_TYPE) {//任务
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b011")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)
                }  else if (taskType == UserTaskDetailBean.TEQUAN_TYPE) {//荐人
                    if (checkRoomType()) return
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b013")
                    // A positive remaining count posts the show-recommend key; zero or fewer posts
                    // the other recommend key. Both pass the stored status object along.
                    recommendStatusResult?.let {
                        if (recommendStatusResult!!.recommendCont > 0) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR, recommendStatusResult)
                        } else {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHENHAO_RECOMMED_START, recommendStatusResult)
                        }
                    }
                } else if (taskType == UserTaskDetailBean.TUNSHI_TYPE) {//吞噬
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b014")
                    doSpoofRoom()
                } else if (taskType == UserTaskDetailBean.KISS_TYPE) {//强吻
                    if (checkRoomType()) return
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b015")
                    doForceKissRoom()
                } else if (taskType == UserTaskDetailBean.BROADCAST_TYPE) {//广播
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b012")
                    val intent = Intent(mContext, SendBroadcastActivity::class.java)
                    // The send-broadcast screen receives the current star id and the numeric room
                    // type.
                    intent.putExtra("room_id", LiveCommonData.getStarId())
                    intent.putExtra("room_type", LiveCommonData.getRoomType().value)
                    mContext.startActivity(intent)
                } else if (taskType == UserTaskDetailBean.SIGN_TYPE || taskType == UserTaskDetailBean.ROOMNAME_TYPE) {//房间名称 个性签名
                    val dialog = ShenHaoRoomNameDialog(context)
                    // One dialog class serves both tiles; the editor object passed in decides
                    // whether the signature or the room name is edited.
                    val edit = if (taskType == UserTaskDetailBean.SIGN_TYPE) ShenhaoSignEdit() else ShenhaoRoomNameEdit()//个性签名 房间名称
                    dialog.bindShenhaoEditInterface(edit)
                    dialog.show()
                } else if (taskType == UserTaskDetailBean.SKIN_TYPE) {//皮肤
                } else if (taskType == UserTaskDetailBean.LOVE_GROUP_TYPE) {//真爱团
                    if (checkRoomType()) return
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b016")
                    // Hybrid windows are opened by posting JSON of the form
                    // {"type":"popupWindow","url":...}, with the URL taken from the H5
                    // configuration.
                    val jsonObject = JSONObject()
                    jsonObject.put("type", "popupWindow")
                    jsonObject.put("url", PropertiesUtils.getH5_2339Flint().love_group)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, jsonObject.toString())
                } else if (taskType == UserTaskDetailBean.GUARD_TYPE) {//守护
                    if (checkRoomType()) return
                    val jsonObject = JSONObject()
                    jsonObject.put("type", "popupWindow")
                    jsonObject.put("url", PropertiesUtils.getH5_2339Flint().love_guard)
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b017")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, jsonObject.toString())
                } else if (taskType == UserTaskDetailBean.CAR_TYPE) {//座驾
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b018")
                    context.startActivity(Intent(context, MountCenterActivity::class.java))
                } else if (taskType == UserTaskDetailBean.LIANG_TYPE) {//靓号
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b019")
                    val intent = Intent(context, BannerActivity::class.java)
                    intent.putExtra("click_url", PropertiesUtils.getH5_2339Flint().myGoodNumber)
                    intent.putExtra("show_action_bar", false)
                    context.startActivity(intent)
                } else if (taskType == UserTaskDetailBean.NOBILITY_TYPE) {//贵族
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b020")
                    val jsonObject = JSONObject()
                    jsonObject.put("type", "popupWindow")
                    jsonObject.put("url", PropertiesUtils.getH5_2339Flint().nobleUrl)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, jsonObject.toString())
                } else if (taskType == UserTaskDetailBean.GAME_TYPE) {
                    val obj = data.extData
                    // extData must hold a GameDetailInfo, which the game-tile builder in initView
                    // stores; any other value skips straight to dismissal.
                    if (obj != null && obj is GameDetailInfo) {
                        if (mGameGiftShowResult?.show == true && obj.gameId != 13) {
                            mGameGiftBagDialog.mGameDetailInfo = obj
                            mGameGiftBagDialog.show()
                        } else if (PropertiesUtils.getYoungModeConfig().isGame_open()) {
                            // 第一步 先判断是否渠道白名单 如果是直接进入
                            GameUtil.enterGame(obj, mContext)
                        } else {
                            SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b021", "display_contents_concretely", obj.gameId.toString())
                            //第二步 再判断是否等级限制
                            if (UserUtils.getUserLevel() < obj.minLevel) {
                                PromptUtils.showToast("等级达到LV" + obj.minLevel + "后立即解锁")
                            } else {
                                GameUtil.enterGame(obj, mContext)
                            }
                        }
                    }
                } else if (taskType == UserTaskDetailBean.GAME_BAG_TYPE) {
                    GameGiftBagDialog(context).show()
                } else if (taskType == UserTaskDetailBean.GAME_BAG_CONTENT_TYPE) {
                    GameGiftContentDialog(context).show()
                } else if (taskType == UserTaskDetailBean.MORE_GAME_TYPE) {
                    RoomBottomManager.getInstance().showGameListDialog()
                }
                // Reached by every branch that did not return early, so the menu closes after the
                // chosen action has been started.
                this@UserTaskDetailMenuDialog.dismiss()
            }
        })

        // Only the release callback acts: letting go after dragging past the slop closes the
        // dialog.
        layoutTaskBottom.slideListener = (object : BottomDragLayout.OnSlideListener {
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {
            }

            override fun onSlideState(state: Int) {
            }

            override fun onSlideRelease(overSlop: Boolean) {
                if (overSlop) this@UserTaskDetailMenuDialog.dismiss()
            }
        })

        // The first tap starts the eligibility fetch, and the picker opens only if that request
        // succeeds; later taps reuse the cached canShare. The tracking event fires only on the
        // fetch path.
        addBottomMenu(R.drawable.icon_room_more_share, "分享", View.OnClickListener {
            if (canShare == null) {
                checkcanShare()
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b022")
            } else {
                showSelectDialog()
            }
        })

        // Posts a room refresh to observers and closes the menu.
        addBottomMenu(R.drawable.icon_room_more_refresh, "刷新", View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b023")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH)
            this@UserTaskDetailMenuDialog.dismiss()
        })

        // Opens the room settings screen and closes the menu.
        addBottomMenu(R.drawable.icon_room_more_setting, "房间设置", View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b024")
            context?.startActivity(Intent(context, MyRoomSettingActivity::class.java))
            this@UserTaskDetailMenuDialog.dismiss()
        })

        // The quit item is defined in the layout but reuses the tile's view ids, so its icon and
        // label are set here and the hint is hidden like the other bottom buttons.
        findViewById<View>(R.id.itemQuit)?.apply {
            findViewById<ImageView>(R.id.mTaskImg).setBackgroundResource(R.drawable.icon_room_more_exit)
            findViewById<TextView>(R.id.task_tv).text = "退出房间"
            findViewById<TextView>(R.id.mTaskHint).visibility = View.GONE
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b025")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_ROOM)
                    this@UserTaskDetailMenuDialog.dismiss()
                }
            })
        }

        //游戏
        GameUtil.getGameRoomList()?.forEach { data ->
            val bean = UserTaskDetailBean(UserTaskDetailBean.GAME_TYPE, data.title, "", data.drawableId, UserTaskDetailBean.GAME_INDEX, true)
            bean.extData = data.gameInfo
            bean.taskImg = data.url
            addDetailBean(bean)
        }
        //更多游戏
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.MORE_GAME_TYPE, "更多游戏", "", R.drawable.tool_moregame, UserTaskDetailBean.MORE_GAME_INDEX, true))
    }

    /**
     * Adds the fixed feature tiles and then requests the gift state. It is called from show, so
     * each show adds these beans again through the adapter.
     */
    private fun initDetailData() {
        //广播
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.BROADCAST_TYPE, "广播", "", R.drawable.task_broadcast, UserTaskDetailBean.BROADCAST_INDEX, true))
        //真爱团
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.LOVE_GROUP_TYPE, "真爱团", "", R.drawable.icon_room_more_truelove, UserTaskDetailBean.LOVE_GROUP_INDEX, true))
        // 个性签名
        if (LiveCommonData.isBigrOwner()) {
            addDetailBean(UserTaskDetailBean(UserTaskDetailBean.SIGN_TYPE, "个性签名", "", R.drawable.icon_task_sign, UserTaskDetailBean.SIGN_INDEX, true))
            //房间名称
            addDetailBean(UserTaskDetailBean(UserTaskDetailBean.ROOMNAME_TYPE, "房间名称", "", R.drawable.icon_task_roomname, UserTaskDetailBean.ROOMNAME_INDEX, true))
        }
        //守护
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.GUARD_TYPE, "守护", "", R.drawable.icon_room_more_guardian, UserTaskDetailBean.GUARD_INDEX, true))
        //座驾
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.CAR_TYPE, "座驾", "", R.drawable.icon_room_more_mount, UserTaskDetailBean.CAR_INDEX, true))
        //靓号
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.LIANG_TYPE, "靓号", "", R.drawable.icon_room_more_greatnumber, UserTaskDetailBean.LIANG_INDEX, true))
        //贵族
        addDetailBean(UserTaskDetailBean(UserTaskDetailBean.NOBILITY_TYPE, "贵族", "", R.drawable.icon_room_more_noble, UserTaskDetailBean.NOBILITY_INDEX, true))

        // The gift tile is refreshed last, asynchronously, after the fixed tiles.
        requestGameGift()

    }

    /**
     * Both gift tile types are removed before at most one is added, so repeated calls keep a
     * single gift tile. Example: show=false, status=false and have_gift=true adds the content
     * tile; show=true adds the bag tile whatever the other flags are. On failure both are removed;
     * a null success result only clears mGameGiftShowResult.
     */
    fun requestGameGift() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).gameGiftShow().setTag(getSearchTag())
                .enqueue(object : RequestCallback<GameGiftShowResult> {
                    override fun onRequestFailure(result: GameGiftShowResult?) {
                        adapter?.removeByType(UserTaskDetailBean.GAME_BAG_TYPE)
                        adapter?.removeByType(UserTaskDetailBean.GAME_BAG_CONTENT_TYPE)
                    }

                    override fun onRequestSuccess(result: GameGiftShowResult?) {
                        mGameGiftShowResult = result
                        result?.apply {
                            adapter?.removeByType(UserTaskDetailBean.GAME_BAG_TYPE)
                            adapter?.removeByType(UserTaskDetailBean.GAME_BAG_CONTENT_TYPE)
                            if (show) {
                                addDetailBean(UserTaskDetailBean(UserTaskDetailBean.GAME_BAG_TYPE, "25元道具", "", R.drawable.tool_game_bag, UserTaskDetailBean.GAME_BAG_INDEX, true))
                            } else if (!status && have_gift) {
                                addDetailBean(UserTaskDetailBean(UserTaskDetailBean.GAME_BAG_CONTENT_TYPE, "游戏道具", "", R.drawable.tool_game_gift, UserTaskDetailBean.GAME_BAG_CONTENT_INDEX, true))
                            }
                        }
                    }
                })
    }

    /**
     * The room-star lookup uses the star id in special room mode and the owner id otherwise, and
     * is retried up to 3 times. On failure canShare stays null, so the next share tap requests
     * again.
     */
    private fun checkcanShare() {//用户是否可以分享这个房间
        val id = if (LiveCommonData.getRoomMode() == LiveCommonData.modeSpecial) LiveCommonData.getStarId() else LiveCommonData.getOwnerId()
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java).roomStar(id)
                .setTag(TAG)
                .retry(3)
                .enqueue(object : NetCallBack<RoomStarResult>() {
                    override fun onRequestSuccess(result: RoomStarResult) {
                        canShare = result.data.user.isCanShareStar
                        showSelectDialog()
                    }

                    override fun onRequestFailure(result: RoomStarResult) {
                        //请求失败 无提示
                    }
                })
    }

    private fun addBottomMenu(taskImg: Int, name: String, l: View.OnClickListener) {
        // Inflating with llBottom as parent but not attaching gives the item proper layout params
        // before they are replaced with a fixed 75 by 58 dp box with no top margin.
        val item = LayoutInflater.from(context).inflate(R.layout.item_task_detail, llBottom, false)
        val layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(75), DisplayUtils.dpToPx(58))
        layoutParams.topMargin = 0
        item.layoutParams = layoutParams
        item.findViewById<ImageView>(R.id.mTaskImg).setBackgroundResource(taskImg)
        item.findViewById<TextView>(R.id.task_tv).text = name
        item.findViewById<TextView>(R.id.mTaskHint).visibility = View.GONE
        item.setOnClickListener(l)
        llBottom.addView(item)
    }

    /**
     * Central filter for every tile: special-mode rooms drop recommend, spoof and kiss, and other
     * rooms drop signature, room name and skin. Anything else goes to the adapter unchanged.
     */
    private fun addDetailBean(bean: UserTaskDetailBean) {
        if (LiveCommonData.getRoomMode() == LiveCommonData.modeSpecial) {//个性房间 没有    特权推荐、吞噬、强吻
            if (bean.taskType == UserTaskDetailBean.TEQUAN_TYPE || bean.taskType == UserTaskDetailBean.TUNSHI_TYPE || bean.taskType == UserTaskDetailBean.KISS_TYPE)
                return
        } else {//普通房间 没有    个性签名、房间名称、皮肤
            if (bean.taskType == UserTaskDetailBean.SIGN_TYPE || bean.taskType == UserTaskDetailBean.ROOMNAME_TYPE || bean.taskType == UserTaskDetailBean.SKIN_TYPE)
                return
        }

        adapter?.addData(bean)
    }

    /**
     * The privilege dialog's update callback rebuilds the spoof tile so its remaining count is
     * shown again.
     */
    private fun doSpoofRoom() {
        PrivilegeUtils.showSwallowDialog(mContext, object : PrivilegeUtils.PrivilegeRequestCallback {
            override fun update() {
                updateSpoofView()
            }
        })
    }

    /**
     * Same pattern as doSpoofRoom, rebuilding the force-kiss tile after the privilege dialog
     * reports an update.
     */
    private fun doForceKissRoom() {
        PrivilegeUtils.showForceKissDialog(mContext, object : PrivilegeUtils.PrivilegeRequestCallback {
            override fun update() {
                updateForceKissView()
            }
        })
    }

    private fun setDialogAttributes(context: Context) {
        // The constructor context must be an Activity; any other Context fails this cast when the
        // dialog is created.
        val windowManager = (context as Activity).windowManager
        window?.apply {
            val localLayoutParams = attributes
            val d = windowManager.defaultDisplay // 获取屏幕宽、高用

            // The window is stretched to the full display width and anchored at the bottom.
            localLayoutParams.width = d.width
            setGravity(Gravity.BOTTOM or Gravity.CENTER)
            attributes = localLayoutParams
            //设置弹出动画
            setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        }
    }

    /**
     * Only an explicit false blocks sharing; null and true both continue. The room picture URL is
     * used as both the content URL and the description, and the star id as both user id and room
     * id.
     */
    private fun showSelectDialog() {
        //房间不能分享，给提示
        if (canShare == false) {
            PromptUtils.showToast("主播入驻信息正在审核中，请稍后再试，如有问题请咨询西瓜聊客服")
            return
        }
        val result = ShareInfoResult()
        result.setContentUrl(LiveCommonData.getAppPicUrl2())
        result.setDesc(LiveCommonData.getAppPicUrl2())
        result.setUserId(LiveCommonData.getStarId())
        result.setContent(LiveCommonData.getStarNickName())
        result.setRoomId(LiveCommonData.getStarId())
        result.setType(0)
        // The picker opens only after the image path callback; an empty path leaves the share
        // without a local image, and the last shared star id is saved to preferences first.
        ImageUtils.loadImagePath(mContext, LiveCommonData.getAppPicUrl2(), object : ImageUtils.ImagePathCallback {
            override fun setImagePath(imagePath: String?) {
                if (!TextUtils.isEmpty(imagePath)) {
                    result.setImagePath(imagePath)
                }
                Preferences.currentEditor().putLong("star_room_id_share_record", LiveCommonData.getStarId()).apply()
                val currentActivity = ActivityManager.getInstance().getCurrentActivity()
                ShareSelectDialog(currentActivity, result, 0).show()
            }
        })
    }

    /**
     * Enabled tiles show the remaining count, disabled ones an unlock hint; enable also sets
     * clickability. The callers shown always pass false for isShenhaoRecommend.
     */
    private fun enableRecommend(enable: Boolean, recommendCont: Int, isShenhaoRecommend: Boolean) {
        val bean = UserTaskDetailBean(UserTaskDetailBean.TEQUAN_TYPE, if (isShenhaoRecommend) " 神豪推荐" else "特权推荐", if (enable) "剩余" + recommendCont + "次" else "王爷解锁", R.drawable.task_menu_recommend_enable, UserTaskDetailBean.TEQUAN_INDEX, enable)
        addDetailBean(bean)
    }

    /**
     * Each of the four steps adds its own tile, several of them only when a request answers, so
     * tiles can arrive in any order.
     */
    private fun showTaskMenu() {
        updateTaskState()
        updateRecommendView()
        updateSpoofView()
        updateForceKissView()
    }

    /**
     * Below level 31 a locked tile is added without a request. Otherwise the count is fetched:
     * count 2 gives hint "剩余2次" and a clickable tile, and count 0 gives "今日用尽" and a locked one. A
     * result of another type adds no tile.
     */
    private fun updateForceKissView() {
        val bean = UserTaskDetailBean()
        bean.taskType = UserTaskDetailBean.KISS_TYPE
        bean.taskIndex = UserTaskDetailBean.KISS_INDEX
        bean.taskName = "强吻"
        if (UserUtils.getUserLevel() < 31) {
            bean.isTaskCanClick = false
            bean.taskHint = "纵横三界解锁"
            bean.taskDrawable = R.drawable.task_menu_kiss_enable
            addDetailBean(bean)
        } else {
            PrivilegeUtils.fetchForceKissCount(object : PrivilegeUtils.ResultCallback {
                override fun callback(result: BaseResult?) {
                    if (result is ForceKissCountResult) {
                        val count = result.count
                        val canClick = count > 0
                        bean.isTaskCanClick = canClick
                        bean.taskHint = if (canClick) "剩余" + count + "次" else "今日用尽"
                        bean.taskDrawable = R.drawable.task_menu_kiss_enable
                        addDetailBean(bean)
                    }
                }
            })
        }
    }

    /**
     * A positive count always enables the tile. With a count of 0 the tile is enabled only from
     * level 25 upward: a level 25 user sees "剩余0次" and can tap, while a level 24 user sees the
     * unlock hint.
     */
    private fun updateRecommendView() {
        PrivilegeUtils.fetchRecommendCount(object : PrivilegeUtils.ResultCallback {
            override fun callback(result: BaseResult?) {
                if (result is RecommendStatusResult) {
                    recommendStatusResult = result
                    val recommendCont = result.recommendCont
                    if (recommendCont > 0) {
                        enableRecommend(true, recommendCont, false)
                    } else {
                        enableRecommend(UserUtils.getUserLevel() >= 25, recommendCont, false)
                    }
                }
            }
        })
    }

    /**
     * Same scheme as the force-kiss tile, with level 30 as the lock threshold and the spoof count
     * from PrivilegeUtils.
     */
    private fun updateSpoofView() {
        val bean = UserTaskDetailBean()
        bean.taskType = UserTaskDetailBean.TUNSHI_TYPE
        bean.taskIndex = UserTaskDetailBean.TUNSHI_INDEX
        bean.taskName = "吞噬"
        if (UserUtils.getUserLevel() < 30) {
            bean.isTaskCanClick = false
            bean.taskHint = "创世之神解锁"
            bean.taskDrawable = R.drawable.task_menu_spoof_enable
            addDetailBean(bean)
        } else {
            PrivilegeUtils.fetchSpoofCount(object : PrivilegeUtils.ResultCallback {
                override fun callback(result: BaseResult?) {
                    if (result is SpoofCountResult) {
                        val count = result.count
                        val canClick = count > 0
                        bean.isTaskCanClick = canClick
                        bean.taskHint = if (canClick) "剩余" + count + "次" else "今日用尽"
                        bean.taskDrawable = R.drawable.task_menu_spoof_enable
                        addDetailBean(bean)
                    }
                }
            })
        }
    }

    /**
     * The task tile appears only after a successful request, with the "可领取" hint when the server
     * reports status true; on failure no task tile is added.
     */
    private fun updateTaskState() {
        TaskApi.fetchCanReceiveTask().execute(UserUtils.getTokenKey(), object : RequestCallback<TaskCanReceiveResult> {
            override fun onRequestSuccess(taskCanReceiveResult: TaskCanReceiveResult) {
                val taskBtn = UserTaskDetailBean(UserTaskDetailBean.TASK_TYPE, "任务", if (taskCanReceiveResult.status) "可领取" else "", R.drawable.task_menu_task, UserTaskDetailBean.TASK_INDEX, true)
                addDetailBean(taskBtn)
            }

            override fun onRequestFailure(taskCanReceiveResult: TaskCanReceiveResult) {}
        })
    }

    /**
     * Besides closing, this unregisters from CommandCenter and cancels TAG-tagged requests. The
     * gift request uses a different tag and is not cancelled here.
     */
    override fun dismiss() {
        super.dismiss()
        CommandCenter.getInstance().unregister(this)
        RetrofitManager.cancelWithTag(TAG)
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc024b010")
    }

    /**
     * Releases the ImmersionBar state that show set up for this dialog.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ImmersionBar.destroy(ActivityManager.getActivity(context), this)
    }

    /**
     * super.show comes first so the window exists before the drag layout margins are reset. Then
     * the screen view is reported, tiles are rebuilt and the navigation bar is hidden while the
     * menu is visible.
     */
    override fun show() {
        super.show()
        layoutTaskBottom?.resetContentMargins()
        SensorsUtils.currentInstance.reportScreenView("Atc024")
        initDetailData()
        showTaskMenu()
        ImmersionBar.with(ActivityManager.getActivity(context), this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
    }

    /**
     * Returns true, after a toast and a dismissal, when the room mode is active; callers must
     * return immediately in that case.
     */
    private fun checkRoomType(): Boolean {
        if (LiveCommonData.isRoomModeActive()) {
            PromptUtils.showToast("当前房间类型不支持")
            dismiss()
            return true
        }
        return false
    }

    /**
     * Both user-info outcomes refresh the same four tiles, since their level thresholds depend on
     * the user level.
     */
    fun onRequestUserInfoSuccess() {
        showTaskMenu()
    }

    fun onRequestUserInfoFail() {
        showTaskMenu()
    }

    /**
     * Describes one grid tile. taskType drives the click routing and room-mode filtering,
     * taskIndex is passed to the adapter with it, and extData carries type-specific data such as
     * game info.
     */
    class UserTaskDetailBean {
        var taskType: Int = 0
        var taskName: String? = null
        var taskHint: String? = null
        var taskDrawable: Int = 0
        var taskIndex: Int = 0
        var isTaskCanClick: Boolean = false
        var taskImg: String? = null

        /**
         * Holds a GameDetailInfo for game tiles; other tile types leave it null.
         */
        var extData: Any? = null

        constructor()

        constructor(taskType: Int, taskName: String?, taskHint: String?, taskDrawable: Int, index: Int, taskCanClick: Boolean) {
            this.taskType = taskType
            this.taskName = taskName
            this.taskHint = taskHint
            this.taskDrawable = taskDrawable
            this.taskIndex = index
            this.isTaskCanClick = taskCanClick
        }

        /**
         * Identity is type, name and index only, so two beans that differ only in hint, icon,
         * clickability, image or extData compare equal. hashCode uses the same three fields, which
         * keeps the two consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UserTaskDetailBean

            if (taskType != other.taskType) return false
            if (taskName != other.taskName) return false
            if (taskIndex != other.taskIndex) return false
            return true
        }

        override fun hashCode(): Int {
            var result = taskType
            result = 31 * result + (taskName?.hashCode() ?: 0)
            result = 31 * result + taskIndex
            return result
        }

        /**
         * Type codes and display indexes are mutable globals that share the same numbers, for
         * example KISS_TYPE and KISS_INDEX are both 5.
         */
        companion object {

            var TASK_TYPE: Int  = 0
            var BROADCAST_TYPE = 1
            var TEQUAN_TYPE    = 3
            var TUNSHI_TYPE    = 4
            var KISS_TYPE      = 5
            var LOVE_GROUP_TYPE = 6
            var GUARD_TYPE     = 7
            var CAR_TYPE       = 8
            var LIANG_TYPE     = 9
            var NOBILITY_TYPE  = 10
            var SIGN_TYPE      = 11//个性签名
            var ROOMNAME_TYPE  = 12//房间名称
            var SKIN_TYPE      = 13//皮肤
            var GAME_TYPE      = 14
            var MORE_GAME_TYPE = 15
            var GAME_BAG_TYPE  = 16
            var GAME_BAG_CONTENT_TYPE  = 17

            /**
             * Index constants given to each tile bean together with its type.
             */
            var TASK_INDEX = 0
            var BROADCAST_INDEX = 1
            var TEQUAN_INDEX = 3
            var TUNSHI_INDEX = 4
            var KISS_INDEX = 5
            var LOVE_GROUP_INDEX = 6
            var GUARD_INDEX = 7
            var CAR_INDEX = 8
            var LIANG_INDEX = 9
            var NOBILITY_INDEX = 10
            var SIGN_INDEX = 11
            var ROOMNAME_INDEX = 12
            var SKIN_INDEX = 13
            var GAME_INDEX = 14
            var MORE_GAME_INDEX = 15
            var GAME_BAG_INDEX = 16
            var GAME_BAG_CONTENT_INDEX = 17
        }
    }
}
