/*
 * Asks for a name, then adds a shortcut to BroadCastRoomActivity through ShortCutUtils, using the
 * current star's picture as the icon. show() is overridden so the content is rebuilt on every
 * call. The original-name line and the hint show the star's nickname. On confirm, an empty field
 * falls back to that nickname, and the picture is loaded with Glide at the configured icon size
 * and passed on with the name once the bitmap is ready. The dialog dismisses right after starting
 * the load, so the shortcut is added later, after the dialog is gone. Cancel only hides the
 * keyboard and dismisses.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.utils.ShortCutUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

public class SendShortcutDialog extends StandardDialog {

    private static final String TAG = SendShortcutDialog.class.getSimpleName();

    public SendShortcutDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        final Context context = getContext();
        // Nothing is shown until the room star result has loaded; a toast appears instead.
        if (LiveCommonData.getRoomStarResult() == null) {
            PromptUtils.showToast(context.getString(R.string.requesting_star_info));
            return;
        }
        setPositiveButtonText2(R.string.done);
        setDismissOnClick(false);
        View contentView = View.inflate(context, R.layout.layout_setting_nickname, null);
        // Unlike the nickname dialogs, the field starts empty. The star nickname is only displayed
        // and used as the fallback.
        final String originNickname = LiveCommonData.getStarNickName();

        ((TextView) contentView.findViewById(R.id.id_nickname_title)).setText(context.getString(R.string.send_shortcut_title));
        ((TextView) contentView.findViewById(R.id.id_origin_nickname)).setText(originNickname);
        final EditText nickNameEditText = (EditText) contentView.findViewById(R.id.id_new_nickname_edittext);
        nickNameEditText.setHint(originNickname);

        setContentLayoutView(contentView);
        setPositiveButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc016b002");
                InputMethodUtils.hideSoftInputForView(nickNameEditText);
                // Example: a field of length 0 gives the star nickname. Any other text, even a
                // single space, is used exactly as typed.
                final String name = nickNameEditText.getText().length() == 0
                        ? originNickname : nickNameEditText.getText().toString();
                // override asks Glide for the bitmap at ShowConfig's icon width and height, and
                // the shortcut is added from the target callback once loading finishes.
                GlideApp.with(context)
                        .asBitmap()
                        .load(LiveCommonData.getPicUrl2())
                        .override(ShowConfig.getIconWidth(), ShowConfig.getIconHeight())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                // A recycled bitmap is skipped, so in that case no shortcut is
                                // added and nothing is reported.
                                if (!resource.isRecycled()) {
                                    ShortCutUtils.addShortcut(context, resource, BroadCastRoomActivity.class, name);
                                }
                            }
                        });
                // The analytics event and dismiss() run right away, not after the image has
                // loaded.
                MobclickAgent.onEvent(context, "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.ADD_SHORTCUT.getValue());
                dismiss();
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Cancel is tracked under its own event id and creates nothing.
        setNegativeButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc016b001");
                InputMethodUtils.hideSoftInputForView(nickNameEditText);
                dismiss();
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Covers dismissals that come from neither button, so the keyboard never outlives the
        // dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodUtils.hideSoftInputForView(nickNameEditText);
            }
        });
        super.show();
    }
}
