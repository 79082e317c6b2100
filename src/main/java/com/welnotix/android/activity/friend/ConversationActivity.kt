/*
 * Runs a one-to-one chat screen. Stored history is loaded page by page into mMessageList, which
 * the adapter renders, and rows are appended as text, audio and system messages arrive or are
 * sent. Outgoing text and uploaded audio URLs pass through requestSendMessage, which settles a
 * server-aligned timestamp. They then go to doSendMessage, which sends over IM only to a friend,
 * stores the row and updates the conversation summary. Incoming IM text, friend acceptance,
 * finished audio downloads and system notices are all handled in onDataChanged on the main thread.
 * onDestroy removes the observers and IM listener that onCreate registers, and finish resets the
 * chatting user and the unread count.
 */
package com.welnotix.android.activity.friend

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.activity.UserZoneActivity
import com.welnotix.android.adapter.ConversationListAdapter
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.data.Conversation
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.IM
import com.welnotix.android.cloudapi.result.LocalMessageResult
import com.welnotix.android.cloudapi.result.ShieldStarLiveNoticeResult
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.abatis.AppDataManager
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.support.upyun.SyncUploadUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.IMUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.DetectSoftInputEventFrameLayout
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.AudioRecorderUtils
import com.welnotix.android.utils.EmoticonUtils
import com.welnotix.android.widget.common.IFontTextView
import com.welnotix.android.widget.friend.ConversationMenuPopWindow
import com.welnotix.android.widget.friend.FriendOptionsMenuItem
import com.welnotix.android.widget.group.GroupBottomToolbar
import com.welnotix.android.widget.group.RecordButton
import com.welnotix.android.widget.group.RecordingPopupView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

import io.rong.imlib.model.Message
import io.rong.message.TextMessage

import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Collections

import org.json.JSONObject

/**
 * Acts as the receiver for view clicks, pull-to-refresh of older history, data-change
 * notifications, message and conversation data results, option-menu choices and resend requests
 * from the adapter.
 */
@EnableDragToClose
class ConversationActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnDataChangeObserver, OnAppDataProvider, OnValueSelectListener<FriendOptionsMenuItem>, ConversationListAdapter.ResendMsgListener {

    /**
     * Path of the current recording. It is set on record start and reused by finish, too-short and
     * cancel, which upload or delete that same file.
     */
    private var mAudioPath: String? = null
    private var mAudioRecorderUtils: AudioRecorderUtils? = null
    /**
     * Chat partner id from the intent, or 0 when the extra is missing. It keys IM sends, database
     * rows, unread clearing and every menu action.
     */
    private var mFriendId: Long = 0
    private var mSendMessageContent: String? = null
    private var mFriendName: String? = null
    private var mFriendPicUrl: String? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mMsgAdapter: ConversationListAdapter? = null
    /**
     * This is the same list instance the adapter renders, so each change here is followed by
     * notifyDataSetChanged. History pages are inserted at the front and new rows are appended at
     * the end.
     */
    private val mMessageList: MutableList<LocalMessageResult> = ArrayList()
    private var mAppDataManager: AppDataManager? = null
    private var mUserId: Long = 0
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Wall-clock start of the current recording, used to compute the duration that is sent with
     * the audio.
     */
    private var mStartRecordingTime: Long = 0
    private var mBottomToolBar: GroupBottomToolbar? = null
    /**
     * -1 means no room is being shared. Any other value makes the first successful history load
     * send one share message.
     */
    private var mShareStarId: Long = -1
    private var mShareStarName: String? = null
    private var mAudienceSize = 0
    /**
     * Guards the one-time share message. onCreate recomputes it from mShareStarId.
     */
    private var mAlreadySendShareMessage = true
    /**
     * Decides whether doSendMessage and reSendMessage actually send over IM. When false they add a
     * local notice row instead.
     */
    private var mIsMyFriend = false
    private var mShareRoomType = 0
    private var mRecordingPopupView: RecordingPopupView? = null
    private var mConversationMenuPopWindow: ConversationMenuPopWindow? = null
    /**
     * Passed to the options menu and stored as the type of a newly created conversation.
     */
    private var mRoleType = 0
    /**
     * Copied into a newly created conversation summary in doSendMessage.
     */
    private var mCoinSpend = 0L
    /**
     * Always -1; it is read only through getmTrackId.
     */
    private val mTrackId: Long = -1L

    /**
     * Handles the toolbar's send action. Empty input gets a toast. Otherwise the text is filtered
     * by VIP level and sent to the friend.
     */
    private val mSendInputListener = object : GroupBottomToolbar.OnSendInputListener {
        override fun onSendInput(input: String?) {
            if (StringUtils.isEmpty(input)) {
                PromptUtils.showToast("发送信息不能为空")
            } else {
                val content = EmoticonUtils.filterByVipLevel(input)
                // If filtering removes everything, nothing is sent and the input keeps its text.
                if (!StringUtils.isEmpty(content)) {
                    requestSendMessage(content, mFriendId)
                    mBottomToolBar?.editText!!.setText("")
                }
            }
        }
    }

    /**
     * Drives the recording lifecycle from the record button. Start creates a new file, finish
     * uploads it, too-short and cancel delete it, and entering the cancel zone only switches the
     * hint.
     */
    private val mStateChangeListener = object : RecordButton.OnStateChangeListener {
        override fun onRecordStart() {
            mStartRecordingTime = System.currentTimeMillis()
            mRecordingPopupView?.visibility = View.VISIBLE
            mRecordingPopupView?.showMoveToCancel()

            // start recording
            mAudioPath = ShowConfig.getAudioCacheDir() + File.separator + mShareStarId + "_" + mUserId + "_" + System.currentTimeMillis() + ".aac"
            // The file name joins the shared room id, the user id and the current millis, so with
            // no shared room it begins with -1_. Each recording gets its own name.
            mAudioRecorderUtils?.startRecording(mAudioPath)
        }

        override fun onRecordFinish() {
            mRecordingPopupView?.visibility = View.INVISIBLE
            mAudioRecorderUtils?.stopRecording()
            // Seconds are the whole-second count plus one: 2500 ms gives 2 + 1 = 3, and 3000 ms
            // gives 3 + 1 = 4.
            val duration = ((System.currentTimeMillis() - mStartRecordingTime) / 1000 + 1).toInt()
            // The progress dialog stays up through upload and send. It is dismissed either by
            // doSendMessage or by a failed upload in uploadAudio.
            PromptUtils.showProgressDialog(this@ConversationActivity, R.string.sending_audio_msg)
            uploadAudio(mAudioPath, duration)
        }

        override fun onRecordTooShort() {
            mRecordingPopupView?.visibility = View.INVISIBLE
            mAudioRecorderUtils?.stopRecording()
            // The short file is removed at once, so nothing is uploaded.
            FileUtils.deleteFile(mAudioPath)
            PromptUtils.showToast(R.string.recording_duration_too_short)
        }

        override fun onRecordCancel() {
            mRecordingPopupView?.visibility = View.INVISIBLE
            mAudioRecorderUtils?.stopRecording()
            FileUtils.deleteFile(mAudioPath)
        }

        override fun onCancelZoneEntered() {
            mRecordingPopupView?.visibility = View.VISIBLE
            mRecordingPopupView?.showReleaseToCancel()
        }
    }

    /**
     * Shows a toast when the recorder reports that it has reached its maximum length.
     */
    private val mListener = ConversationActivityMaxDurationListener

    fun getmTrackId(): Long {
        return mTrackId
    }

    /**
     * Back goes through onBackPressed, so an open expression panel closes before leaving. Settings
     * creates the menu popup on first use and reuses it afterwards. It shows options for this
     * friend and role, and onValueSelected receives the chosen item. Every click is then reported
     * to analytics tracking.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvBack -> {
                onBackPressed()
            }
            R.id.tvSetting -> {
                if (null == mConversationMenuPopWindow) {
                    mConversationMenuPopWindow = ConversationMenuPopWindow(this);
                }
                mConversationMenuPopWindow?.showForFriend(v, mFriendId, mRoleType)
                mConversationMenuPopWindow?.getTextData()!!.setOnValueSelectListener(this);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)

        mUserId = UserUtils.getUserId()

        // Missing extras fall back to defaults: friend id 0, no shared room (-1), room type 0,
        // role 0 and spend 0.
        val intent = intent
        if (null != intent) {
            mFriendId = intent.getLongExtra("from_user_id", 0)
            mShareStarId = intent.getLongExtra("share_star_room_id", -1)
            mShareRoomType = intent.getIntExtra("share_box_room_id", 0)
            mShareStarName = intent.getStringExtra("shar_star_nick_name")
            mAudienceSize = intent.getIntExtra("shar_star_audience_size", 0)
            mFriendName = intent.getStringExtra("from_user_name")
            mFriendPicUrl = intent.getStringExtra("from_user_pic_url")
            mRoleType = intent.getIntExtra("from_user_role_type", 0)
            mCoinSpend = intent.getLongExtra("from_user_coin_spend_total", 0)
        }

        // Only a real shared room id leaves the share message pending for onGetMessageDataSuc.
        if (mShareStarId == -1L) {
            mAlreadySendShareMessage = true
        } else {
            mAlreadySendShareMessage = false
        }
        // The friend flag is set before syncFriendHeadWhenNeed, which looks up the picture only
        // while the flag is true.
        mIsMyFriend = true
        mAppDataManager = AppDataManager.getInstance(this)

        syncFriendHeadWhenNeed()

        // The name is parsed as HTML, so markup in it is rendered rather than shown literally.
        if (!TextUtils.isEmpty(mFriendName)) {
            (findViewById<View>(R.id.tvTitle) as TextView).text = Html.fromHtml(mFriendName)
        }

        // initViews builds the adapter over mMessageList and requests the first history page
        // before the toolbar and observers are wired.
        initViews()

        // For friend ids 100 and 101 the settings button is hidden, so the options menu can't be
        // opened.
        if (mFriendId == 100L || mFriendId == 101L) {
            (findViewById<View>(R.id.tvSetting) as IFontTextView).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.tvSetting) as IFontTextView).visibility = View.VISIBLE
        }

        // set click listener
        findViewById<View>(R.id.tvBack).setOnClickListener(this)
        findViewById<View>(R.id.tvSetting).setOnClickListener(this)

        // Marks this friend as the partner being chatted with; finish resets this to 0.
        IMUtils.setChattingUserId(mFriendId)

        InputMethodUtils.attachSoftInputDetector(this)

        //init audio
        mAudioRecorderUtils = AudioRecorderUtils(mListener)
        mRecordingPopupView = findViewById(R.id.popup_view_group_recording)
        mBottomToolBar = findViewById(R.id.layout_group_bottom_toolbar)
        mBottomToolBar?.setOnSendInputListener(mSendInputListener)
        mBottomToolBar?.setRecordButtonStateChangeListener(mStateChangeListener)
        mBottomToolBar?.visibility = View.VISIBLE

        // Observers are registered for five keys; onDestroy removes this activity with a single
        // removeObserver call.
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_GET_UNRECEIVE_MSG_LIST, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_DEL_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_ACCEPT_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, this)
        // Requests the friend list. Its completion reaches onRequestFriendListSuccess through the
        // command map.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FRIEND_LIST))
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_OPER_PANL_HIDDEN)
        // Opening the chat clears its unread state. onDataChanged repeats this for each message
        // received while the screen is open.
        ImHelper.clearUnreadStatus(mFriendId.toString())
        // Incoming IM messages reach listener, which forwards text content to onDataChanged on the
        // main thread.
        ImHelper.addListener(listener)
    }

    /**
     * Each branch turns one kind of event into a LocalMessageResult appended to the list. These
     * rows stay in memory; nothing in this method writes them to the database. Whatever the issue,
     * the list scrolls to its last row at the end.
     */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        if (IssueKey.IM_RECEIVE_MSG == issue) {
            if (o is IM.ReceiveMessage) {
                ImHelper.clearUnreadStatus(mFriendId.toString())
                val receiveMsg = o as IM.ReceiveMessage?
                val data = receiveMsg!!.data
                var fromId = data?.from!!.id
                // A row is added only for a message from this friend or one flagged anonymous. A
                // message from anyone else still clears this chat's unread state above and can
                // still trigger the notice below.
                if (data != null && fromId == mFriendId || data != null && data.isAnonymousMsgFlag) {
                    val localMessageResult = LocalMessageResult()
                    localMessageResult.message = data.message
                    localMessageResult.setUid(mUserId)
                    localMessageResult.fid = fromId
                    val fromUser = data.from
                    localMessageResult.fromName = fromUser!!.nickName
                    // Status 0 marks received rows. Sent rows use 1 and failed sends use -1.
                    localMessageResult.sendStatus = 0
                    localMessageResult.timeStamp = data.timeStamp
                    mMessageList.add(localMessageResult)
                    mMsgAdapter?.notifyDataSetChanged()
                }

                // For a non-star user whose partner isn't in the friend list, a local row tagged
                // SYS_LOCAL_GENERATE_MSG_FOR_ENTER_ROOM is appended on each received message. It
                // is filled from a newly created NotifySysMessage's data when that data is
                // present.
                if (!UserUtils.isStar()) {
                    if (!UserUtils.isFriend(mFriendId)) {
                        val notifySysMessage = IM.NotifySysMessage()
                        val data = notifySysMessage.data
                        if (data != null) {
                            val localMessageResult = LocalMessageResult()
                            localMessageResult.otherTag = SYS_LOCAL_GENERATE_MSG_FOR_ENTER_ROOM
                            localMessageResult.fid = fromId
                            localMessageResult.setUid(mUserId)
                            localMessageResult.setCover(data!!.imgUrl)
                            localMessageResult.setLinkUrl(data!!.link)
                            localMessageResult.title = data.title

                            mMessageList.add(localMessageResult)
                            mMsgAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else if (IssueKey.IM_FRIEND_ACCEPT_MSG == issue) {
            if (o is IM.FriendAcceptMessage) {
                val friendAcceptMessage = o as IM.FriendAcceptMessage?
                if (friendAcceptMessage!!.data.id == mFriendId) {
                    mIsMyFriend = true
                    val localMessageResult = LocalMessageResult()
                    localMessageResult.message = getString(com.xiaoneng.xnchatui.R.string.friend_agree_msg)
                    localMessageResult.setUid(mUserId)
                    localMessageResult.fid = friendAcceptMessage.data.id
                    localMessageResult.fromName = friendAcceptMessage.data.nickName
                    localMessageResult.sendStatus = 0
                    localMessageResult.timeStamp = friendAcceptMessage.data.timeStamp
                    mMessageList.add(localMessageResult)
                    mMsgAdapter?.notifyDataSetChanged()
                }
            }
        } else if (IssueKey.DOWNLOAD_COMPLETED == issue) {
            // The payload is read as an array of remote URL then local path. An array with fewer
            // than two items is ignored.
            val params = o as Array<Any>
            if (params.size > 1) {
                val url = params[0] as String
                val localFilePath = params[1] as String
                // Only existing .aac files are played. Any earlier player is released first, so
                // only one clip plays at a time.
                if (FileUtils.isFileExists(localFilePath) && localFilePath.endsWith(".aac")) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer!!.release()
                        mMediaPlayer = null
                    }
                    try {
                        mMediaPlayer = MediaPlayer()
                        mMediaPlayer!!.setDataSource(localFilePath)
                        mMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(player: MediaPlayer) {
                                mMsgAdapter?.setPlayingAudioUrl(null)
                                mMsgAdapter?.notifyDataSetChanged()
                            }
                        })

                        // prepare() is synchronous, so a local file is ready when start() runs.
                        // The playing URL lets the adapter mark the row until the completion
                        // listener clears it.
                        mMediaPlayer!!.prepare()
                        mMediaPlayer!!.start()
                        setAudioMessageReadStatus(url)
                        mMsgAdapter?.setPlayingAudioUrl(url)
                        mMsgAdapter?.notifyDataSetChanged()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        } else if (IssueKey.IM_NOTIFY_SYS_MSG == issue) {
            if (o is IM.NotifySysMessage) {
                val notifySysMessage = o as IM.NotifySysMessage?
                val data = notifySysMessage!!.data
                if (data != null) {
                    val localMessageResult = LocalMessageResult()
                    // Tags set the row kinds: 8 here uses setLinkUrl, 9 below uses setUrl, and 2
                    // marks a live-open notice.
                    localMessageResult.tag = 8
                    localMessageResult.sendStatus = 0
                    localMessageResult.setCover(data!!.imgUrl)
                    localMessageResult.setLinkUrl(data!!.link)
                    localMessageResult.title = data.title
                    localMessageResult.message = data.content
                    localMessageResult.timeStamp = data.timeStamp

                    mMessageList.add(localMessageResult)
                    mMsgAdapter?.notifyDataSetChanged()
                }
            }
        } else if (IssueKey.IM_NOTIFY_SYS_OPERATION == issue) {
            if (o is IM.NotifySysMessage) {
                val notifySysMessage = o as IM.NotifySysMessage?
                val data = notifySysMessage!!.data
                if (data != null) {
                    val localMessageResult = LocalMessageResult()
                    localMessageResult.tag = 9
                    localMessageResult.sendStatus = 0
                    localMessageResult.setCover(data!!.imgUrl)
                    localMessageResult.setUrl(data!!.link)
                    localMessageResult.title = data.title
                    localMessageResult.message = data.content
                    localMessageResult.timeStamp = data.timeStamp

                    mMessageList.add(localMessageResult)
                    mMsgAdapter?.notifyDataSetChanged()
                }
            }
        } else if (IssueKey.IM_SYS_LIVE_OPEN_MSG == issue) {
            if (o is IM.SysLiveOpenMessage) {
                val notifySysMessage = o as IM.SysLiveOpenMessage?
                val data = notifySysMessage!!.data
                if (data != null) {
                    val localMessageResult = LocalMessageResult()
                    // The type is set to the star role value, and the sender name comes from the
                    // star object rather than from a From.
                    localMessageResult.type = UserRole.STAR.getValue()
                    localMessageResult.tag = 2
                    localMessageResult.sendStatus = 0
                    localMessageResult.setCover(data!!.cover)
                    val fromUser = data.star
                    localMessageResult.fromName = fromUser!!.nickName
                    localMessageResult.title = data.title
                    localMessageResult.timeStamp = data.timeStamp

                    mMessageList.add(localMessageResult)
                    mMsgAdapter?.notifyDataSetChanged()
                }
            }
        }
        scrollListViewToBottom(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observers and the IM listener are removed here, so no further events reach this
        // activity after destruction.
        DataChangeNotification.getInstance().removeObserver(this)

        if (mMediaPlayer != null) {
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
        ImHelper.removeListener(listener)
        // The next opening of this chat reads its history from the newest page again.
        ImHelper.releaseConversation()
    }

    /**
     * A failed history load only stops the refresh spinner and leaves the list unchanged.
     */
    override fun onGetMessageDataFailed() {
        mUltimateRecyclerView?.setRefreshing(false)
    }

    /**
     * Handles one page of older history. The page is reversed in place and inserted at index 0,
     * ahead of everything shown, and the view jumps to the page's last row: a page of 10 puts it
     * at index 9. After the first successful load a pending share message is sent once. A page
     * shorter than LOAD_MESSAGE_COUNT (10), such as 7 rows, or a null page turns pull-to-refresh
     * off.
     */
    override fun onGetMessageDataSuc(arraList: List<*>?) {
        if (null != arraList && arraList.size > 0) {
            Collections.reverse(arraList)
            mMessageList.addAll(0, arraList as MutableList<LocalMessageResult>)
            mUltimateRecyclerView?.scrollToPosition(arraList.size - 1)
        }
        mMsgAdapter?.notifyDataSetChanged()
        if (!mAlreadySendShareMessage) {
            sendShareMessage()
            mAlreadySendShareMessage = true
        }
        if (arraList == null || arraList.size < LOAD_MESSAGE_COUNT) {
            mUltimateRecyclerView?.setEnableRefresh(false)
        }
    }

    /**
     * Maps the friend-list completion command to onRequestFriendListSuccess by its name as a
     * string, so renaming that method breaks the link.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess")
    }

    /**
     * Uses presses on the detect layout to dismiss input. With the soft keyboard up, a press above
     * the bottom 44 dp hides the keyboard. Otherwise, a press at or above the toolbar closes an
     * open expression panel.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // This 44 dp band above the layout's bottom is exempt while typing, so presses near the
        // toolbar keep the keyboard open.
        val touchOffset = DisplayUtils.dpToPx(44)
        val detectLayout = findViewById<DetectSoftInputEventFrameLayout>(com.xiaoneng.xnchatui.R.id.layout_detect_input)
        detectLayout?.setDetectEnabled(false)
        detectLayout?.setOnDispatchTouchEventListener(object : DetectSoftInputEventFrameLayout.OnDispatchTouchEventListener{
            override fun dispatchTouchEvent(event: MotionEvent?) {
                if (event!!.getAction() == MotionEvent.ACTION_DOWN) {
                    val y = event.getY()
                    if (InputMethodUtils.isSoftInputShown()) {
                        if (y < detectLayout.getBottom() - touchOffset) {
                            InputMethodUtils.hideSoftInputForActivity(this@ConversationActivity)
                        }
                    } else {
                        val location = IntArray(2)
                        mBottomToolBar?.getLocationOnScreen(location)
                        // top compares the press with the toolbar's screen top plus the status bar
                        // height. For example, y 500, toolbar top 1200 and status bar 60 give 500
                        // - 1200 + 60 = -640, which is at most 0, so an open panel closes.
                        val top = y - location[1] + DisplayUtils.getStatusBarHeight()
                        if (top <= 0 && mBottomToolBar?.isExpressionPanelVisible()!!) {
                            mBottomToolBar?.toggleExpressionPanel()
                        }
                    }
                }
            }
        })
    }

    override fun onRefresh() {
        // A pull is ignored while a refresh or load-more is already running, so history requests
        // don't overlap.
        if (!mUltimateRecyclerView!!.isRefreshing() && !mUltimateRecyclerView!!.isLoadingMore()) {
            mUltimateRecyclerView!!.setRefreshing(true)
            getListMessage()
        }
    }

    /**
     * Called by name through the command map. A successful result sets mIsMyFriend true, and any
     * other result leaves it as it was.
     */
    fun onRequestFriendListSuccess(result: CommonResult<*, *>) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            mIsMyFriend = true
        }
    }

    /**
     * Resend requests from the adapter go to reSendMessage, which updates the existing row rather
     * than adding a new one.
     */
    override fun sendMsg(localMessageResult: LocalMessageResult) {
        reSendMessage(localMessageResult)
    }

    /**
     * Performs the option picked in the friend menu, and a null item does nothing. Clearing
     * history, removing the friend and blacklisting each ask for confirmation first.
     */
    override fun onValueSelected(dialog: Dialog?, popupWindow: PopupWindow?, position: Int, show: String?, message: String?, value: Long, o: FriendOptionsMenuItem?) {
        if (o != null) {
            when (o) {
                FriendOptionsMenuItem.ENTRY_ZONE -> {
                    val intent1 = Intent(this, UserZoneActivity::class.java)
                    intent1.putExtra("from_user_name", mFriendName)
                    intent1.putExtra("from_user_id", mFriendId)
                    intent1.putExtra("from_user_pic_url", mFriendPicUrl)
                    startActivity(intent1)
                }
                FriendOptionsMenuItem.FAV_STAR -> CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR, this, mFriendId, mFriendName, "", "", 0, 0, false, Finance()))
                FriendOptionsMenuItem.SHIELD_STAR_LIVE_MESSAGE -> switchShieldStarLiveNotice(false)
                FriendOptionsMenuItem.OPEN_STAR_LIVE_MESSAGE -> switchShieldStarLiveNotice(true)
                // Confirming deletes the stored messages and the conversation's latest-message
                // preview, then empties the list in memory.
                FriendOptionsMenuItem.CLEAR_MESSAGE -> {
                    val standardDialog = StandardDialog(this)
                    standardDialog.setContentText(resources.getString(R.string.confirm_to_delete_all_history_record, mFriendName))
                    standardDialog.setPositiveButtonClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(v: View) {
                            mAppDataManager?.deleteMessageByUserId(mUserId, mFriendId)
                            mAppDataManager?.clearConversationLatestMessage(mUserId, mFriendId)
                            mMessageList.clear()
                            mUltimateRecyclerView?.refreshList()
                            PromptUtils.showToast(R.string.delete_history_record_suc)
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
                    standardDialog.show()
                }
                // Sending a friend request leaves mIsMyFriend alone. It changes when an acceptance
                // arrives in onDataChanged or when a friend-list request succeeds.
                FriendOptionsMenuItem.ADD_FRIENDSHIP -> CommandCenter.getInstance().execute(Command(CommandID.ADD_FRIEND, mFriendId, ""))
                FriendOptionsMenuItem.REMOVE_FRIENDSHIP -> {
                    val standardDialog1 = StandardDialog(this)
                    standardDialog1.setContentText(resources.getString(R.string.confirm_to_relive_friendship_hint, mFriendName))
                    standardDialog1.setPositiveButtonClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(v: View) {
                            doRemoveFriendShip()
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
                    standardDialog1.show()
                }
                FriendOptionsMenuItem.ADD_TO_BLACK_LIST -> {
                    val dialog1 = BaseDialog(this, R.layout.dialog_add_black_list)
                    dialog1.show()
                    dialog1.findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(v: View) {
                            dialog1.dismiss()
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
                    dialog1.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(v: View) {
                            // Without an access token the confirm button only records the click,
                            // and the dialog stays open.
                            if (UserUtils.hasAccessToken()) {
                                FriendAPI.addBlacklist(UserUtils.getTokenKey(), mFriendId)
                                        .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                                            override fun onRequestSuccess(dataResult: BaseResult?) {
                                                // On success the friend leaves the cached list, the
                                                // stored conversation is deleted off the main
                                                // thread, the dialog closes and the screen finishes.
                                                UserUtils.removeFriend(mFriendId)
                                                PromptUtils.showToast(getString(R.string.add_friend_to_black_list_success, mFriendName))
                                                Manager.getInstance().executeOnCalculation(Runnable { AppDataManager.getInstance(v.context).deleteConversation(UserUtils.getUserId(), mFriendId) })
                                                dialog1.dismiss()
                                                finish()
                                            }

                                            // On failure the dialog stays open, so the user can
                                            // retry or cancel.
                                            override fun onRequestFailure(dataResult: BaseResult?) {
                                                PromptUtils.showToast(R.string.add_friend_to_black_list_fail)
                                            }
                                        })
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
                }
                else -> {
                }
            }
        }
    }

    override fun onGetConversationListSuccess(conversationList: List<Conversation>) {

    }

    override fun onGetConversationListFailed() {

    }

    override fun onClearStrangersConversationSuccess() {

    }

    /**
     * Removes the friend on the server when a token exists. On success it updates the cached list,
     * notifies IM_FRIEND_DEL_MSG with the friend id and closes the screen. Without a token nothing
     * happens.
     */
    private fun doRemoveFriendShip() {
        if (UserUtils.hasAccessToken()) {
            FriendAPI.deleteFriend(UserUtils.getTokenKey(), mFriendId)
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                        override fun onRequestSuccess(dataResult: BaseResult?) {
                            UserUtils.removeFriend(mFriendId)
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_FRIEND_DEL_MSG, mFriendId)
                            PromptUtils.showToast(R.string.success_to_relive_friendship)
                            finish()
                        }

                        override fun onRequestFailure(dataResult: BaseResult?) {
                            PromptUtils.showToast(R.string.fail_to_relive_friendship)
                        }
                    })
        }
    }

    /**
     * Builds the outgoing row and decides its fate. With network the status is 1, and a friend
     * also gets the text over IM. Without network the status is -1 and a toast shows. A sent
     * message to a non-friend produces only a local notice, with no row for the message itself and
     * no database write. Otherwise the row gets an id, is appended and stored, and the
     * conversation summary is created or updated.
     */
    private fun doSendMessage(content: String?, toId: Long, timeStamp: Long) {
        val localMessageResult = LocalMessageResult()
        localMessageResult.message = content
        localMessageResult.setUid(mUserId)
        localMessageResult.fid = mFriendId
        // for an audio file the second argument carries its duration in seconds
        val path = FileUtils.getExtension(content)
        if (!StringUtils.isEmpty(path)) {
            if (path!!.contains("aac")) {
                // For example, a URL whose extension contains aac, sent with toId 3, stores
                // seconds = 3.
                localMessageResult.seconds = toId.toInt()
            }
        }
        localMessageResult.timeStamp = timeStamp
        if (EnvironmentUtils.Network.isAvailable()) {
            val sendMessageContent = content
            // The IM text is sent only to a friend. What is sent is the content parameter.
            if (mIsMyFriend && sendMessageContent != null) {
                ImHelper.sendTextMessage(mFriendId.toString(), sendMessageContent)
            }
            localMessageResult.sendStatus = 1
        } else {
            localMessageResult.sendStatus = -1
            PromptUtils.showToast(R.string.fail_to_send_message)
        }
        if (!mIsMyFriend && localMessageResult.sendStatus == 1) {
            val notFriendNotice = LocalMessageResult()
            notFriendNotice.message = getString(com.xiaoneng.xnchatui.R.string.friend_del_msg)
            notFriendNotice.setUid(UserUtils.getUserId())
            notFriendNotice.fid = mFriendId
            notFriendNotice.sendStatus = 1
            // The notice is timed one millisecond after the send time.
            notFriendNotice.timeStamp = timeStamp + 1
            mMessageList.add(notFriendNotice)
            mMsgAdapter?.notifyDataSetChanged()
            scrollListViewToBottom(false)
        } else {
            // The id comes from queryMessageId before the row is stored. A failed send (status -1)
            // is stored too, so the adapter can offer it for resend.
            val rowId = mAppDataManager?.queryMessageId(localMessageResult)
            localMessageResult.id = rowId!!
            mMessageList.add(localMessageResult)
            mMsgAdapter?.notifyDataSetChanged()
            scrollListViewToBottom(true)
            mAppDataManager?.insertMessageInTb(localMessageResult)

            // mark conversation latest message
            val conversaton = AppDataManager.getInstance(BaseApplication.getApplication()).queryConversation(UserUtils.getUserId(), mFriendId)
            // A first message creates the conversation summary with an unread count of 0. Later
            // messages only replace its content and time.
            if (null == conversaton) {
                val conversation = Conversation()
                conversation.cid = mFriendId
                conversation.setUid(UserUtils.getUserId())
                conversation.fid = mFriendId
                conversation.tag = 1
                conversation.type = mRoleType
                conversation.fromName = mFriendName
                conversation.message = content
                conversation.pic = mFriendPicUrl
                conversation.timeStamp = timeStamp
                conversation.unReadCount = 0
                conversation.spendCoin = mCoinSpend
                AppDataManager.getInstance(BaseApplication.getApplication()).insertConversation(conversation)
            } else {
                AppDataManager.getInstance(BaseApplication.getApplication()).updateConversationContent(UserUtils.getUserId(), mFriendId, content, timeStamp)
            }
        }
        // Dismisses the progress dialog opened for audio uploads, whichever branch was taken
        // above.
        PromptUtils.dismissProgressDialog()
    }

    override fun onBackPressed() {
        // An open expression panel is closed first, so a second back press is needed to leave the
        // screen.
        if (mBottomToolBar!!.isExpressionPanelVisible()!!) {
            mBottomToolBar?.toggleExpressionPanel()
        } else {
            super.onBackPressed()
        }
    }

    private fun getListMessage() {
        // Requests history for this friend, always with -1, and passes this activity as the
        // receiver of the result.
        ImHelper.getHistoryMessages2(mFriendId.toString(), -1, this)
    }

    /**
     * Builds the share text from the cached "share" property. For room type 0, the
     * live_room_share.mm_friend content is a format string filled with the star name, the audience
     * size and the room link. Any other room type, missing or empty data, or any exception in the
     * try returns null, and sendShareMessage then falls back to resource strings. A missing nested
     * object is one such case, since it throws inside the try.
     */
    private fun getMessage(): String? {
        val `object` = Cache.getProperties()
        if (null != `object`) {
            val shareResult = `object`["share"]
            if (!StringUtils.isEmpty(shareResult)) {
                try {
                    val jsonObject = JSONObject(shareResult)
                    if (mShareRoomType == 0) {
                        val starBean = jsonObject.optJSONObject("live_room_share").optJSONObject("mm_friend")
                        val content = starBean.optString("content")
                        if (!TextUtils.isEmpty(content)) {
                            return String.format(content, mShareStarName, mAudienceSize, "http://www.live.example/" + mShareStarId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    /**
     * Converts an incoming IM message into the in-app event. Senders not in the cached friend list
     * get a From with their id but no name or pic. Non-text content is not shown here: it adds no row.
     */
    var listener: OnImReceiveMessageListener = object : OnImReceiveMessageListener{
        override fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
            if (message.getContent() !is TextMessage) return false
            val receiverMsg = IM.ReceiveMessage()
            val data = IM.ReceiveMessage.Data()
            val fromId = message.getSenderUserId()
            // The sender id string is parsed as a Long, and a non-numeric id throws here.
            val longId = fromId.toLong()
            val fromUser = UserUtils.getFriendUser(longId)

            val from = From()
            from.setId(longId)
            if (null != fromUser) {
                from.setNickName(fromUser.getNickName())
                from.setPic(fromUser.getPic())
            }

            data.setFrom(from)

            if (message.getContent() is TextMessage) {
                val textMessage = message.getContent() as TextMessage?
                data.setMessage(textMessage!!.content)
            }

            val ts = message.getReceivedTime()
            data.timeStamp = ts
            receiverMsg.setData(data)
            // The event is handled on the main thread because onDataChanged changes the list and
            // the adapter, and Android views may only be touched from the UI thread.
            Manager.getInstance().postToMainThread(Runnable {
                onDataChanged(IssueKey.IM_RECEIVE_MSG, receiverMsg)
            })


            return false
        }
    }
    /**
     * The adapter wraps mMessageList directly, so list changes appear after notifyDataSetChanged.
     * The single-column grid manager lays the rows out as a list. Refresh is enabled for loading
     * older pages, and the first page is requested here.
     */
    private fun initViews() {
        mMsgAdapter = ConversationListAdapter(this, mMessageList, this)
        mMsgAdapter!!.setFriendInfo(mFriendId, mFriendName, mFriendPicUrl)
        mUltimateRecyclerView = findViewById(R.id.recycler_view)
        mUltimateRecyclerView!!.setHasFixedSize(false)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(Color.parseColor("#FFF5F5F5"))
        mUltimateRecyclerView!!.setLayoutManager(BasicGridLayoutManager(this, 1, mMsgAdapter))
        mUltimateRecyclerView!!.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        mUltimateRecyclerView!!.setLoadMoreView(View.inflate(this, R.layout.layout_refresh_footer, null))
        mUltimateRecyclerView!!.setAdapter(mMsgAdapter)
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)

        mUltimateRecyclerView!!.enableRefresh()
        getListMessage()
    }

    /**
     * The status becomes 1 (sent) whenever the network is available, even if nothing is sent over
     * IM (not a friend). The row is updated by its id.
     */
    private fun reSendMessage(localMessageResult: LocalMessageResult) {
        if (EnvironmentUtils.Network.isAvailable()) {
            if (mIsMyFriend) {
                ImHelper.sendTextMessage(mFriendId.toString(), localMessageResult.message)
            }
            localMessageResult.sendStatus = 1
            mAppDataManager?.updateMessageStatusById(localMessageResult)
            mMsgAdapter?.notifyDataSetChanged()

            // The notice row stays in memory only, unlike the resent row, which is updated in the
            // database.
            if (!mIsMyFriend) {
                val notFriendNotice = LocalMessageResult()
                notFriendNotice.message = getString(com.xiaoneng.xnchatui.R.string.friend_del_msg)
                notFriendNotice.setUid(UserUtils.getUserId())
                notFriendNotice.fid = mFriendId
                notFriendNotice.timeStamp = localMessageResult.timeStamp + 1
                mMessageList.add(notFriendNotice)
                mMsgAdapter?.notifyDataSetChanged()
            }
        } else {
            // Offline, the row keeps its previous status and nothing is written.
            PromptUtils.showToast(R.string.fail_to_send_message)
        }
    }


    /**
     * Settles the timestamp before doSendMessage. With no known server offset it asks the server.
     * On success it stores offset = local millis − server seconds × 1000 (local 10,500 and hex "A"
     * = 10 s give 500) and sends with server time. On failure it sends at the latest stored
     * message time + 1, or at server time when none is stored. toId is the friend id for text and
     * the duration for audio.
     */
    @Synchronized
    private fun requestSendMessage(content: String, toId: Long) {
        mSendMessageContent = content
        if (ShowConfig.getServerTimeOffset() == 0L) {
            PublicAPI.getTimeStamp().execute(object : RequestCallback<TimeStampResult> {
                override fun onRequestSuccess(timeStampResult: TimeStampResult?) {
                    val ts = System.currentTimeMillis()
                    val timeStamp = timeStampResult!!.hexTimeStamp.toLong(16)
                    ShowConfig.setServerTimeOffset(ts - timeStamp * 1000)
                    doSendMessage(content, toId, ShowConfig.getServerTime())
                }

                override fun onRequestFailure(timeStampResult: TimeStampResult?) {
                    var latestTs = AppDataManager.getInstance(this@ConversationActivity).queryLatestMessageTime(mUserId, mFriendId)
                    // On this failure path empty content is dropped, so nothing is sent or stored.
                    if (!StringUtils.isEmpty(content)) {
                        if (latestTs <= 0) {
                            latestTs = ShowConfig.getServerTime()
                        }
                        // This uses the captured arguments of this requestSendMessage call.
                        doSendMessage(content, toId, latestTs + 1)
                    }
                }
            })
        } else {
            doSendMessage(content, toId, ShowConfig.getServerTime())
        }
    }

    /**
     * Only true scrolls, to the last row; false leaves the position unchanged.
     */
    private fun scrollListViewToBottom(forceToBottom: Boolean) {
        if (forceToBottom) {
            mUltimateRecyclerView?.scrollToPosition(mMessageList.size - 1)
        }
    }

    /**
     * Filters by VIP level like the toolbar listener, but empty input gives no toast here.
     */
    @Synchronized
    private fun sendMessage(msg: String) {
        val textMsg = EmoticonUtils.filterByVipLevel(msg)
        if (!StringUtils.isEmpty(textMsg)) {
            requestSendMessage(textMsg, mFriendId)
            mBottomToolBar?.editText!!.setText("")
        }
    }

    /**
     * Sends the share text once per opening. It uses the cached template from getMessage when that
     * is present. Otherwise it uses the star or box resource string chosen by room type, followed
     * by a newline and the room link built from mShareStarId.
     */
    private fun sendShareMessage() {
        val msgFromProperty = getMessage()
        if (TextUtils.isEmpty(msgFromProperty)) {
            var shareTipContent = ""
            if (mShareRoomType == 0) {
                shareTipContent = resources.getString(R.string.meme_friends_share_star_content_text, mShareStarName)
            } else {
                shareTipContent = resources.getString(R.string.meme_friends_share_box_content_text, mShareStarName)
            }
            val urlBuilder = StringBuilder(shareTipContent)
            urlBuilder.append("\n").append("http://www.live.example/").append(mShareStarId)
            requestSendMessage(urlBuilder.toString(), mFriendId)
        } else {
            val urlBuilder = StringBuilder(msgFromProperty)
            requestSendMessage(urlBuilder.toString(), mFriendId)
        }
    }

    private fun setAudioMessageReadStatus(url: String) {
        for (localMessageResult in mMessageList) {
            if (localMessageResult.message.endsWith("aac")) {
                if (localMessageResult.message == url) {
                    break
                }
            }
        }
    }

    /**
     * Turns the star's live notices on (true) or off (false) on the server. A non-null success
     * result adds a stored local confirmation row, timed with the local clock rather than server
     * time. Failures are silent.
     */
    private fun switchShieldStarLiveNotice(ifOpen: Boolean) {
        UserSystemAPI.setNotice(UserUtils.getTokenKey(), mFriendId, ifOpen).execute(UserUtils.getTokenKey(), object : RequestCallback<ShieldStarLiveNoticeResult> {
            override fun onRequestSuccess(shieldResult: ShieldStarLiveNoticeResult?) {
                if (shieldResult != null) {
                    val localMessageResult = LocalMessageResult()
                    localMessageResult.message = if (ifOpen) getString(R.string.already_open_star_open_live_notice) else getString(R.string.already_shield_star_open_live_notice)
                    localMessageResult.setUid(mUserId)
                    localMessageResult.fid = mFriendId
                    localMessageResult.setSendStatus(1)
                    localMessageResult.timeStamp = System.currentTimeMillis()
                    mMessageList.add(localMessageResult)
                    mMsgAdapter?.notifyDataSetChanged()
                    scrollListViewToBottom(false)
                    AppDataManager.getInstance(BaseApplication.getApplication()).insertMessageInTb(localMessageResult)
                }
            }

            override fun onRequestFailure(shieldResult: ShieldStarLiveNoticeResult?) {}
        })
    }

    /**
     * Fills an empty picture URL from the cached friend list by matching the id. An absent list or
     * no match leaves it empty.
     */
    private fun syncFriendHeadWhenNeed() {
        //user fail to get friend's head pic url, sync
        if (mIsMyFriend && StringUtils.isEmpty(mFriendPicUrl)) {
            val friendList = Cache.getFriendList()
            if (friendList != null) {
                val friendListData = friendList!!.getData()
                val friends = friendListData.getUsersList()
                if (friends.size > 0) {
                    for (friend in friends) {
                        if (friend.id == mFriendId) {
                            mFriendPicUrl = friend.pic
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the file with AsyncTask on a background thread and handles the resulting URL on the
     * main thread. An empty URL dismisses the progress dialog and shows a failure toast. Otherwise
     * the duration travels as requestSendMessage's second argument.
     */
    private fun uploadAudio(audioPath: String?, seconds: Int) {
        object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg params: Void): String {
                return SyncUploadUtils.uploadFile(UserUtils.getTokenKey(), audioPath)
            }

            override fun onPostExecute(audioUrl: String) {
                if (StringUtils.isEmpty(audioUrl)) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(R.string.recorder_file_upload_failure)
                } else {
                    requestSendMessage(audioUrl, seconds.toLong())
                }
            }
        }.execute()
    }

    /**
     * Resets the chatting user to 0 and clears this conversation's unread count before closing,
     * whichever path calls finish.
     */
    override fun finish() {
        IMUtils.setChattingUserId(0)
        AppDataManager.getInstance(this).clearConversationUnreadCount(mUserId, mFriendId)
        super.finish()
    }

    /**
     * LOAD_MESSAGE_COUNT is the page length below which onGetMessageDataSuc turns off
     * pull-to-refresh. SYS_LOCAL_GENERATE_MSG_FOR_ENTER_ROOM tags the local notice row added in
     * onDataChanged.
     */
    companion object {
        private const val MAX_MSG_TXT_LENGTH = 50
        private const val LOAD_MESSAGE_COUNT = 10
        private const val DELAY_TIME_VALUE = 250
        const val SYS_LOCAL_GENERATE_MSG_FOR_ENTER_ROOM = 258
    }

}
