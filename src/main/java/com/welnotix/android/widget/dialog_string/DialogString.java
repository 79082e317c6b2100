/*
 * Caches a set of localized dialog and prompt strings in static fields so any code can read them
 * without a Context. init(Context) builds a throwaway instance whose constructor resolves each
 * string resource through the given context and writes it into the shared statics. Every getter
 * then returns the cached value. Before init runs, the getters return null. The values reflect the
 * context's locale as of the last init call, so init must run again for a language change to show.
 */
package com.welnotix.android.widget.dialog_string;

import android.content.Context;

import com.zallevan.android.R;

public class DialogString {
    /**
     * Although this is a constructor, it writes only static state: each new instance overwrites
     * the same twenty fields for all callers, and the object itself carries nothing. A null
     * context throws NullPointerException on the first getString call, before any field is
     * assigned.
     */
    public DialogString(Context mContext) {
        refuseText = mContext.getString(R.string.refuse);
        loginNowText = mContext.getString(R.string.login_now);
        nextTimeText = mContext.getString(R.string.next_time);
        notWantChatText = mContext.getString(R.string.not_want_chat);
        notWantSendText = mContext.getString(R.string.not_want_send);

        focusPromptText = mContext.getString(R.string.focus_prompt);
        sharePromptText = mContext.getString(R.string.share_prompt);
        sofaPromptText = mContext.getString(R.string.sofa_prompt);
        clickOtherUserPromptText = mContext.getString(R.string.click_other_user_prompt);
        sendGiftPromptText = mContext.getString(R.string.send_gift_prompt);
        chooseChatPersonPromptText = mContext.getString(R.string.choose_chat_person_prompt);
        clickChatEdittextPromptText = mContext.getString(R.string.click_chat_edittext_prompt);
        sendFeatherPromptText = mContext.getString(R.string.send_feather_prompt);
        rechargePromptText = mContext.getString(R.string.recharge_prompt);
        erniePromptText = mContext.getString(R.string.ernie_prompt);
        fruitPromptText = mContext.getString(R.string.fruit_prompt);
        broadcastPromptText = mContext.getString(R.string.broadcast_prompt);
        requestSongPromptText = mContext.getString(R.string.request_song_prompt);
        chooseGrabRedPacketPromptText = mContext.getString(R.string.choose_grab_red_packet_prompt);
        pleaseLoginFirstText = mContext.getString(R.string.please_login_first);
    }

    /**
     * These are protected statics, so subclasses can read or replace them directly. They stay null
     * until the constructor has run once.
     */
    protected static String refuseText;
    protected static String loginNowText;
    protected static String nextTimeText;
    protected static String notWantChatText;
    protected static String notWantSendText;

    protected static String focusPromptText;
    protected static String sharePromptText;
    protected static String sofaPromptText;
    protected static String clickOtherUserPromptText;
    protected static String sendGiftPromptText;
    protected static String chooseChatPersonPromptText;
    protected static String clickChatEdittextPromptText;
    protected static String sendFeatherPromptText;
    protected static String rechargePromptText;
    protected static String erniePromptText;
    protected static String fruitPromptText;
    protected static String broadcastPromptText;
    protected static String requestSongPromptText;
    protected static String chooseGrabRedPacketPromptText;

    protected static String pleaseLoginFirstText;

    public static String getRefuse() {
        return refuseText;
    }

    public static String getLoginNow() {
        return loginNowText;
    }

    public static String getNextTime() {
        return nextTimeText;
    }

    public static String getNotWantChat() {
        return notWantChatText;
    }

    public static String getNotWantSend() {
        return notWantSendText;
    }

    public static String getFocusPrompt() {
        return focusPromptText;
    }

    public static String getSharePrompt() {
        return sharePromptText;
    }

    public static String getSofaPrompt() {
        return sofaPromptText;
    }

    public static String getClickOtherUserPrompt() {
        return clickOtherUserPromptText;
    }

    public static String getSendGiftPrompt() {
        return sendGiftPromptText;
    }

    public static String getChooseChatPersonPrompt() {
        return chooseChatPersonPromptText;
    }

    public static String getClickChatEdittextPrompt() {
        return clickChatEdittextPromptText;
    }

    public static String getSendFeatherPrompt() {
        return sendFeatherPromptText;
    }

    /**
     * Returns the string resolved from R.string.recharge_prompt, the same value held in
     * rechargePromptText.
     */
    public static String getRecharge() {
        return rechargePromptText;
    }

    public static String getErniePrompt() {
        return erniePromptText;
    }

    public static String getFruitPrompt() {
        return fruitPromptText;
    }

    public static String getBroadcastPrompt() {
        return broadcastPromptText;
    }

    public static String getRequestSongPrompt() {
        return requestSongPromptText;
    }

    public static String getChooseGrabRedPacketPrompt() {
        return chooseGrabRedPacketPromptText;
    }

    public static String getPleaseLoginFirst() {
        return pleaseLoginFirstText;
    }

    /**
     * Fills the cache. Call it once a Context is available, and again after a locale change, since
     * nothing here refreshes the values on its own.
     */
    public static void init(Context context) {
        new DialogString(context);
    }
}
