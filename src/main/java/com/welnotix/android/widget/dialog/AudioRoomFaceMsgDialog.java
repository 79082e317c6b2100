/*
 * Bottom dialog with no background dimming that shows face-message stickers in a paged
 * FaceMsgViewPager, with a row of dots as the page indicator. On each show with a logged-in user,
 * it builds a list of the three SVGA entries followed by the sixteen image entries and hands it to
 * the pager. The pager reports the page count and the current page back, and these redraw the
 * dots. Showing posts ISSUE_CLEAN_SCREEN_MODE, and dismissing posts ISSUE_CLOSE_CLEAN_SCREEN_MODE
 * unless mCloseCleanMode was turned off after that show. The static arrays line up by index, and
 * initResourceHashMap uses them to map each sticker name to its animation.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.live.audio_room.FaceMsgViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

 /**
 * 语聊房点赞表情弹框
 */
 @Instrumented
 public class AudioRoomFaceMsgDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Each name is also an animMap key, and position i matches drawablePngIndex[i] for the grid
     * icon and gifDrawableIndex[i] for the animation. Adding a name without an entry at the same
     * position in both arrays makes the loops throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] FaceItemName = new String[]{
            "666", "爱你哟", "发爱心", "哈哈", "好嗨哟", "哼", "来追我呀", "路过", "西瓜哒", "求包养",
            "热烈欢迎", "嘻嘻", "谢谢老板", "心碎", "要抱抱", "赞",
    };
    public static final int[] drawablePngIndex = new int[]{
            R.drawable.qm_voice_seat_emoji_png_00, R.drawable.qm_voice_seat_emoji_png_01,
            R.drawable.qm_voice_seat_emoji_png_02, R.drawable.qm_voice_seat_emoji_png_03,
            R.drawable.qm_voice_seat_emoji_png_04, R.drawable.qm_voice_seat_emoji_png_05,
            R.drawable.qm_voice_seat_emoji_png_06, R.drawable.qm_voice_seat_emoji_png_07,
            R.drawable.qm_voice_seat_emoji_png_08, R.drawable.qm_voice_seat_emoji_png_09,
            R.drawable.qm_voice_seat_emoji_png_10, R.drawable.qm_voice_seat_emoji_png_11,
            R.drawable.qm_voice_seat_emoji_png_12, R.drawable.qm_voice_seat_emoji_png_13,
            R.drawable.qm_voice_seat_emoji_png_14, R.drawable.qm_voice_seat_emoji_png_15,
    };
    public static final int[] gifDrawableIndex = new int[]{
            R.drawable.qm_voice_seat_emoji_0, R.drawable.qm_voice_seat_emoji_1,
            R.drawable.qm_voice_seat_emoji_2, R.drawable.qm_voice_seat_emoji_3,
            R.drawable.qm_voice_seat_emoji_4, R.drawable.qm_voice_seat_emoji_5,
            R.drawable.qm_voice_seat_emoji_6, R.drawable.qm_voice_seat_emoji_7,
            R.drawable.qm_voice_seat_emoji_8, R.drawable.qm_voice_seat_emoji_9,
            R.drawable.qm_voice_seat_emoji_10, R.drawable.qm_voice_seat_emoji_11,
            R.drawable.qm_voice_seat_emoji_12, R.drawable.qm_voice_seat_emoji_13,
            R.drawable.qm_voice_seat_emoji_14, R.drawable.qm_voice_seat_emoji_15,
    };
    /**
     * Lines up by index with drawableSvgPngIndex for the grid icon and svgaAssertIndex for the
     * animation asset path, so all three must keep the same order and length.
     */
    public static final String[] SvgFaceItemName = new String[]{
            "猜拳", "摇骰子", "爆灯"
    };
    public static final int[] drawableSvgPngIndex = new int[]{
            R.drawable.rock_paper_scissors,
            R.drawable.dice, R.drawable.explosion_lights
    };

    public static final String[] svgaAssertIndex = new String[]{
            "svga/rock_paper_scissors",
            "svga/dice", "svga/explosion_lights"
    };

    /**
     * Static and shared by every instance, and its values mix Integer drawable ids from the image
     * list with String asset paths from the SVGA list, so a reader has to check the type.
     */
    public static HashMap<String, Object> animMap = new HashMap<>();

    /**
     * Reset to true in every onShow, so a false set before show is overwritten and only a call
     * made after show takes effect.
     */
    private boolean mCloseCleanMode = true;

    private FaceMsgViewPager mFaceMsgViewPager;
    private LinearLayout mPageIndicator;

    public AudioRoomFaceMsgDialog(Context context) {
        // Full width, wrap-content height, anchored to the bottom of the screen.
        super(context, R.layout.layout_audio_room_facemsg_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mContext = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        findViewById(R.id.game_dialog_close).setOnClickListener(this);
        mFaceMsgViewPager = findViewById(R.id.facemsg_viewpager);
        mPageIndicator = findViewById(R.id.game_page_indicator_view);

        // The pager drives the indicator: setPageNum rebuilds the dots and onPage highlights one
        // of them.
        mFaceMsgViewPager.setOnPageListener(new FaceMsgViewPager.FaceMsgPageListener() {
            @Override
            public void onPage(int index) {
                drawPageIndicatorPoint(mPageIndicator, index);
            }

            @Override
            public void setPageNum(int nums) {
                resetPageIndicator(mPageIndicator, nums);
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mCloseCleanMode = true;
                if (UserUtils.isLoggedIn()) { // 已登录
                    // 展示
                    mFaceMsgViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            List<FaceMsgViewPager.FaceMsgInfo> msgInfos = new ArrayList<>();
                            // The SVGA entries are added first, so they take the first slots ahead
                            // of the sixteen image stickers.
                            for (int i = 0; i < SvgFaceItemName.length; i++) {
                                FaceMsgViewPager.FaceMsgInfo msg = new FaceMsgViewPager.FaceMsgInfo();
                                msg.setName(SvgFaceItemName[i]);
                                msg.setDrawablePngIndex(drawableSvgPngIndex[i]);
                                msgInfos.add(msg);
                            }
                            for (int i = 0; i < FaceItemName.length; i++) {
                                FaceMsgViewPager.FaceMsgInfo msg = new FaceMsgViewPager.FaceMsgInfo();
                                msg.setName(FaceItemName[i]);
                                msg.setDrawablePngIndex(drawablePngIndex[i]);
                                msgInfos.add(msg);
                            }
                            // The list is rebuilt on every show, while a logged-out user gets no
                            // load call and the pager keeps what it had.
                            mFaceMsgViewPager.loadFaceMsgs(AudioRoomFaceMsgDialog.this, msgInfos);
                        }
                    });
                }
            }
        });
    }


    private static void drawPageIndicatorPoint(LinearLayout ll, int index) {
        int count = ll.getChildCount();
        // Only the dot whose position equals index gets the selected drawable, so an index past
        // the child count leaves every dot normal.
        for (int i = 0; i < count; ++i) {
            ll.getChildAt(i).setBackgroundResource(index==i ? R.drawable.img_mobile_expression_point_selected : R.drawable.img_mobile_expression_point_normal);
        }
    }

    //预初始化表情对应的SVGA和动画资源
    public static void initResourceHashMap() {
        // Clearing first keeps repeated calls from piling up entries, and because SVGA names are
        // put second, one would replace an image sticker with the same name.
        animMap.clear();
        for (int i = 0; i < AudioRoomFaceMsgDialog.FaceItemName.length; i++) {
            animMap.put(AudioRoomFaceMsgDialog.FaceItemName[i], AudioRoomFaceMsgDialog.gifDrawableIndex[i]);
        }
        for (int i = 0; i < AudioRoomFaceMsgDialog.SvgFaceItemName.length; i++) {
            animMap.put(AudioRoomFaceMsgDialog.SvgFaceItemName[i], AudioRoomFaceMsgDialog.svgaAssertIndex[i]);
        }
    }

    private void resetPageIndicator(LinearLayout ll, int nums) {
        ll.removeAllViews();
        // A single page gets no dots: 1 becomes 0 and the loop adds nothing, while 3 pages add
        // three 7dp dots with 4dp margins on each side.
        if (nums <= 1) nums = 0;
        for (int i = 0; i < nums; ++i) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(7));
            params.leftMargin = DisplayUtils.dpToPx(4);
            params.rightMargin = DisplayUtils.dpToPx(4);
            ll.addView(iv, params);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Checked after the window is closed, so a dialog that was told not to leave clean-screen
        // mode stays silent.
        if (mCloseCleanMode) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The Bonree enter and end calls wrap the handler body, and the Sensors tracking runs
        // after them for every click.
        MethodInfo.onClickEventEnter(v, AudioRoomFaceMsgDialog.class);
        if (v.getId() == R.id.game_dialog_close) {
            dismiss();
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setHeight(int height) {
    }

    public void setCloseCleanMode(boolean closeCleanMode) {
        mCloseCleanMode = closeCleanMode;
    }

    @Override
    public void show() {
        super.show();
        // Posted after super.show, so listeners switch to clean-screen mode each time the dialog
        // appears.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE);
    }

}
