/*
 * Renders a personal-card chat message as a centered bubble in the RongIM conversation list.
 * newView inflates the layout and attaches a ViewHolder, and bindView fills that holder each time
 * a message is bound. Profile data comes from the message's extra JSON when it parses; otherwise
 * it comes from a network request, and the result is written back into extra. bindPersonInfo fills
 * the avatar, summary line, signature, verification badge, photo grid and voice row. playAudio
 * downloads the voice clip through the IM client and drives the Lottie animation from the playback
 * callbacks, while the holder's boundMessage ties late network results to the row currently shown.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.activity.im.adapter.PPPersonalCardPhotoAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.support.im.message.PPPersonalCardMessage
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.widget.InterceptConstraintLayout
import com.zallevan.android.R

import io.rong.imkit.manager.AudioPlayManager
import io.rong.imkit.manager.IAudioPlayListener
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.MediaMessageContent

/**
 * Registers this provider for PPPersonalCardMessage content, shown centered with no portrait and
 * no name in summaries.
 */
@ProviderTag(messageContent = PPPersonalCardMessage::class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
class PPDataCardProvider : IContainerItemProvider.MessageProvider<PPPersonalCardMessage>() {

    override fun bindView(v: View?, position: Int, data: PPPersonalCardMessage?, uiMessage: UIMessage?) {
        // The cast assumes v came from newView, whose tag is a ViewHolder; any other view fails
        // here. boundMessage is set before any request, so a late reply can check which message
        // the row now shows.
        val holder = v?.tag as ViewHolder
        holder.boundMessage = data

        if (data != null && data.content != null) {
            val userId = data.content
            val extra = data.extra

            // The tag records that the animation asset is already loaded, so a recycled view skips
            // reloading it; progress 1f shows the last frame as the idle state.
            if (holder.voiceAnimation.tag != "pp_im_personal_card_voice") {
                holder.voiceAnimation.tag = "pp_im_personal_card_voice"
                holder.voiceAnimation.setAnimation("pp_im_personal_card_voice.json")
                holder.voiceAnimation.progress = 1f
            }

            // extra caches the profile JSON fetched earlier; fall back to the network when absent
            if (extra != null) {
                // Extra that is present but does not parse falls back to the network, the same as
                // a null extra.
                val resultData = JSONUtils.fromJson(extra, PersonInfoResult::class.java)
                if (resultData != null) {
                    bindPersonInfo(holder, resultData, data)
                } else {
                    loadPersonInfo(userId, holder, data)
                }
            } else {
                loadPersonInfo(userId, holder, data)
            }
        }
    }

    private fun loadPersonInfo(userId: String, holder: ViewHolder, message: PPPersonalCardMessage?) {
        // The content string goes through toLong, so a non-numeric user id throws
        // NumberFormatException before any request is sent.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getPersonInfo(UserUtils.getTokenKey(), userId.toLong())
                .setTag("ConversationFragment")
                .enqueue(object : RequestCallback<PersonInfoResult> {
                    override fun onRequestSuccess(result: PersonInfoResult?) {
                        result?.let {
                            // Caching the JSON in extra sends the next bind of this message down
                            // the parse path instead of making another request.
                            message?.extra = JSONUtils.toJson(it)
                            // Identity check: if the view was rebound to another message while the
                            // request ran, the result is still cached but not drawn, so it cannot
                            // overwrite another card.
                            if (holder.boundMessage === message) {
                                bindPersonInfo(holder, it, message)
                            }
                        }
                    }

                    // Nothing is drawn on failure, so the views keep their current contents.
                    override fun onRequestFailure(result: PersonInfoResult?) {
                    }
                })
    }

    private fun bindPersonInfo(holder: ViewHolder, item: PersonInfoResult, message: PPPersonalCardMessage?) {
        // Nothing is bound when item.data is null.
        item.data?.let { data ->
            ImageUtils.loadUrlWithMaxSize(holder.avatar, data.pic, R.drawable.img_room_def)
            // Builds the summary line from the age with its unit suffix, then height, weight and
            // vocation, each after a middle dot, skipping null fields. For example, age 24, height
            // "170cm", weight null and vocation "Designer" give "24岁·170cm·Designer". With a null
            // age, the line starts with a dot.
            StringBuffer().run {
                data.age?.let { append("${it.toInt()}岁") }
                if (data.height != null) append("·" + data.height)
                if (data.weight != null) append("·" + data.weight)
                if (data.vocation != null) append("·" + data.vocation)

                holder.dataView.text = this
            }

            (data.autograph ?: "我很神秘，但我还是想和你交个朋友").let {
                holder.signView.text = it
            }

            // Both verifications select the combined badge, one verification selects its own
            // badge, and neither clears the image so a recycled view drops any old badge.
            if (data.identity_auth == true && data.real_people_auth == true) {
                holder.authenView.setImageResource(R.drawable.icon_pp_auth_real_all)
            } else if (data.identity_auth == true) {
                holder.authenView.setImageResource(R.drawable.icon_pp_auth_real_name)
            } else if (data.real_people_auth == true) {
                holder.authenView.setImageResource(R.drawable.icon_pp_auth_real_people)
            } else {
                holder.authenView.setImageDrawable(null)
            }

            // With no photos, the grid and first divider are hidden and the second divider is
            // shown, so one divider is visible in either case. The else branch runs only for a
            // non-null, non-empty list, which the !! below relies on.
            if (data.photo?.items.isNullOrEmpty()) {
                holder.photoLayout.visibility = View.GONE
                holder.lineView.visibility = View.GONE
                holder.lineView2.visibility = View.VISIBLE
            } else {
                holder.photoLayout.visibility = View.VISIBLE
                holder.lineView.visibility = View.VISIBLE
                holder.lineView2.visibility = View.GONE

                showPhotos(holder, data.photo?.items!!, message)
            }

            if (TextUtils.isEmpty(data.audio_autograph)) {
                // INVISIBLE rather than GONE keeps the voice row's space in the layout.
                holder.voiceLayout.visibility = View.INVISIBLE
            } else {
                holder.voiceLayout.visibility = View.VISIBLE
                holder.voiceLayout.setOnClickListener { v ->
                    playAudio(data.audio_autograph!!, holder)
                }
            }

            // A null audio_time shows as 0. The duration text is set even when the voice row is
            // hidden.
            holder.voiceTime.text = "${data.audio_time ?: 0} ''"
        }
    }

    /**
     * 播放语音签名，正在播放时则停止
     */
    private fun playAudio(audio_autograph: String, holder: ViewHolder) {
        // While any clip is playing through the shared AudioPlayManager, a tap only stops it; the
        // next tap starts playback again.
        if (AudioPlayManager.getInstance().isPlaying) {
            AudioPlayManager.getInstance().stopPlay()
            return
        }
        // Wraps the remote URL in an HQVoiceMessage so that downloadMediaMessage can fetch it to a
        // local file; the Message below exists only to carry that content into the download.
        val mediaMessageContent = HQVoiceMessage.obtain(Uri.parse(audio_autograph), 10)

        mediaMessageContent?.setMediaUrl(Uri.parse(audio_autograph))

        val message = Message()
        message.conversationType = Conversation.ConversationType.PRIVATE
        message.targetId = "download"
        message.content = mediaMessageContent
        RongIMClient.getInstance().downloadMediaMessage(message, object : IRongCallback.IDownloadMediaMessageCallback {
            override fun onProgress(message: Message?, progress: Int) {
            }

            override fun onSuccess(message: Message?) {
                // Playback starts from the downloaded file's localPath; on error or cancel nothing
                // plays and the animation stays idle.
                val localPath = (message?.content as MediaMessageContent?)?.localPath
                AudioPlayManager.getInstance().startPlay(holder.context, localPath, object : IAudioPlayListener {
                    override fun onStart(uri: Uri?) {
                        // post runs the animation change on the view's message queue, whatever
                        // thread the callback arrives on.
                        holder.voiceAnimation.post {
                            holder.voiceAnimation.playAnimation()
                        }
                    }

                    // Stop and completion both return to the last frame, matching the idle state
                    // set in bindView.
                    override fun onStop(uri: Uri?) {
                        holder.voiceAnimation.post {
                            holder.voiceAnimation.cancelAnimation()
                            holder.voiceAnimation.progress = 1f
                        }
                    }

                    override fun onComplete(uri: Uri?) {
                        holder.voiceAnimation.post {
                            holder.voiceAnimation.cancelAnimation()
                            holder.voiceAnimation.progress = 1f
                        }
                    }
                })
            }

            override fun onCanceled(message: Message?) {
            }

            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
            }
        })
    }


    private fun showPhotos(holder: ViewHolder, items: ArrayList<Photo>, message: PPPersonalCardMessage?) {
        // Setup runs once per holder, guarded by the missing layout manager, so the spacing
        // decoration is not stacked again on every bind; the grid has 4 columns with 7dp gaps.
        if (holder.photoList.layoutManager == null) {
            holder.photoList.layoutManager = GridLayoutManager(holder.photoList.context, 4)
            holder.photoList.addItemDecoration(GridSpacingItemDecoration(4, DisplayUtils.dpToPx(7), false))
            holder.photoList.adapter = PPPersonalCardPhotoAdapter()
            holder.photoLayout.interceptTouchEvent = true

            // Clicking the photo area stops any audio that is playing.
            holder.photoLayout.setOnClickListener {
                if (message != null && message.content != null) {
                    holder.context?.let {
                        AudioPlayManager.getInstance().stopPlay()
                    }
                }
            }
        }

        val adapter = holder.photoList.adapter as PPPersonalCardPhotoAdapter
        // At most four photos are shown: six items become the first four through subList, which is
        // a view onto the original list.
        if (items.size > 4) {
            adapter.setList(items.subList(0, 4))
        } else {
            adapter.setList(items)
        }
    }

    override fun onItemClick(view: View?, position: Int, data: PPPersonalCardMessage?, uiMessage: UIMessage?) {
        // Tapping the card stops audio playback when the message has content and the view is
        // present.
        if (data != null && data.content != null && view != null) {
            view.context?.let {
                AudioPlayManager.getInstance().stopPlay()
            }
        }
    }

    override fun newView(context: Context?, group: ViewGroup?): View {
        // Inflating with a null parent means the root's layout params are not resolved against
        // group.
        val bubbleView = LayoutInflater.from(context).inflate(R.layout.pp_im_personal_card, null)

        bubbleView.tag = ViewHolder(bubbleView, context)
        return bubbleView
    }

    /**
     * Both summary overloads return null, so this provider supplies no summary text.
     */
    override fun getContentSummary(context: Context, data: PPPersonalCardMessage?): Spannable? {
        return null
    }

    override fun getContentSummary(data: PPPersonalCardMessage?): Spannable? {
        return null
    }

    /**
     * Looks up the child views once per inflated card; context comes from newView and is passed to
     * AudioPlayManager to start playback.
     */
    class ViewHolder(view: View, var context: Context?) {
        val avatar: RoundedImageView = view.findViewById(R.id.mRIVAvatar)
        val dataView: TextView = view.findViewById(R.id.mTVData)
        val signView: TextView = view.findViewById(R.id.mTVSign)
        val authenView: ImageView = view.findViewById(R.id.mIVAuthen)
        val photoList: RecyclerView = view.findViewById(R.id.mRVPhoto)
        val photoLayout: InterceptConstraintLayout = view.findViewById(R.id.mLLPhoto)
        val lineView: View = view.findViewById(R.id.mViewLine)
        val lineView2: View = view.findViewById(R.id.mViewLine2)
        val voiceAnimation: LottieAnimationView = view.findViewById(R.id.mLottieVoice)
        val voiceLayout: LinearLayout = view.findViewById(R.id.mLLVoice)
        val voiceTime: TextView = view.findViewById(R.id.mTVVoiceTime)
        /**
         * The message most recently bound to this view, compared by identity in loadPersonInfo's
         * success callback.
         */
        var boundMessage: PPPersonalCardMessage? = null
    }
}
