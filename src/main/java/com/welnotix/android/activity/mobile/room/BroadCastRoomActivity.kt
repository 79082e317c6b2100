/*
 * Hosts a live room screen: it reads the room mode from the intent's "extension_type" extra,
 * stores it in LiveCommonData, and puts either the anchor-side StarBroadCastFragment or the
 * audience BroadCastRoomFragment into the frameRoom container. In onCreate the activity subscribes
 * to DataChangeNotification keys, and onDataChanged reacts to them by opening dialogs, finishing,
 * or hiding and restoring the non-video views around the message view. A later launch that reaches
 * onNewIntent either swaps fragments or passes the intent to the audience fragment. Teardown lives
 * in destory, which runs once under the hasDestory guard, from onPause when finishing or else from
 * onDestroy. The companion's removeView flag is static state shared by all instances and read
 * through isHideMode.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.welnotix.android.IToolsAidlInterface
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.activity.mobile.room.view.FeedBackgroundView
import com.welnotix.android.activity.mobile.room.view.RoomAsyncCreater
import com.welnotix.android.aidl.RemoteBinderPool
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.GiftPreasureTest
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.SvgaUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.InviteNotifyManager
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.hybrid.dsbridge.data.BindPhoneJump
import com.welnotix.android.hybrid.dsbridge.data.DrawPkGiftData
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.utils.HookWindowManager
import com.welnotix.android.utils.HookWindowUtil
import com.welnotix.android.utils.KefuUtil
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.utils.OnActivityResultListener
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.dialog.DrawPkGiftDialog
import com.welnotix.android.widget.dialog.NobleUpdateDialog
import com.welnotix.android.widget.dialog.VerifyMobileDialog
import com.opensource.svgaplayer.SVGASoundManager
import com.zallevan.android.R
import java.lang.reflect.Method
import java.util.Arrays

/**
 * Implements OnDataChangeObserver to receive the keys registered in initDataNotification, and
 * HookWindowManager.OnWindowListener so that window additions reported through HookWindowUtil can
 * reset the slide-back layout.
 */
class BroadCastRoomActivity : BaseActivity(), OnDataChangeObserver,
    HookWindowManager.OnWindowListener {
    /**
     * Created lazily by initFragmentOrNewIntent and reused across new intents; destory removes
     * whichever of the two is non-null.
     */
    var audiencefragment: BroadCastRoomFragment? = null
    var starfragment: StarBroadCastFragment? = null

    /**
     * The fragment last put into frameRoom; onNewIntent checks its type to decide whether to pass
     * the intent on or swap fragments.
     */
    var mCurrentFragment: BaseFragment? = null
    var mHandler = Handler()
    /**
     * Assigned by outside code; onActivityResult forwards every result to it when it is non-null.
     */
    var resultListener: OnActivityResultListener? = null
    /**
     * Built on the first ISSUE_OPEN_VERTIFY_DIALOG and reused for later ones; dismissed in
     * destory.
     */
    var verifyMobileDialog: VerifyMobileDialog? = null
    /**
     * Makes destory run once: onPause calls it when finishing, and onDestroy calls it only if it
     * has not run yet.
     */
    var hasDestory: Boolean = false
    /**
     * Set by setWindowTransparent, so the slide listener clears the window background only on the
     * first state-1 report.
     */
    var isWindowTransparent: Boolean = false
    /**
     * Only initSlideBackLayout sets this to true; while it is false, onBackPressed only announces
     * leaving instead of finishing, and onPause skips convertFromTranslucent.
     */
    var canSlideBack = false
    var slideBackLayout: BottomDragLayout? = null
    /**
     * Watch-time countdown created by startUserTaskIfNeed; it is cancelled there before a restart
     * and in destory.
     */
    private var mCountDownTaskWatch: CountDownWorker? = null

    /**
     * Remote tools interface set by initDownBinder; it stays null if the lookup throws first, and
     * the ?. calls in initDownBinder and destory then do nothing.
     */
    var downBinder: IToolsAidlInterface? = null
    val TAG = "BroadCastRoomActivity"

    /**
     * Current and previous room modes; onNewIntent copies the current mode into preExtensionType
     * before reading the new one, and passes it on as prev_room_extension_type.
     */
    var extensionType: Int = LiveCommonData.modeUnset
    var preExtensionType: Int = LiveCommonData.modeUnset

    /**
     * Constructed with this activity when the field is initialised; its observers are registered
     * in onCreate and again in onNewIntent, and it is destroyed in onDestroy.
     */
    var inviteNotifyManager = InviteNotifyManager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode is stored in LiveCommonData before any fragment is chosen, and modeUnset is
        // used when the extra is absent.
        extensionType = intent.getIntExtra("extension_type", LiveCommonData.modeUnset)
        LiveCommonData.setRoomMode(extensionType)
        setContentView(R.layout.activity_broad_cast_room)
        hasDestory = false
        // Records per user id that this user has entered a live room; the key is the fixed prefix
        // joined with the id.
        Preferences.getEditor()
            .putBoolean("HAS_ENTER_LIVEROOM" + UserUtils.getUserId(), true).commit()
        SVGASoundManager.get().init()
        RoomUnitManager.init(this)
        UserTaskManager.getInstance().setUserTaskRunning(true)
        // Keeps the screen awake for as long as this window is shown.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LiveUtils.blocked = false

        inviteNotifyManager.registerObservers()

        // Subscribes this activity to the keys handled in onDataChanged; destory and onDestroy
        // remove it again.
        initDataNotification()

        initRoomDataToFragment()

        // Binds the dialog queue to this activity by its simple class name; destory clears the
        // same name.
        DialogQueueManager.instance.ensureActivity(BroadCastRoomActivity::class.java.simpleName)

        // Full-screen mode, which gets the StarBroadCastFragment, does not start the watch-time
        // countdown.
        if (extensionType != LiveCommonData.modeFullScreen) {
            startUserTaskIfNeed()
        }
        // Registers the root layout with RoomBottomManager; destory unregisters it.
        RoomBottomManager.getInstance().register(this, findViewById<RelativeLayout>(R.id.rlRoot))
        //测试礼物队列的
        GiftPreasureTest.testGift()
        // Looks up the tools binder and calls finishTools on an IO thread; see initDownBinder.
        initDownBinder()

    }

    /**
     * Every key subscribed here has a matching branch in onDataChanged.
     */
    private fun initDataNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_VERTIFY_DIALOG, this) //开启验证
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_PK_GIFT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_MESSAGE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_MESSAGE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOAD_BROADCAST_THUMB, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOBLE_INFO_SUCCESS, this)
    }

    /**
     * Reuses an existing instance in both branches, so a repeated call only switches
     * mCurrentFragment to the fragment already built.
     */
    private fun initFragmentOrNewIntent() {
        // The star's own room (broadcast_role STAR, as MainActivity and LiveUtils start it) opens in anchor mode too.
        if (extensionType == LiveCommonData.modeFullScreen || intent.getSerializableExtra("broadcast_role") == UserRole.STAR) {
            starfragment = if (null == starfragment) StarBroadCastFragment.newInstance() else starfragment
            mCurrentFragment = starfragment
        } else {
            audiencefragment = if (null == audiencefragment) BroadCastRoomFragment.newInstance() else audiencefragment
            mCurrentFragment = audiencefragment
        }
    }

    /**
     * Reads extension_type from the intent again, which gives the value onCreate already stored,
     * and then shows the chosen fragment.
     */
    private fun initRoomDataToFragment() {
        extensionType = intent.getIntExtra("extension_type", LiveCommonData.modeUnset)
        initFragmentOrNewIntent()
        // replace rather than add, so a fragment restored from saved state is not kept under the new one.
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        supportFragmentManager.beginTransaction().replace(R.id.frameRoom, mCurrentFragment!!)
            .commitAllowingStateLoss()
    }


    /**
     * Wraps the window content in a BottomDragLayout so a downward drag can close the room: the
     * decor view's first child is detached, placed inside the drag layout, and the drag layout is
     * added back to the decor view.
     */
    private fun initSlideBackLayout() {
        canSlideBack = true
        // Registers for window events so that onAdd can slide the content back when another window
        // is added.
        HookWindowUtil.addListener(this)
        val decorView = this.window.decorView as ViewGroup
        val childAt = decorView.getChildAt(0)
        decorView.removeView(childAt)

        // Both this conversion and the one made on each state-1 report are undone by
        // convertFromTranslucent in onPause when the activity is not finishing.
        ActivityManager.convertToTranslucent(this, null)
        slideBackLayout = run {
            BottomDragLayout(this)
                    .apply {
                        // mMoveSlopPrecent is 0.4f. The layout reports overSlop on release, and
                        // only then is onBackPressed called and the A087b129 event tracked.
                        mMoveSlopPrecent = 0.4f
                        setDragOritation(BottomDragLayout.getDown())
                        addView(childAt)
                        slideListener = object : BottomDragLayout.OnSlideListener {
                            override fun onSlideRelease(overSlop: Boolean) {
                                if (overSlop) {
                                    this@BroadCastRoomActivity.onBackPressed()
                                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b129")
                                }
                            }

                            override fun onSlideState(state: Int) {
                                // On state 1 the window background is cleared the first time only,
                                // while translucency is applied again every time.
                                if (state == 1) {
                                    if (!isWindowTransparent) {
                                        setWindowTransparent()
                                    }
                                    ActivityManager.convertToTranslucent(this@BroadCastRoomActivity, null)
                                }
                            }

                            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {

                            }

                        }
                    }
        }

        decorView.addView(slideBackLayout)
    }

    /**
     * 将界面中除了视频以外的视图设置为不可见
     * @param view
     * @param removeChild
     */
    private fun removeAllButVideo(view: ViewGroup, removeChild: Boolean = false) {
        // Hides the direct children of view and recurses into groups whose keep tag is 0. Each
        // view it hides gets tag_remove set to TAG_SET_VISIABLE_AFTER so that showAllView can find
        // it again.
        if (view.childCount <= 0) return
        for (index in 0 until view.childCount) {

            // The keep tag is read from the parent. TAG_KEEP_ALL_VIEWS on the parent therefore
            // skips every child group, but untagged leaf children are still hidden.
            val tag = view.getTag(R.id.tag_keep)


            val childAt = view.getChildAt(index)

            val isViewGroup = childAt is ViewGroup

            if (isViewGroup) {
                // With removeChild true, each child group gets tag_keep 0 before the checks below,
                // so nested groups are always recursed into rather than hidden whole.
                if (removeChild) {
                    childAt.setTag(R.id.tag_keep, 0)
                }

                if (tag != null && tag == TAG_KEEP_ALL_VIEWS) {
                    //保留全部子视图,直接跳过
                    continue
                }
            }

            // Example: a non-empty child group tagged 0 is searched with removeChild true; one
            // tagged 1, an Int other than 0, stays visible and untouched; one with no tag is
            // hidden as a whole.
            if (isViewGroup && (childAt as ViewGroup).childCount > 0) {
                val tag1 = childAt.getTag(R.id.tag_keep)
                if (tag1 is Int) {
                    if (tag1 == TAG_KEEP_CHILD_VIEWS_WITH_TAGS) {
                        removeAllButVideo(childAt, true)
                    }
                } else {
                    // Only views that are visible get hidden and marked, so views already
                    // invisible or gone stay unmarked and are not shown later.
                    if (childAt.visibility == View.VISIBLE) {
                        childAt.visibility = View.INVISIBLE
                        childAt.setTag(R.id.tag_remove, TAG_SET_VISIABLE_AFTER)
                    }
                }
            } else {
                // Leaves are hidden only when they have no keep tag, while an empty group is
                // hidden whatever its tag.
                if (childAt.getTag(R.id.tag_keep) == null || isViewGroup) {
                    if (childAt.visibility == View.VISIBLE) {
                        childAt.visibility = View.INVISIBLE
                        childAt.setTag(R.id.tag_remove, TAG_SET_VISIABLE_AFTER)
                    }
                }
            }
        }


    }

    /**
     * 将之前隐藏的视图，再次设置为可见
     * @param viewGroup
     */
    private fun showAllView(viewGroup: ViewGroup) {
        // Restores views marked by removeAllButVideo: the group itself is shown when it has
        // tag_remove and no tag_keep, every child group is then searched the same way, and leaves
        // pass the same tag test.
        if (viewGroup.getTag(R.id.tag_keep) == null && viewGroup.getTag(R.id.tag_remove) != null) {
            viewGroup.visibility = View.VISIBLE
        }
        if (viewGroup.childCount <= 0) return
        for (index in 0 until viewGroup.childCount) {
            val childAt = viewGroup.getChildAt(index)
            if (childAt is ViewGroup) {
                showAllView(childAt)
            } else {
                if (childAt.getTag(R.id.tag_keep) == null && childAt.getTag(R.id.tag_remove) != null) {
                    childAt.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun startUserTaskIfNeed() {
        // Any running countdown is cancelled first, so two never run at the same time.
        if (mCountDownTaskWatch != null) {
            mCountDownTaskWatch!!.cancel()
        }
        // Stores the current time in the task manager before asking it for the remaining watch
        // time.
        UserTaskManager.getInstance().setTaskValue(System.currentTimeMillis())
        val remainingWatchTime = UserTaskManager.getInstance().getRemainingWatchTime()
        // Zero or negative remaining time starts nothing.
        if (remainingWatchTime > 0) {
            LogUtils.debug("UserTaskManager", "直播间开始统计观看时长...还需观看时长：" + remainingWatchTime)
            // The worker is created only once; a later call restarts the same instance with the
            // duration it was given first.
            if (mCountDownTaskWatch == null) {
                // The remaining time is multiplied by 1000 for the worker's total, with an
                // interval of 3000. For 60 remaining, the worker gets 60000 and 3000, and each
                // onTick calls updateWatchTime.
                mCountDownTaskWatch = object : CountDownWorker(remainingWatchTime * 1000, 3000) {
                    public override fun onTick(millisUntilFinished: Long) {
                        LogUtils.debug("UserTaskManager", "继续计时观看时长...")
                        UserTaskManager.getInstance().updateWatchTime()
                    }

                    public override fun onFinish() {

                    }
                }
            }
            if (mCountDownTaskWatch != null) {
                mCountDownTaskWatch!!.start()
            }
        }
    }

    /**
     * Stops the watch task and unsubscribes this activity, then posts ISSUE_ROOM_ONDESTORY for
     * other observers. It disconnects the socket and releases the room singletons, the player, the
     * verify dialog and the dialog queue entry.
     */
    fun destory() {
        UserTaskManager.getInstance().setUserTaskRunning(false)
        HookWindowUtil.removeListener(this)
        if (mCountDownTaskWatch != null) {
            mCountDownTaskWatch!!.cancel()
        }
        DataChangeNotification.getInstance().removeObserver(this)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_ONDESTORY)
        CommandCenter.getInstance().execute(Command(CommandID.DISCONNECT_SOCKET))

        RoomBottomManager.getInstance().unRegister()

        RoomUnitManager.release()

        LiveCommonData.resetState()
        LiveUtils.release(true)
        StreamPlayerManager.player.release()
        if (verifyMobileDialog != null) {
            verifyMobileDialog!!.dismiss()
        }
        DialogQueueManager.instance
            .clearActivity(BroadCastRoomActivity::class.java.simpleName)
        // Removing the fragments and starting the IO-thread pauseTools call share one try block,
        // so an exception from the transaction skips pauseTools; the flags below are reset in
        // either case.
        try {
            val beginTransaction = supportFragmentManager.beginTransaction()
            if (starfragment != null) {
                beginTransaction.remove(starfragment!!)
            }
            if (audiencefragment != null) {
                beginTransaction.remove(audiencefragment!!)
            }
            beginTransaction.commitAllowingStateLoss()

            Manager.getInstance().executeOnIo(object : Runnable {
                override fun run() {
                    try {
                        downBinder?.pauseTools()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // removeView and RoomAsyncCreater.cancelled are static, so they are reset here to keep a
        // later room from inheriting this room's values.
        hasDestory = true
        removeView = false
        RoomAsyncCreater.cancelled = false
    }

    fun initDownBinder() {
        // Getting the pool, querying the binder and posting finishTools share one try block. A
        // null pool fails at !! and is caught here as well, which leaves downBinder null.
        try {
            val binderPool =
                RemoteBinderPool.getInstance(BaseApplication.application)!!
            downBinder = IToolsAidlInterface.Stub.asInterface(binderPool.queryBinder(1))
            Manager.getInstance().executeOnIo(object : Runnable {
                override fun run() {
                    try {
                        downBinder?.finishTools()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            })
        } catch (e: java.lang.Exception) {
            LogUtils.logStackTrace(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultListener != null) {
            resultListener!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called through HookWindowUtil when a window is added; the drag layout, if there is one, is
     * slid back to its origin.
     */
    override fun onAdd(v: View?, lp: ViewGroup.LayoutParams?) {
        LogUtils.info("WindowManagerGlobal", "listener add")
        slideBackLayout?.slideContentToOrigin()
    }

    /**
     * Finishes directly only when slide-back is enabled, no hook is active and the live state is
     * not interrupted. In every other case it posts ISSUE_USER_GOING_2_LEAVE_ROOM and does not
     * finish here.
     */
    override fun onBackPressed() {
        if (!canSlideBack) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
        } else if (HookWindowUtil.hooked) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
        } else if (LiveCommonData.isInterrupted()) {
            // When interrupted, the drag layout is also slid back so the content is not left
            // partly dragged.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
            slideBackLayout?.slideContentToOrigin()
        } else {
            finish()
        }
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (null == key) {
            return
        }
        // A null key is ignored before this point.
        when (key) {
            IssueKey.ISSUE_DRAW_PK_GIFT -> {
                if (value != null && value is DrawPkGiftData) {
                    DrawPkGiftDialog(this).showPkDrawDialog(value)
                }
            }
            // A non-null value is cast to String, so a value of any other type throws
            // ClassCastException here.
            IssueKey.ISSUE_OPEN_VERTIFY_DIALOG -> {
                if (value != null) {
                    val bindPhoneJump =
                        JSONUtils.fromJson(value as String, BindPhoneJump::class.java)
                }
                // The dialog is set up once for mobile binding with the prefix code locked, and
                // later keys only show it again.
                if (verifyMobileDialog == null) {
                    verifyMobileDialog = VerifyMobileDialog(this)
                    verifyMobileDialog!!.setType(SmsCodeType.BIND_MOBILE)
                    verifyMobileDialog!!.setCanEditPrefixcode(false)
                    val bindHintStr = resources.getString(R.string.bind_hint_new_user)
                    verifyMobileDialog!!.setBindHintText(bindHintStr)
                }

                verifyMobileDialog!!.show()
            }
            // Being kicked out finishes at once, without posting the leave notification.
            IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM -> finish()
            // Releases feed backgrounds and SVGA resources, then goes through onBackPressed, which
            // may only post the leave notification instead of finishing.
            IssueKey.ISSUE_CLOSE_ROOM -> {
                FeedBackgroundView.releaseAll()
                SvgaUtils.release()
                onBackPressed()
            }
            IssueKey.ISSUE_CLOSE_MESSAGE_VIEW -> {
                // message_hide_other_view_tag is the root that gets restored; if it is missing,
                // only the flag changes.
                val viewGroup = findViewById<ViewGroup>(R.id.message_hide_other_view_tag)
                if (viewGroup != null) {
                    showAllView(viewGroup)
                }
                removeView = false
            }
            IssueKey.ISSUE_OPEN_MESSAGE_VIEW -> {
                val viewGroup = findViewById<ViewGroup>(R.id.message_hide_other_view_tag)
                if (viewGroup != null) {
                    removeAllButVideo(viewGroup, false)
                }
                // Set after hiding and cleared by ISSUE_CLOSE_MESSAGE_VIEW and by destory.
                removeView = true
            }
            IssueKey.ISSUE_LOAD_BROADCAST_THUMB -> {
                // A null or empty coverUrl falls back to room_normal_bg. Otherwise the cover is
                // loaded blurred into ivThumb with the arguments 25, 100 and 200 and a transparent
                // drawable.
                if (value != null && value is RoomListResult.Data) {
                    if (TextUtils.isEmpty(value.coverUrl)) {
                        ImageUtils.loadDrawableRes(findViewById<ImageView>(R.id.ivThumb), R.drawable.room_normal_bg);
                    } else
                        ImageUtils.loadBlurredUrl(findViewById<ImageView>(R.id.ivThumb), value.coverUrl, 25, com.xiaoneng.xnchatui.R.drawable.transparent, 100, 200);

                }
            }

            IssueKey.ISSUE_NOBLE_INFO_SUCCESS -> NobleUpdateDialog.showNobleDialog(this)

            else -> {}
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // super runs first, and destory is skipped if onPause already ran it while finishing.
        if (!hasDestory) {
            destory()
        }


        // These releases run on every destroy, even when destory has already run.
        SVGASoundManager.get().release()
        DataChangeNotification.getInstance().removeObserver(this)
        inviteNotifyManager.destroy()
    }

    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>?) {
        // Binds UPLOAD_USER_INFO_FINISH to the method named by this string, so the string and the
        // method name must stay the same.
        CommandMapBuilder.create(this, commandMap)
            .add(
                CommandID.UPLOAD_USER_INFO_FINISH,
                "onUploadUserInfoFinished"
            )
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the broadcast_role check in
        // initFragmentOrNewIntent, see the new extras.
        setIntent(intent)
        LogUtils.info(playLiveTag, "BroadCastRoomActivity:onNewIntent")
        // A null intent falls back to modeUnset, the same as a missing extra.
        preExtensionType = extensionType
        extensionType =
                intent?.getIntExtra("extension_type", LiveCommonData.modeUnset) ?: LiveCommonData.modeUnset
        LiveCommonData.setRoomMode(extensionType)


        // Full-screen mode always replaces the container with the fragment chosen for the new
        // intent.
        if (extensionType == LiveCommonData.modeFullScreen) {
            initFragmentOrNewIntent()
            supportFragmentManager.beginTransaction().replace(R.id.frameRoom, mCurrentFragment!!)
                .commitAllowingStateLoss()
        } else {
            // The audience fragment handles the new room itself and receives the previous mode as
            // prev_room_extension_type.
            if (mCurrentFragment is BroadCastRoomFragment) {
                intent?.putExtra("prev_room_extension_type", preExtensionType)
                (mCurrentFragment as BroadCastRoomFragment).onNewIntent(intent)
            } else if (mCurrentFragment is StarBroadCastFragment && extensionType == LiveCommonData.modeLinkMic) {
                audiencefragment = BroadCastRoomFragment.newInstance()
                mCurrentFragment = audiencefragment
                supportFragmentManager.beginTransaction().replace(R.id.frameRoom, mCurrentFragment!!)
                    .commitAllowingStateLoss()
            }
        }
        // Registers the invite observers again for the new intent.
        inviteNotifyManager.registerObservers()
    }

    override fun onPause() {
        super.onPause()
        // When finishing, teardown runs here instead of waiting for onDestroy, and hasDestory
        // keeps onDestroy from running it twice.
        if (this.isFinishing) {
            destory()
        } else {
            // convertFromTranslucent undoes the translucent conversion made for slide-back.
            if (canSlideBack) ActivityManager.convertFromTranslucent(this)
        }
    }

    override fun onRemove(view: View?) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 2 checks the live permissions and posts ISSUE_HAS_LIVE_BROADCAST_PERMISSION when
        // granted. Code 5 opens customer service both when granted and on a plain denial. A
        // permanent denial under either code shows a toast and opens the app settings.
        when (requestCode) {
            2 -> {
                PermissionUtils.checkPermissions(this,
                    PermissionUtils.LIVE_PERMISSIONS,
                    object : PermissionUtils.PermissionCheckCallBack {
                        override fun onDenied(vararg permission: String) {
                            PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限")
                        }

                        override fun onDeniedForever(vararg permission: String) {
                            PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限")
                            PermissionUtils.openAppSettings(this@BroadCastRoomActivity)
                        }

                        override fun onHasPermission() {
                            DataChangeNotification.getInstance()
                                .notifyDataChanged(IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION)
                        }
                    })
            }

            5 -> {
                PermissionUtils.checkPermissions(this,
                    PermissionUtils.KEFU_PERMISSIONS,
                    object : PermissionUtils.PermissionCheckCallBack {
                        override fun onDenied(vararg permission: String) {
                            KefuUtil.openCustomerService(
                                this@BroadCastRoomActivity,
                                KeyConfig.KF_SESSION_ONE
                            )
                        }

                        override fun onDeniedForever(vararg permission: String) {
                            PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限")
                            PermissionUtils.openAppSettings(this@BroadCastRoomActivity)
                        }

                        override fun onHasPermission() {
                            KefuUtil.openCustomerService(
                                this@BroadCastRoomActivity,
                                KeyConfig.KF_SESSION_ONE
                            )
                        }
                    })
            }
            // Codes 1000 and 1001 check the raw grant results directly, without
            // PermissionUtils.checkPermissions.
            1000 ->
                if (PermissionUtils.isAllGranted(grantResults)) {
                    // Network state is refreshed only when all requested permissions are granted.
                    EnvironmentUtils.Network.refresh()

                } else {
                    PromptUtils.showToast("请到设置中将相关权限设为允许")
                }

            1001 ->
                if (!PermissionUtils.isAllGranted(grantResults)) {
                    PromptUtils.showToast("请到设置中将相关权限设为允许")
                }
            // Code 1003 posts the mic permission key only when all are granted and is silent
            // otherwise. Any code not listed shows the settings toast, whatever the results.
            1003 -> {
                if (PermissionUtils.isAllGranted(grantResults)) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS)
                }
            }
            else -> PromptUtils.showToast("请到设置中将相关权限设为允许")
        }
    }

    override fun onStart() {
        super.onStart()
        // Tracking follows visibility: it starts in onStart and stops in onStop.
        SensorsUtils.startTracking()
    }

    override fun onStop() {
        super.onStop()
        SensorsUtils.stopTracking()
    }

    /**
     * Invoked through the command map for UPLOAD_USER_INFO_FINISH; the result is not read, and a
     * user update message is sent.
     */
    fun onUploadUserInfoFinished(commonResult: CommonResult<Any, Any>) {
        LogUtils.error("onUploadUserInfoFinished", "onUploadUserInfoFinished")
        MessageSendUtils.sendUserUpdate()
    }

    override fun hookFailed(e: Exception?) {

    }

    /**
     * Clears both the window and the decor backgrounds; isWindowTransparent makes the slide
     * listener call this only once.
     */
    private fun setWindowTransparent() {
        isWindowTransparent = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setBackgroundDrawable(null)
    }


    override fun updateViewLayout(v: View?, lp: ViewGroup.LayoutParams?) {


    }

    /**
     * Values for the tag_keep and tag_remove view tags used by removeAllButVideo and showAllView.
     * A keep tag of 0 makes a group's children be checked one by one, 1 on a parent keeps all of
     * its child groups, and a tag_remove of 3 marks a view hidden so it can be shown again.
     */
    companion object {
        const val TAG_KEEP_CHILD_VIEWS_WITH_TAGS = 0
        const val TAG_KEEP_ALL_VIEWS = 1
        const val TAG_SET_VISIABLE_AFTER = 3
        /**
         * Shared by all instances; set when the message view opens, and cleared when it closes and
         * in destory.
         */
        var removeView = false

        /**
         * True while the message view is open and the other room views are hidden; runway
         * messages wait in their queue meanwhile.
         */
        @JvmStatic
        fun isHideMode(): Boolean = removeView
    }
}
