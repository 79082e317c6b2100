/*
 * Lets the user view, create, replace and delete three kinds of greeting (text, image and audio),
 * each loaded from the server and held in its own PPGreetFile field. getGreetData fetches the list
 * and sorts the items by greet_type into those fields, and the three set*View methods redraw each
 * section from them. Text comes from an edit box, images come back from ImageSelectorActivity
 * through onActivityResult, and audio comes from a press-and-hold MediaRecorder session. An
 * uploaded file yields a URL, and addorUpdateGreet sends it as an update when the matching field
 * already has an id, or as a new greeting otherwise. Every successful add, update or delete calls
 * getGreetData again, so the screen follows the server state. Recording state (isRecording,
 * startTime, mTempAudioPath, mUpDirection) is shared by the touch handler, the timeout handler and
 * the length check, and stopRec always runs before checkAudioTimeLength.
 */
package com.elvedor.android.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.media.AudioManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.GlideApp
import com.welnotix.android.activity.ImageSelectorActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.bean.PPGreetData
import com.elvedor.android.bean.PPGreetFile
import com.elvedor.android.bean.PPGreetRequest
import com.elvedor.android.bean.PPGreetResult
import com.elvedor.android.dialog.PPSayHelloDialog
import com.elvedor.android.dialog.PPTipDialog
import com.zallevan.android.R

import io.rong.imkit.manager.AudioPlayManager
import io.rong.imkit.manager.IAudioPlayListener
import io.rong.imkit.utilities.PermissionCheckUtil
import io.rong.imlib.IMLibExtensionModuleManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.common.SavePathUtils
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.HardwareResource
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.MediaMessageContent

import java.io.File
import java.util.ArrayList

/**
 * Screen holding the user's text, image and voice greetings, with the recording, upload and server
 * calls for each of them.
 */
class MySayHelloActivity : LocalActivity() {

    /**
     * Distance in pixels the finger must slide up from the press point to switch a recording into
     * cancel mode. initViews sets it to 70 times the display density, for example 140 px at
     * density 2.
     */
    private var mOffsetLimit = 0f
    /**
     * True from startRect until stopRec. ACTION_UP returns early while it is false, so a press
     * that never started a recorder does nothing on release.
     */
    var isRecording = false
    /**
     * Y coordinate of the ACTION_DOWN that started the recording; every ACTION_MOVE is measured
     * against it.
     */
    private var mLastTouchY = 0f

    //暂时记录录制的声音文件路径
    var mTempAudioPath: Uri? = null
    /**
     * elapsedRealtime value taken when recording starts; checkAudioTimeLength subtracts it from
     * the current time to get the duration.
     */
    var startTime: Long = 0
    /**
     * Recorder for the current press, or null when nothing is recording; stopRec stops it,
     * releases it and clears it.
     */
    var mMediaRecorder: MediaRecorder? = null
    /**
     * Recording limit of 60,000 ms. startRect posts WHAT_STOP_RECORD with this delay, so MYHandler
     * ends any recording still held after one minute.
     */
    val MAX_AUDIO_TIME = 1 * 60 * 1000L
    private var mUpDirection = false // 手指是否向上滑动
    /**
     * Server copy of the text greeting, or null before the first fetch and after a delete. Its id
     * decides whether addorUpdateGreet updates an existing greeting or adds a new one, and the
     * image and audio fields below play the same role for their types.
     */
    private var originTextFile: PPGreetFile? = null
    private var originImgFile: PPGreetFile? = null
    private var originAudioFile: PPGreetFile? = null
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * thread's looper and the timeout runs on the UI thread.
     */
    private val mHandler = MYHandler()
    val WHAT_STOP_RECORD = 100
    /**
     * Request code that lets onActivityResult recognise the result of ImageSelectorActivity.
     */
    private val CHOOSE_PHOTO = 1000001
    /**
     * Paths returned by the image selector; only the first one is used.
     */
    private var mResults: ArrayList<String>? = null
    /**
     * Tag set on the fetch, add and update requests; onDestroy passes the same tag to
     * RetrofitManager.unregister.
     */
    private val TAG = "MySayHelloActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_say_hello
    }

    override fun initViews() {
        // Loads the voice animation and moves it to its last frame, so the idle icon shows the
        // final frame; dismissVoiceAnim restores this same state after playback.
        findViewById<LottieAnimationView>(R.id.img_anim)?.apply {
            setAnimation("right_voice.json")
            this.setProgress(1.0f)
        }
        // The fetch is asynchronous, so the sections keep their layout defaults until the callback
        // redraws them.
        getGreetData()
        //设置根据密度变化的靠背距离上限
        val activity: Activity? = FeedbackAPI.activity
        val resources = activity?.resources
        val displayMetrics: DisplayMetrics? = resources?.displayMetrics
        // Falls back to density 2 when the FeedbackAPI activity, its resources or its metrics are
        // null.
        val density = if(activity == null || resources == null || displayMetrics == null) 2f else {
            displayMetrics.density
        }
        val px = 70f * density
        mOffsetLimit = px

        ImmersionBar.with(this).statusBarColor(R.color.white).navigationBarColor(R.color.white).init()

        // This only shows the record panel; recording itself starts when tev_record is pressed.
        findViewById<TextView>(R.id.tev_upload_voice)?.setOnClickListener {
            initAudioRecordView()
        }

        // Returning false leaves the event to the Button's own touch handling. As a clickable view
        // it keeps receiving the MOVE and UP events that follow, and this listener sees each of
        // them first.
        findViewById<Button>(R.id.tev_record)?.setOnTouchListener { v, event ->
            onVoiceInputTouch(event)
            return@setOnTouchListener false
        }

        // Shows the text input overlay and makes the edit box focusable and focused before the
        // keyboard is requested, so the keyboard attaches to that box.
        findViewById<TextView>(R.id.tev_upload_text)?.setOnClickListener {
            findViewById<View>(R.id.input_text)?.visibility = View.VISIBLE
            findViewById<EditText>(R.id.edit_say_hello).apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
            InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.edit_say_hello))
        }

        // Tapping the overlay throws the draft away: it clears the text, hides the keyboard and
        // hides the overlay.
        findViewById<View>(R.id.input_text)?.setOnClickListener {
            findViewById<EditText>(R.id.edit_say_hello)?.setText("")
            InputMethodUtils.hideSoftInputForActivity(this)
            findViewById<View>(R.id.input_text)?.visibility = View.GONE
        }

        // Empty text is rejected with a toast. Otherwise the overlay hides and a dialog previews
        // the text. Cancel shows the overlay again with the draft still in it, and confirm sends a
        // TEXT request through addorUpdateGreet.
        findViewById<TextView>(R.id.tev_confirm_text)?.setOnClickListener {
            val string = findViewById<EditText>(R.id.edit_say_hello).text.toString()
            if (TextUtils.isEmpty(string)) {
                PromptUtils.showToast("文字招呼不能为空")
            } else {
                findViewById<View>(R.id.input_text)?.visibility = View.GONE
                val dialog = PPSayHelloDialog(
                        this,
                        "是否使用这段文案作为文字招呼",
                        string,
                        null,
                        null,
                        "right_voice.json",
                        cancelBtnListener = { findViewById<View>(R.id.input_text)?.visibility = View.VISIBLE },
                        confirmBtnListener = {
                            val request = PPGreetRequest().apply {
                                content = string
                                greet_type = "TEXT"
                            }
                            addorUpdateGreet(request)
                        }
                )
                dialog.show()
            }
        }

        // Tapping the audio bubble starts playback, or stops it if something is already playing.
        findViewById<LinearLayout>(R.id.ll_audio)?.setOnClickListener {
            playAuido()
        }

        // A tap on the record panel's background closes it only while no recording is running.
        findViewById<View>(R.id.record_voice)?.setOnClickListener {
            if (!isRecording) {
                findViewById<View>(R.id.record_voice)?.visibility = View.GONE
            }
        }

        findViewById<ImageView>(R.id.img_back_other)?.setOnClickListener {
            finish()
        }

        // Opens the selector for one image with the camera hidden. The chosen path comes back in
        // onActivityResult under CHOOSE_PHOTO.
        findViewById<TextView>(R.id.tev_upload_img)?.setOnClickListener {
            val intent = Intent(this, ImageSelectorActivity::class.java)
            intent.putExtra("selector_max_image_number", 1)
            intent.putExtra("selector_min_image_size", 50 * 1000)
            intent.putExtra("selector_show_camera", false)
            intent.putExtra("selector_from", "IM")
            intent.putStringArrayListExtra("selector_initial_selected_list", null)
            startActivityForResult(intent, CHOOSE_PHOTO)
        }

        // The gallery gets its photo through the shared PPConstant.starPhotoList, which must be
        // filled before startActivity. The list holds one entry, the current image URL, and
        // page_index 0 points at it.
        findViewById<ImageView>(R.id.img_select)?.setOnClickListener {
            val intent = Intent(this, PPGalleryActivity::class.java)
            intent.putExtra("page_index", 0)
            PPConstant.starPhotoList = ArrayList<Photo>().apply {
                val photo = Photo()
                photo.url = originImgFile?.content
                add(photo)
            }
            startActivity(intent)
        }

        // Each delete button passes its current greeting and type; showDeleteTextCall decides from
        // the id whether anything can be deleted.
        findViewById<TextView>(R.id.tev_delete_text).setOnClickListener {
            showDeleteTextCall(originTextFile, "TEXT")
        }
        findViewById<TextView>(R.id.tev_delete_img).setOnClickListener {
            showDeleteTextCall(originImgFile, "IMG")
        }
        findViewById<TextView>(R.id.tev_delete_voice).setOnClickListener {
            showDeleteTextCall(originAudioFile, "AUDIO")
        }
    }

    /**
     * Fetches the user's greetings and routes each item by greet_type into one of the three
     * fields. Items of any other type are ignored, and a later item of the same type overwrites an
     * earlier one. The fields are only assigned here and never cleared, so a type missing from the
     * response keeps its old value unless deleteCall has already nulled it.
     */
    private fun getGreetData() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getGreet()
                .setClass(PPGreetResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<PPGreetResult> {
                    override fun onRequestFailure(result: PPGreetResult) {
                        // Shows the server's message, or a generic fetch-failure text when
                        // serverMsg is null.
                        PromptUtils.showToast(result.serverMsg ?: "获取招呼信息失败,请稍后重试")
                    }

                    override fun onRequestSuccess(result: PPGreetResult) {
                        val data: PPGreetData? = result.data
                        val items: MutableList<PPGreetFile>? = data?.items
                        items?.forEach {
                            when (it.greet_type) {
                                "TEXT" -> originTextFile = it
                                "AUDIO" -> originAudioFile = it
                                "IMG" -> originImgFile = it
                            }
                        }
                        // All three sections are redrawn after every successful fetch, whether or
                        // not their item changed.
                        setAudioView()
                        setTextView()
                        setImgView()
                    }
                })
    }

    /**
     * Shows either the empty placeholder or the text together with its status and delete button,
     * and switches the upload label between "立即上传" and "编辑". Null or empty content counts as no
     * greeting, even when an id exists.
     */
    private fun setTextView() {
        if (originTextFile?.content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tev_no_text)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_text_in_use)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_text)?.visibility = View.GONE
            findViewById<Space>(R.id.space_delete_text)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_delete_text)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_upload_text)?.text = "立即上传"
        } else {
            findViewById<TextView>(R.id.tev_no_text)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_text_in_use)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_text)?.visibility = View.VISIBLE
            findViewById<Space>(R.id.space_delete_text)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_delete_text)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_text)?.text = originTextFile?.content
            findViewById<TextView>(R.id.tev_upload_text)?.text = "编辑"
            // A status other than these three leaves the label showing its previous text.
            when (originTextFile?.status) {
                "USING" -> findViewById<TextView>(R.id.tev_text_in_use)?.text = "使用中"
                "AUDITING" -> findViewById<TextView>(R.id.tev_text_in_use)?.text = "审核中"
                "FORBIDDEN" -> findViewById<TextView>(R.id.tev_text_in_use)?.text = "审核未通过"
            }
        }
    }

    /**
     * Same layout switch as setTextView for the image section, and it also hides or shows the
     * preview ImageView.
     */
    private fun setImgView() {
        if (originImgFile?.content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tev_no_img)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_img_in_use)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rel_img_parent)?.visibility = View.GONE
            findViewById<Space>(R.id.space_delete_img)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_delete_img)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_upload_img)?.text = "立即上传"
            findViewById<ImageView>(R.id.img_select)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tev_no_img)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_img_in_use)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rel_img_parent)?.visibility = View.VISIBLE
            findViewById<Space>(R.id.space_delete_img)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_delete_img)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_select)?.visibility = View.VISIBLE

            // Loads the 480 thumbnail URL for the image, center-cropped into a 140 by 226 dp
            // target, with bg_photo_empty shown until it arrives.
            GlideApp.with(this).load(ImageUtils.appendThumbnail480(originImgFile?.content))
                    .placeholder(R.drawable.bg_photo_empty)
                    .centerCrop()
                    .override(DisplayUtils.dpToPx(140), DisplayUtils.dpToPx(226))
                    .into(findViewById<ImageView>(R.id.img_select))

            findViewById<TextView>(R.id.tev_upload_img)?.text = "重新上传"
            when (originImgFile?.status) {
                "USING" -> findViewById<TextView>(R.id.tev_img_in_use)?.text = "使用中"
                "AUDITING" -> findViewById<TextView>(R.id.tev_img_in_use)?.text = "审核中"
                "FORBIDDEN" -> findViewById<TextView>(R.id.tev_img_in_use)?.text = "审核未通过"
            }
        }
    }

    /**
     * Same layout switch for the voice section. The bubble shows audio_time followed by two quote
     * marks; this screen sends that value as whole seconds.
     */
    private fun setAudioView() {
        if (originAudioFile?.content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tev_no_voice)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_voice_in_use)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_audio)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_upload_voice)?.text = "立即上传"
            findViewById<Space>(R.id.space_delete_voice)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_delete_voice)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tev_no_voice)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_voice_in_use)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_audio)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_upload_voice)?.text = "重新上传"
            findViewById<TextView>(R.id.tev_audio)?.text = "${originAudioFile?.audio_time} \'\'"
            findViewById<Space>(R.id.space_delete_voice)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_delete_voice)?.visibility = View.VISIBLE
            when (originAudioFile?.status) {
                "USING" -> findViewById<TextView>(R.id.tev_voice_in_use)?.text = "使用中"
                "AUDITING" -> findViewById<TextView>(R.id.tev_voice_in_use)?.text = "审核中"
                "FORBIDDEN" -> findViewById<TextView>(R.id.tev_voice_in_use)?.text = "审核未通过"
            }
        }
    }

    /**
     * Does nothing when there is no audio URL. A tap while AudioPlayManager is playing stops
     * playback. Otherwise the URL is wrapped in an HQVoiceMessage inside a private Message and
     * handed to RongIMClient to download, and playback starts only in onSuccess from the
     * downloaded message.
     */
    private fun playAuido() {
        if (originAudioFile?.content.isNullOrEmpty()) {
            return
        }
        if (AudioPlayManager.getInstance().isPlaying) {
            AudioPlayManager.getInstance().stopPlay()

        } else {
            val content = HQVoiceMessage.obtain(Uri.parse(originAudioFile?.content), 10)
            content?.mediaUrl = Uri.parse(originAudioFile?.content)
            val message = Message().apply {
                conversationType = Conversation.ConversationType.PRIVATE
                targetId = "download"
                this.content = content
            }
            RongIMClient.getInstance().downloadMediaMessage(message, object : IRongCallback.IDownloadMediaMessageCallback {
                override fun onSuccess(msg: Message?) {
                    realPlay(msg?.content as MediaMessageContent?)
                }

                override fun onCanceled(msg: Message?) {
                }

                override fun onError(msg: Message?, errorCode: RongIMClient.ErrorCode?) {

                }

                override fun onProgress(msg: Message?, progress: Int) {

                }
            })
        }
    }

    /**
     * Plays from the downloaded message's localPath. The listener drives the Lottie icon: start
     * plays it, while stop and complete reset it.
     */
    private fun realPlay(mediaMsg: MediaMessageContent?) {
        AudioPlayManager.getInstance().startPlay(this, mediaMsg?.localPath, object : IAudioPlayListener {
            override fun onStart(uri: Uri?) {
                showVoiceAnim()
            }

            override fun onStop(uri: Uri?) {
                dismissVoiceAnim()
            }

            override fun onComplete(uri: Uri?) {
                dismissVoiceAnim()
            }

        })
    }

    /**
     * Cancelling alone would freeze the icon on whatever frame was showing; setting progress to
     * 1.0 puts back the idle frame set in initViews.
     */
    private fun dismissVoiceAnim() {
        findViewById<LottieAnimationView>(R.id.img_anim)?.apply {
            this.cancelAnimation()
            this.setProgress(1.0f)
        }
    }

    private fun showVoiceAnim() {
        findViewById<LottieAnimationView>(R.id.img_anim).playAnimation()

    }

    /**
     * Only reveals the panel; the recording starts from onVoiceInputTouch.
     */
    private fun initAudioRecordView() {
        findViewById<View>(R.id.record_voice)?.visibility = View.VISIBLE
    }

    //检测录音短文件
    private fun checkAudioTimeLength() {
        val currTime = SystemClock.elapsedRealtime()
        val length = ((currTime - startTime) / 1000).toInt()
        if (currTime - startTime < 1000) {
            PromptUtils.showToast("招呼录制时间太短")
            return
        }
        //上限60秒
        val length2 = if (length > 60) 60 else length
        // The dialog previews mTempAudioPath with the clamped length; cancel drops the path.
        // Confirm shows a non-cancelable progress dialog and uploads the file as "audio"/"greet".
        // On success it sends an AUDIO request with the returned URL and length2; on failure it
        // only dismisses the progress dialog.
        val dialog = PPSayHelloDialog(
                this,
                "是否使用这段语音作为语音招呼",
                null,
                mTempAudioPath,
                length2,
                "right_voice.json",
                cancelBtnListener = { mTempAudioPath = null },
                confirmBtnListener = {
                    PromptUtils.showProgressDialog(this, R.string.posting_data, false)
                    PPImageUploader.getInstance().uploadImage(0, mTempAudioPath?.path ?: "", "audio", "greet", object : UploadCallback {
                        override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                            val request = PPGreetRequest().apply {
                                content = url
                                greet_type = "AUDIO"
                                audio_time = length2
                            }
                            addorUpdateGreet(request)
                        }

                        override fun onUploadFailure(errorMsg: String?) {
                            PromptUtils.dismissProgressDialog()
                        }
                    })
                }
        )
        dialog.show()
    }

    /**
     * Touch state machine for press-to-record: DOWN starts, MOVE toggles cancel mode, and UP or
     * CANCEL finishes. While RECORD_AUDIO is missing, a DOWN only requests it with code 100.
     * isRecording then stays false, so the later UP returns early.
     */
    fun onVoiceInputTouch(event: MotionEvent?) {
        if (event == null) {
            return
        }
        val instance: AudioPlayManager? = AudioPlayManager.getInstance()
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (!PermissionCheckUtil.checkPermissions(this, permissions) && event.action == MotionEvent.ACTION_DOWN) {
            PermissionCheckUtil.requestPermissions(this, permissions, 100)
        } else {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Stops any greeting playback so the recording does not capture it.
                if (instance?.isPlaying == true) {
                    instance?.stopPlay()
                }
                // When the IM extension's hardware check returns true for video or for audio, it
                // shows rc_voip_occupying and returns before any recorder is created.
                if (IMLibExtensionModuleManager.getInstance().onRequestHardwareResource(HardwareResource.ResourceType.VIDEO) || IMLibExtensionModuleManager.getInstance().onRequestHardwareResource(HardwareResource.ResourceType.AUDIO)) {
                    Toast.makeText(this, R.string.rc_voip_occupying, Toast.LENGTH_SHORT).show()
                    return
                }
                findViewById<LottieAnimationView>(R.id.ll_anim)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tev_state)?.visibility = View.VISIBLE
                showAnim("record.json")
                // startRect sets isRecording and startTime; the lines after it reset cancel mode
                // and store the press Y for slide detection.
                startRect()
                mUpDirection = false
                mLastTouchY = event.y
                findViewById<Button>(R.id.tev_record).text = "松开 保存"
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // Enters cancel mode once the finger is more than mOffsetLimit above the press
                // point. For example, with a limit of 140 and a press at y 900, moving to 750 (150
                // up) switches mode. The mUpDirection check keeps the animation from restarting on
                // every move.
                if ((mLastTouchY - event.y) > mOffsetLimit && !mUpDirection) {
                    findViewById<TextView>(R.id.tev_state)?.text = "松开 即可取消"
                    showAnim("cancel_record.json")
                    mUpDirection = true
                    findViewById<Button>(R.id.tev_record).setText(R.string.rc_audio_input)
                } else if ((event.y - mLastTouchY) > -mOffsetLimit && mUpDirection) {
                    findViewById<TextView>(R.id.tev_state)?.text = "手指上滑  取消录音"
                    showAnim("record.json")
                    mUpDirection = false
                    findViewById<Button>(R.id.tev_record).setText(R.string.rc_audio_input_hover)
                }
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (!isRecording) {
                    return
                }
                stopRec()
                if (!mUpDirection) checkAudioTimeLength()
                findViewById<Button>(R.id.tev_record).text = "长按 录音"
            }
        }
    }

    /**
     * Loops the given animation on the recording overlay until stopRec cancels it.
     */
    fun showAnim(file: String) {
        findViewById<LottieAnimationView>(R.id.ll_anim)?.apply {
            setAnimation(file)
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
    }

    /**
     * Sets isRecording and startTime and posts the one-minute timeout before configuring the
     * recorder. It records mono AAC in MPEG-4 at 44.1 kHz and 16 kbps, using HE-AAC from API 28
     * (P) up. setAudioSource, setOutputFormat, setAudioEncoder, setOutputFile and prepare follow
     * the order MediaRecorder requires before start.
     */
    private fun startRect() {
        isRecording = true
        startTime = SystemClock.elapsedRealtime()
        mHandler.sendEmptyMessageDelayed(WHAT_STOP_RECORD, MAX_AUDIO_TIME)
        mMediaRecorder = MediaRecorder()
        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_NORMAL
        mMediaRecorder?.release()
        mMediaRecorder = MediaRecorder()
        mMediaRecorder?.apply {
            setAudioSamplingRate(44100)
            setAudioEncodingBitRate(16000)
            setAudioChannels(1)
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
            } else {
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }
            // The file name begins with the current time in milliseconds, so each recording goes
            // to a new file under the save path inside cacheDir.
            mTempAudioPath = Uri.fromFile(File(SavePathUtils.getSavePath(cacheDir), "${System.currentTimeMillis()}" + "temp.voice"))
            setOutputFile(mTempAudioPath?.path)
            prepare()
            start()

        }
    }

    /**
     * Removes the pending timeout first, so a manual stop is not followed by a second stop from
     * MYHandler. It also works when nothing is recording, as in onDestroy, because the recorder is
     * null then.
     */
    private fun stopRec() {
        mHandler.removeMessages(WHAT_STOP_RECORD)
        isRecording = false
        try {
            findViewById<View>(R.id.record_voice)?.visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.ll_anim)?.apply {
                cancelAnimation()
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.tev_state)?.visibility = View.GONE
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. The
            // finally block still releases and clears the recorder, and the outer catch absorbs
            // the exception.
            if (mMediaRecorder != null) {
                try {
                    mMediaRecorder!!.stop()
                } finally {
                    mMediaRecorder!!.release()
                    mMediaRecorder = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The timeout path mirrors the ACTION_UP branch: it stops, runs the length check unless in
     * cancel mode, and resets the button label. As an inner class it reads the activity's
     * recording state directly.
     */
    inner class MYHandler : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            if (WHAT_STOP_RECORD == msg.what) {
                stopRec()
                if (!mUpDirection) checkAudioTimeLength()
                findViewById<Button>(R.id.tev_record).text = "长按 录音"
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored for every request code. For CHOOSE_PHOTO only the
     * first returned path is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == CHOOSE_PHOTO) {
            mResults = data!!.getStringArrayListExtra("selector_results")
            if (mResults != null && mResults!!.isNotEmpty()) {
                showSelectImg(mResults!![0])
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads the image size before uploading, and shows the progress dialog only if one is not
     * already open. The upload goes as "img"/"say_hello", then an IMG request carries the URL and
     * the width and height, which are null when getPicSize failed.
     */
    private fun showSelectImg(path: String?) {
        if (path.isNullOrEmpty()) return
        val point = getPicSize(path)
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this, R.string.posting_data, false)

        }
        PPImageUploader.getInstance().uploadImage(0, path, "img", "say_hello", object : UploadCallback {
            override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                val request = PPGreetRequest().apply {
                    content = url
                    greet_type = "IMG"
                    width = point?.x
                    height = point?.y
                }
                addorUpdateGreet(request)
            }

            override fun onUploadFailure(errorMsg: String?) {
                PromptUtils.showToast("图片上传失败")
                PromptUtils.dismissProgressDialog()
            }
        })
    }

    /**
     * Routes by type. If the matching field already has an id, updateGreet sends only that id, the
     * content and audio_time, so width and height are not passed. Otherwise addGreet posts the
     * whole request. For example, a second image replaces the existing IMG greeting by its id,
     * while a first text greeting is added.
     */
    private fun addorUpdateGreet(request: PPGreetRequest) {
        if (request.greet_type == "TEXT" && originTextFile?.id  != null) {
            updateGreet(originTextFile?.id, request.content, request.audio_time, request.greet_type)
            return
        }
        if (request.greet_type == "AUDIO" && originAudioFile?.id  != null) {
            updateGreet(originAudioFile?.id, request.content, request.audio_time, request.greet_type)
            return
        }
        if (request.greet_type == "IMG" && originImgFile?.id  != null) {
            updateGreet(originImgFile?.id, request.content, request.audio_time, request.greet_type)
            return
        }
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .addGreet(request)
                .setClass(BaseResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<BaseResult> {
                    // TEXT shows the input overlay again so the draft can be retried. IMG and
                    // every other type dismiss the progress dialog shown before the upload, and
                    // any type that is neither TEXT nor IMG gets the voice message.
                    override fun onRequestFailure(result: BaseResult) {
                        when(request.greet_type) {
                            "TEXT" -> {
                                findViewById<View>(R.id.input_text)?.visibility = View.VISIBLE
                                PromptUtils.showToast("文字招呼设置失败")
                            }
                            "IMG" -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("图片招呼设置失败")
                            }
                            else -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("语音招呼设置失败")
                            }
                        }
                    }

                    // After the type-specific toast, refetches so the sections show the new
                    // content and status.
                    override fun onRequestSuccess(result: BaseResult) {
                        when(request.greet_type) {
                            "TEXT" -> {
                                PromptUtils.showToast("文字招呼设置成功")
                            }
                            "IMG" -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("图片招呼设置成功")
                            }
                            else -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("语音招呼设置成功")
                            }
                        }
                        getGreetData()
                    }
                })
    }

    /**
     * With inJustDecodeBounds, decodeFile reads only the header and fills outWidth and outHeight
     * without allocating pixels. A file that cannot be decoded leaves them at -1, so null comes
     * back only when decoding throws.
     */
    private fun getPicSize(path: String?): PointF? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            options.inPurgeable = true
            options.inInputShareable = true
            BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return PointF(options.outWidth.toFloat(), options.outHeight.toFloat())
    }

    /**
     * Shows the same feedback branches as an add, with update wording. greet_type only selects
     * those messages and is not sent to the server.
     */
    private fun updateGreet(id: String?, content: String?, audio_time: Int?, greet_type: String?) {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .updateGreet(id, content, audio_time)
                .setTag(TAG)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult) {
                        when(greet_type) {
                            "TEXT" -> {
                                findViewById<View>(R.id.input_text)?.visibility = View.VISIBLE
                                PromptUtils.showToast("文字招呼更新失败")
                            }
                            "IMG" -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("图片招呼更新失败")
                            }
                            else -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("语音招呼更新失败")
                            }
                        }
                    }

                    override fun onRequestSuccess(result: BaseResult) {
                        when(greet_type) {
                            "TEXT" -> {
                                PromptUtils.showToast("文字招呼更新成功")
                            }
                            "IMG" -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("图片招呼更新成功")
                            }
                            else -> {
                                PromptUtils.dismissProgressDialog()
                                PromptUtils.showToast("语音招呼更新成功")
                            }
                        }
                        getGreetData()
                    }
                })
    }

    /**
     * A null or empty id means nothing was uploaded, so a type-specific toast shows and no dialog
     * opens. Otherwise a confirmation dialog asks first, and deleteCall runs only on confirm. A
     * null or unknown type falls to the voice wording.
     */
    private fun showDeleteTextCall(item: PPGreetFile?, type: String?) {
        if (TextUtils.isEmpty(item?.id)) {
            PromptUtils.showToast(when(type) {
                "IMG" -> "您还没有上传图片招呼"
                "TEXT" -> "您还没有上传文字招呼"
                else -> "您还没有上传语音招呼"
            })
            return
        }
        PPTipDialog.DialogStepBuilder.createSteps().setContext(this)
                .setTitle(when(type) {
                    "IMG" -> "是否删除图片招呼"
                    "TEXT" -> "是否删除文字招呼"
                    else -> "是否删除语音招呼"
                })
                .setContent(when(type) {
                    "IMG" -> "删除后将没有可使用的图片招呼请重新上传"
                    "TEXT" -> "删除后将没有可使用的文字招呼请重新上传"
                    else -> "删除后将没有可使用的语音招呼请重新上传"
                })
                .setConfirmText("确定删除")
                .setConfirmListener {
                    deleteCall(item)
                }
                .build().show()
    }

    /**
     * Deletes by id. On success it clears the matching field before refetching, because
     * getGreetData never clears a type missing from the response; deleting the text also empties
     * the edit box. The branch follows item.greet_type, and any value other than IMG or TEXT
     * clears the audio field.
     */
    private fun deleteCall(item: PPGreetFile?) {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .deleteGreet(item?.id)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast("删除招呼失败")
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast(when(item?.greet_type) {
                            "IMG" -> {
                                originImgFile = null
                                "删除图片招呼成功"
                            }
                            "TEXT" -> {
                                findViewById<EditText>(R.id.edit_say_hello)?.setText("")
                                originTextFile = null
                                "删除文字招呼成功"
                            }
                            else -> {
                                originAudioFile = null
                                "删除语音招呼成功"
                            }
                        })
                        getGreetData()
                    }
                })
    }

    /**
     * Unregisters the tagged requests, stops any recording (stopRec also removes the pending
     * timeout) and stops greeting playback.
     */
    override fun onDestroy() {
        super.onDestroy()
        RetrofitManager.unregister(TAG)
        stopRec()
        AudioPlayManager.getInstance().stopPlay()
    }
}
