/*
 * Shows a confirmation dialog for unfollowing, with the given content in bold under a standard
 * prompt. Clicking the positive button shows a toast and issues a DEL_FAV_STAR command carrying
 * the id. A static flag keeps a second dialog from opening while one is already shown.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class RemoveFavoriteStarDialog {
    /**
     * Shared by every caller: it is set after show and cleared in the dismiss listener, so at most
     * one of these dialogs is open at a time.
     */
    private static boolean mIsExist = false;
    public static void show(final Context context,String content,final long id){
        if(mIsExist){
            return;
        }
        StandardDialog dialog = new StandardDialog(context);
        final String cancelPrompt = context.getString(R.string.cancel_star_prompt);
        SpannableString ss = new SpannableString(cancelPrompt+"\n"+content);
        // The bold span starts at the prompt length, so it covers the newline and all of the
        // content; with a 10-character prompt it runs from index 10 to the end.
        ss.setSpan(new StyleSpan(Typeface.BOLD), cancelPrompt.length(), ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContentText(ss);
        dialog.setPositiveButtonText(context.getString(R.string.unfollow));
        dialog.setCancelButtonText(context.getString(R.string.maintain_follow));
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
            	// The toast appears before the command is issued and does not wait for its result.
            	PromptUtils.showToast(R.string.unfollow);
                CommandCenter.getInstance().execute(new Command(CommandID.DEL_FAV_STAR,id));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsExist = false;
            }
        });
        dialog.show();
        // Set only after show returns, so if show throws, the flag stays false and later calls are
        // not blocked.
        mIsExist = true;
    }
}
