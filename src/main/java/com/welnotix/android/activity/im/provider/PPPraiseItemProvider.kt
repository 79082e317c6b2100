/*
 * Renders a praise chat message as a single text bubble and builds its plain summary for the
 * conversation list. newView inflates the row and stores a ViewHolder in the view's tag. bindView
 * reads that holder back, parses the message's extra JSON into a CallHelperInfo, and picks the
 * bubble background and error icon from the message direction and the info's type. It then calls
 * renderContent, which sets the text with a tappable CustomClickableSpan link that opens a private
 * conversation with the user in that info.
 */
package com.welnotix.android.activity.im.provider

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.CallHelperInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.support.im.message.PPPraiseMessage
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.helper.PPCallHelperToast
import com.zallevan.android.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.AutoLinkTextView
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

@ProviderTag(messageContent = PPPraiseMessage::class)
class PPPraiseItemProvider : IContainerItemProvider.MessageProvider<PPPraiseMessage>() {

    /**
     * Builds the message text followed by a link. The link carries the click, the underline and
     * its own colour, while the body text gets its colour from userInfo. A null userInfo leaves
     * the link without a user id and the body in the default colour.
     */
    private fun renderContent(tv: AutoLinkTextView?, data: PPPraiseMessage, userInfo: CallHelperInfo?) {

        val content = data.content

        val clickHereSpan = SpannableStringBuilder("点击聊天>>")

        // The span is created with isChat true, so a tap takes the conversation branch of
        // CustomClickableSpan.
        clickHereSpan.setSpan(CustomClickableSpan(userInfo, true), 0, clickHereSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        clickHereSpan.setSpan(UnderlineSpan(), 0, clickHereSpan.length, 0)
        val blueColor = Color.parseColor("#FF8B6AFF")
        clickHereSpan.setSpan(ForegroundColorSpan(blueColor), 0, clickHereSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val contentSpan = SpannableStringBuilder(content)
        contentSpan.append(clickHereSpan)
        // The colour in userInfo is stored without a leading '#'. A missing colour, or one that
        // parseColor rejects, falls back to 333333.
        val textColor = try { Color.parseColor("#" + (userInfo?.color ?: "333333")) } catch (e: IllegalArgumentException) { Color.parseColor("#333333") }
        // The colour span stops where the link begins, so the link keeps its own colour. For
        // example, 3 characters of content plus the 6-character link give 9 characters, and the
        // span covers 0 to 3.
        contentSpan.setSpan(ForegroundColorSpan(textColor), 0, contentSpan.length - clickHereSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        tv?.text = contentSpan
        // The ClickableSpan only receives taps when the text view has a link-handling movement
        // method.
        tv?.movementMethod = LinkMovementClickMethod.getInstance()
        tv?.stripUnderlines()
    }

    override fun onItemClick(view: View?, position: Int, content: PPPraiseMessage?, message: UIMessage?) {

    }

    override fun getContentSummary(data: PPPraiseMessage?): Spannable? {
        return null
    }

    override fun bindView(v: View, position: Int, content: PPPraiseMessage, data: UIMessage) {
        // The cast relies on the tag set by newView.
        val holder = v.tag as ViewHolder

        // The sender info comes from the message's extra JSON, and every later use allows it to be
        // null.
        val userInfo = JSONUtils.fromJson(content.extra, CallHelperInfo::class.java)

        if (data.messageDirection == Message.MessageDirection.SEND) {
            // For sent messages, the literal marker "ERROR" in either the content's extra or the
            // UI message's extra shows the error icon. Any other value hides it, so a recycled row
            // never keeps a stale icon.
            if (content.extra == "ERROR" || data.extra == "ERROR") {
                holder.errorIcon?.visibility = View.VISIBLE
            } else {
                holder.errorIcon?.visibility = View.GONE
            }

            holder.textView?.setBackgroundResource(R.drawable.pp_ic_bubble_right)
        } else {
            holder.errorIcon?.visibility = View.GONE

            // Only type 1 gets the call-helper background; null info or any other type uses the
            // plain left bubble.
            when (userInfo?.type) {
                1 -> holder.textView?.setBackgroundResource(R.drawable.pp_icon_call_helper_item_bg)
                else -> holder.textView?.setBackgroundResource(R.drawable.pp_ic_bubble_left)
            }
        }

        renderContent(holder.textView, content, userInfo)
    }

    class ViewHolder {
        var errorIcon: ImageView? = null
        var textView: AutoLinkTextView? = null
    }

    override fun newView(context: Context?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.rc_item_call_text_message, null)

        val holder = ViewHolder()

        holder.textView = view.findViewById<View>(android.R.id.text1) as AutoLinkTextView
        holder.errorIcon = view.findViewById<View>(R.id.img_error) as ImageView

        view.tag = holder

        return view
    }

    /**
     * Returns a burn notice for self-destructing messages and null when there is no content.
     * Otherwise it returns the content plus the link text, underlined but without a click span,
     * since a summary is not interactive.
     */
    override fun getContentSummary(context: Context, data: PPPraiseMessage?): Spannable? {
        if (data == null) {
            return null
        }

        var destruct: Spannable? = null

        destruct = if (data.isDestruct) {
            SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn))
        } else {
            val content = data.content

            if (content == null) {
                null
            } else {
                val userInfo = JSONUtils.fromJson(data.extra, CallHelperInfo::class.java)

                val clickHereSpan = SpannableStringBuilder("点击聊天>>")

                clickHereSpan.setSpan(UnderlineSpan(), 0, clickHereSpan.length, 0)

                val contentSpan = SpannableStringBuilder(content)
                contentSpan.append(clickHereSpan)
                val textColor = try { Color.parseColor("#" + (userInfo?.color ?: "333333")) } catch (e: IllegalArgumentException) { Color.parseColor("#333333") }
                // Unlike renderContent, this colour covers the whole string, link text included.
                contentSpan.setSpan(ForegroundColorSpan(textColor), 0, contentSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                contentSpan
            }
        }

        return destruct
    }

    class CustomClickableSpan(var info: CallHelperInfo?, var isChat: Boolean) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Without a user id there is nothing to open or greet, so the tap only shows a toast.
            val userId = info?.user_id ?: run {
                PromptUtils.showToast("用户id为空")
                return
            }

            if (isChat) {
                var activity: Activity? = null
                run {
                    val manager by lazy {
                        ActivityManager.getInstance()
                    }

                    activity = manager.currentActivity
                }

                // A live current activity is finished before the private conversation is opened
                // from the tapped view's context. If there is none, or it is already finishing,
                // the conversation is simply opened.
                if (null != activity && !activity!!.isFinishing) {
                    activity!!.finish()

                    RongIM.getInstance().startConversation(widget.context, Conversation.ConversationType.PRIVATE,
                            info?.user_id?.toString(), info?.nickname)
                } else {
                    RongIM.getInstance().startConversation(widget.context, Conversation.ConversationType.PRIVATE,
                            info?.user_id?.toString(), info?.nickname)
                }
            } else {
                // This path sends a greeting request for the user id. Either outcome shows a toast
                // and adds it to the list kept by PPCallHelperToast, and a failure shows the
                // server's message or a default text.
                RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                        .sayHello(userId.toString())
                        .setClass(PPSayHelloResult::class.java)
                        .setTag("ConversationFragment")
                        .enqueue(object : RequestCallback<PPSayHelloResult> {
                            override fun onRequestFailure(result: PPSayHelloResult?) {
                                val toast = PPCallHelperToast.showDefaultToast(result?.serverMsg ?: "网络请求错误")
                                PPCallHelperToast.getToasts().add(toast)
                            }

                            override fun onRequestSuccess(result: PPSayHelloResult?) {
                                val toast = PPCallHelperToast.showDefaultToast("招呼成功")
                                PPCallHelperToast.getToasts().add(toast)
                            }

                        })
            }
        }
    }
}
