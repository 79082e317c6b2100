/*
 * Shows one full-screen guide image, then moves on to the main screen if the user is logged in or
 * to the login entry screen if not. The move happens either when the image is tapped or when a
 * message posted in onCreate fires after 3000 ms, and both paths call goNext. The mFinished flag
 * set in finish, plus removing pending messages, keeps a late timer message from opening a second
 * screen after this one has closed.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.UserUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends BaseActivity {
    private static final int MSG_GO_NEXT = 1;
    private boolean mFinished;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Ignores the message once finish has run, so a message already being handled cannot
            // navigate a second time.
            if (MSG_GO_NEXT == message.what && !FirstGuideActivity.this.mFinished) {
                FirstGuideActivity.this.goNext();
            }
        }
    };

    private void goNext() {
        // Cancels the pending timer so that a tap made before 3000 ms gives one navigation, not
        // two.
        this.mHandler.removeMessages(MSG_GO_NEXT);
        boolean isLoggedIn = UserUtils.isLoggedIn();
        if (isLoggedIn) {
            MainActivity.startMainActivity(this);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            startActivity(new Intent(this, EntryLoginActivity.class));
            overridePendingTransition(com.zallevan.android.R.anim.login_entry_activity_fade_in,
                    com.zallevan.android.R.anim.login_entry_activity_fade_out);
        }
        // Closes the guide so that going back from the next screen does not return here.
        finish();
    }

    @Override
    public void finish() {
        // Set before the queue is cleared so that handleMessage rejects any message still being
        // delivered.
        this.mFinished = true;
        this.mHandler.removeMessages(MSG_GO_NEXT);
        this.mHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.zallevan.android.R.layout.layout_first_guide);
        ViewPager viewPager = (ViewPager) findViewById(com.zallevan.android.R.id.id_first_guide_pager);
        List arrayList = new ArrayList<>();
        this.mFinished = false;
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(com.zallevan.android.R.drawable.img_first_guide);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                FirstGuideActivity.this.goNext();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The pager gets exactly one page: this tappable image.
        arrayList.add(imageView);
        viewPager.setAdapter(new ViewPagerAdapter<>(arrayList));
        // Advances automatically after 3000 ms if the user never taps; a tap cancels this in
        // goNext.
        this.mHandler.sendEmptyMessageDelayed(MSG_GO_NEXT, 3000L);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so the handler, an inner class holding this activity, cannot fire
        // after it is destroyed.
        this.mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        System.gc();
    }
}
