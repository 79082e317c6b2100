/*
 * A TextureView for video previews that clips itself to rounded corners and gives each instance a
 * random UUID. toString returns that UUID, so the log lines from the surface callbacks tell
 * instances apart. The surface listener does nothing but log, apart from clearing the play_tag tag
 * when the surface is destroyed.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.TextureVideoViewOutlineProvider;
import com.zallevan.android.R;

import java.util.UUID;

public class PreViewVideoPlayer extends TextureView {
    public static final String TAG = PreViewVideoPlayer.class.getSimpleName();

    String instanceId = "";

    public PreViewVideoPlayer(Context context) {
        // Only the application context reaches the TextureView superclass; the caller's context is
        // passed to init.
        this(context.getApplicationContext(), null);
        init(context, null);
    }

    public PreViewVideoPlayer(Context context, AttributeSet attrs) {
        this(context.getApplicationContext(), attrs, 0);
        init(context, attrs);
    }

    public PreViewVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Outline clipping needs API 21 or later, so older devices show square corners; the radius is
     * 8 dp converted to pixels.
     */
    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = DisplayUtils.dpToPx(8);
            setOutlineProvider(new TextureVideoViewOutlineProvider(radius, false));
            setClipToOutline(true);
        }
        // Identifies this instance in the logs through toString.
        instanceId = UUID.randomUUID().toString();
        this.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                LogUtils.info("play_live", "onSurfaceTextureAvailable  " + PreViewVideoPlayer.this.toString());
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                LogUtils.info("play_live", "onSurfaceTextureSizeChanged " + PreViewVideoPlayer.this.toString());
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Clears the tag stored under play_tag once the surface is gone, so code reading
                // that tag no longer finds its old value.
                PreViewVideoPlayer.this.setTag(R.id.play_tag, null);
                LogUtils.info("play_live", "onSurfaceTextureDestroyed   " + PreViewVideoPlayer.this.toString());
                // Returning false tells TextureView not to release the SurfaceTexture itself;
                // releasing it is left to whoever holds it.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                LogUtils.info("play_live", "onSurfaceTextureUpdated");
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public String toString() {
        return instanceId;
    }


}
