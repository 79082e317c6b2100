package com.welnotix.android.widget.live.game.slotmachine;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.utils.GameUtils;
import com.zallevan.android.R;

/**
 * 老虎机: the slot game (game id 6 of the game list) played in a sheet over the current screen.
 * The page talks to the app through the JS bridge; the signed-in user's token goes along.
 */
public class SlotMachineDialog extends BaseDialog {

    private static final int SLOT_GAME_ID = 6;

    private final DX5WebView mWebView;

    public SlotMachineDialog(Activity activity) {
        super(activity, R.layout.dialog_slot_machine, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mWebView = findViewById(R.id.slotMachineWeb);
        mWebView.addJavascriptObject(new JsApi(activity, this), null);
        GameUtils.GameItemInfo game = GameUtils.findGameItem(activity, SLOT_GAME_ID);
        String url = game != null ? game.getApkUrl() : null;
        if (!TextUtils.isEmpty(url)) {
            // As GameUtils opens games: the address without its query, plus the token.
            if (url.indexOf("?") > 0) {
                url = url.substring(0, url.indexOf("?"));
            }
            mWebView.loadUrl(url + "?access_token=" + UserUtils.getTokenKey() + "&p=android");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mWebView.destroy();
    }
}
