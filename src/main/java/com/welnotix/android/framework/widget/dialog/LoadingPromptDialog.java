/*
 * Shows a loading dialog whose animation is parsed from an asset file and played in a loop while
 * the dialog is visible. The constructor starts the parse. The completion callback installs the
 * drawable only if the image view reference still exists. onStop stops the animation and drops
 * that reference, so a completion that arrives afterwards does nothing.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

public class LoadingPromptDialog extends BaseDialog {

    private SVGAImageView svgaImageView;

    public LoadingPromptDialog(Context context) {
        super(context, R.layout.loading_dialog_view);
        svgaImageView = (SVGAImageView) findViewById(R.id.svgaView);
        try {
            // The platform title divider is looked up by name and made transparent; the lookup is
            // wrapped so that a missing id or view leaves the dialog unchanged.
            View v = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (v != null) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadLoadingAnimation();
    }

    private void loadLoadingAnimation() {

        SVGAParser.Companion.shareParser().decodeFromAssets("svga/loding.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                if (svgaImageView != null) {
                    svgaImageView.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                    // A loop count of 0 makes the player repeat the animation endlessly.
                    svgaImageView.setLoops(0);
                    svgaImageView.startAnimation();
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    public void setContentText(String content) {
        // Empty text is ignored, which keeps the layout's default message.
        if (!StringUtils.isEmpty(content) && getWindow() != null) {
            TextView textView = findViewById(R.id.id_content_text);
            if (textView != null) {
                textView.setText(content);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (svgaImageView != null) {
            svgaImageView.stopAnimation(true);
            svgaImageView.clearAnimation();
            // Clearing the field is what makes the parse callback's null check skip a late result.
            svgaImageView = null;
        }
    }
}
