/*
 * Shows call-helper chat messages inside the RongIM conversation screen and handles taps on their
 * link. newView inflates the row and stores a ViewHolder in the view's tag, and bindView reads
 * that holder back. bindView parses the message's extra JSON into a CallHelperInfo, picks the
 * bubble background and error icon by message direction and type, then hands off to
 * applyCallHelperText. That method appends an underlined label carrying a CustomClickableSpan. A
 * tap on the label either opens a private conversation or sends a say-hello request, depending on
 * whether type is 1.
 */
package com.welnotix.android.activity.im.provider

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
import com.welnotix.android.framework.support.im.message.CallHelperMessage
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.PPSayHelloGreetItem
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.helper.PPCallHelperToast
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.AutoLinkTextView
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

@ProviderTag(messageContent = CallHelperMessage::class)
class PPCallHelperItemProvider : IContainerItemProvider.MessageProvider<CallHelperMessage>() {

    override fun bindView(v: View, position: Int, content: CallHelperMessage, data: UIMessage) {
        // The cast only works on views built by newView, which put the ViewHolder in the tag.
        val holder = v.tag as ViewHolder

        // When parsing gives null, the row is treated like a non-private greeting: plain left
        // bubble, greeting label and default color.
        val userInfo: CallHelperInfo? = JSONUtils.fromJson(content.extra, CallHelperInfo::class.java)

        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            // Only sent messages can show the error icon, and either extra field holding "ERROR"
            // is enough.
            if (content.extra == "ERROR" || data.extra == "ERROR") {
                holder.errorIcon?.visibility = View.VISIBLE
            } else {
                holder.errorIcon?.visibility = View.GONE
            }
            holder.textView?.setBackgroundResource(R.drawable.pp_ic_bubble_right)
        } else {
            holder.errorIcon?.visibility = View.GONE
            // Only received messages with type 1 get the call-helper background; a null info or
            // any other type falls back to the plain left bubble.
            if (userInfo == null || userInfo.type != 1) {
                holder.textView?.setBackgroundResource(R.drawable.pp_ic_bubble_left)
            } else {
                holder.textView?.setBackgroundResource(R.drawable.pp_icon_call_helper_item_bg)
            }
        }
        applyCallHelperText(holder.textView, content, userInfo)
    }

    override fun getContentSummary(data: CallHelperMessage?): Spannable? {
        return null
    }

    override fun getContentSummary(context: Context, data: CallHelperMessage?): Spannable? {
        return if (data != null) {
            // Burn-after-reading messages get a fixed summary string, so their content is not
            // shown in the summary.
            if (data.isDestruct) {
                SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn))
            } else {
                val  content = data.content
                if (content != null) {
                    val userInfo = JSONUtils.fromJson(data.extra, CallHelperInfo::class.java)
                    //设置加入聊天的span
                    val goChatSpan = SpannableStringBuilder("快去招呼>>")
                    val length = goChatSpan.length
                    // The summary label is underlined but has no ClickableSpan, so it does not
                    // respond to taps. It is always the greeting label, whatever the type.
                    goChatSpan.setSpan(UnderlineSpan(), 0, length, 0)

                    var spanContent =  SpannableStringBuilder(content)
                    spanContent.append(goChatSpan)
                    // The stored color is hex without "#". For example, "ff0000" becomes
                    // "#ff0000", while an unparsable value such as "zz" throws
                    // IllegalArgumentException and falls back to #333333.
                    val spanColor = ForegroundColorSpan(try { Color.parseColor("#" + (userInfo?.color ?: "333333")) } catch (e: IllegalArgumentException) { Color.parseColor("#333333") })
                    // SPAN_EXCLUSIVE_INCLUSIVE covers the whole text, and text inserted at the end
                    // later also takes the color.
                    spanContent.setSpan(spanColor, 0, spanContent.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    spanContent
                } else {
                    null
                }
            }
        } else {
            null
        }
    }

    //设置内容
    private fun applyCallHelperText(tv: AutoLinkTextView?, data: CallHelperMessage,userInfo: CallHelperInfo?) {
        val content = data.content
        // type 1 picks the private-chat label and the direct-chat click path; any other value, or
        // a null info, picks the greeting label and the say-hello request.
        val isPrivateChat = userInfo?.type == 1
        val spanContent =  SpannableStringBuilder(if (isPrivateChat) "现在私聊>>" else "快去招呼>>")
        val length = spanContent.length
        // The clickable span covers only the appended label, so taps on the message body itself do
        // nothing.
        spanContent.setSpan(CustomClickableSpan(userInfo, isPrivateChat), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanContent.setSpan(UnderlineSpan(), 0, length, 0)

        val sb =  SpannableStringBuilder(content)
        sb.append(spanContent)

        //设置颜色
        val spanColor = ForegroundColorSpan(try { Color.parseColor("#" +   (userInfo?.color ?: "333333")) } catch (e: IllegalArgumentException) { Color.parseColor("#333333") })
        sb.setSpan(spanColor, 0, sb.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv?.text = sb
        // A ClickableSpan only gets taps when the TextView has a link-handling movement method.
        tv?.movementMethod = LinkMovementClickMethod.getInstance()
        tv?.stripUnderlines()
    }

    //设置用户点击事件
    class CustomClickableSpan(private var info: CallHelperInfo?, private var chat: Boolean) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Without a user_id, a toast is shown and nothing else happens, so neither the chat
            // nor the request starts.
            val userId = info?.user_id ?: run {
                PromptUtils.showToast("用户id为空")
                return
            }
            if (chat) {
                // The current activity is finished first, when it is still alive, and then the
                // private conversation is started from the widget's context.
                val activity = ActivityManager.getInstance().getCurrentActivity()
                if (activity != null && !activity.isFinishing) {
                    activity.finish()
                }
                RongIM.getInstance().startConversation(widget.context, Conversation.ConversationType.PRIVATE,
                    info?.user_id?.toString(), info?.nickname)
                return
            }
            // The request is tagged "ConversationFragment" and parsed into PPSayHelloResult; the
            // callbacks below run when it completes.
            RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(),
                PPAPIService::class.java).sayHello(userId.toString())
                .setClass(PPSayHelloResult::class.java).setTag("ConversationFragment")
                .enqueue(object : RequestCallback<PPSayHelloResult> {
                    override fun onRequestFailure(result: PPSayHelloResult?) {
                        // Failure code 500102 opens the dialog offering a private chat instead of
                        // showing an error toast.
                        if (result != null && result.code == 500102) {
                            showGoChatDialog()
                        } else {
                            // A null result or a missing serverMsg falls back to a generic
                            // network-error text.
                            val message = result?.serverMsg ?: "网络请求错误"
                            val toast = PPCallHelperToast.showDefaultToast(message)
                            // Each toast is added to the shared list kept by PPCallHelperToast.
                            PPCallHelperToast.getToasts().add(toast)
                        }
                    }

                    override fun onRequestSuccess(result: PPSayHelloResult?) {
                        val toast = PPCallHelperToast.showDefaultToast("招呼成功")
                        PPCallHelperToast.getToasts().add(toast)

                        result?.data?.greet?.let {
                            if (it.isNotEmpty()) {
                                checkGreetList(it, userId.toString())
                            }
                        }
                    }
                })
        }

        private fun checkGreetList(greetList: List<PPSayHelloGreetItem>, userId: String) {
            for (greetItem in greetList) {
                greetItem.greet_type
            }
        }

        private fun showGoChatDialog() {
            val activity = ActivityManager.getInstance().getCurrentActivity()
            activity?.let {
                // No dialog is shown when there is no current activity or it is finishing.
                if (it.isFinishing) {
                    return
                }

                val dialog = PPTipDialog.DialogStepBuilder.createSteps()
                    .setContext(it)
                    .setContent("已向用户发起过招呼，是否直接去私聊")
                    .setConfirmText("确定")
                    .setConfirmListener { _ -> RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE,
                            info?.user_id?.toString(), info?.nickname) }
                    .setCancelText("取消")
                    .build()
                dialog.show()
            }

        }
    }

    override fun newView(context: Context?, group: ViewGroup?): View {
        // The row is inflated without a parent.
        val view = LayoutInflater.from(context).inflate(R.layout.rc_item_call_text_message, null as ViewGroup?)
        val holder = ViewHolder()
        // These casts assume the layout defines text1 as an AutoLinkTextView and img_error as an
        // ImageView.
        holder.textView = view.findViewById<View>(android.R.id.text1) as AutoLinkTextView
        holder.errorIcon = view.findViewById<View>(R.id.img_error) as ImageView
        view.tag = holder
        return view
    }

    /**
     * Empty, so taps on the row outside the label have no effect.
     */
    override fun onItemClick(view: View?, position: Int, data: CallHelperMessage?, message: UIMessage?) {
    }

    /**
     * The fields are nullable, and bindView reaches them only through safe calls.
     */
    class ViewHolder {
        var textView: AutoLinkTextView? = null
        var errorIcon: ImageView? = null
    }

}
