/*
 * Pages vertically through a list of live rooms using three child slots: index 0 for the previous
 * room, CENTER_VIEW for the current one and NEXT_VIEW for the next. setRooms finds the current
 * room, inserts two image slots around the existing child and calls refreshViews, which enables
 * swiping only when there is more than one room. When the base class reports that another slot
 * became current, viewChangedListener moves currentIndex2, pauses scrolling and notifies
 * OnRoomChangedListener. showCenterView then returns to the centre slot and resumes scrolling.
 */
package com.welnotix.android.widget.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;
import com.welnotix.android.GlideRequest;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FastBlur;
import com.zallevan.android.R;

import java.util.List;

public class LiveRoomVerticalScrollableViewGroup extends VerticalScrollableViewGroup {
    /**
     * These are the child indexes of the middle and last slots; the first slot is index 0. The
     * same values are reused as direction markers in scrollDirection.
     */
    private static final int CENTER_VIEW = 1;
    private static final int NEXT_VIEW = 2;
    // 当前直播间在列表中的索引
    public static int currentIndex2;
    private List<RoomListResult.Data> rooms = null;
    /**
     * Side length in pixels of 20 dp; Glide decodes each cover at this size before it is blurred.
     */
    private int imageSize = 0;
    private OnRoomChangedListener roomChangedListener;
    /**
     * Holds CENTER_VIEW after a forward move and NEXT_VIEW after a backward move; continueScroll
     * reads it to repeat the last direction.
     */
    private int scrollDirection = NEXT_VIEW;
    /**
     * Set once the placeholder slots exist; updateRooms does nothing until then.
     */
    private boolean viewsReady = false;
    public LiveRoomVerticalScrollableViewGroup(Context context) {
        super(context);
        imageSize = DisplayUtils.dpToPx(20);
    }

    public LiveRoomVerticalScrollableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageSize = DisplayUtils.dpToPx(20);
    }

    public LiveRoomVerticalScrollableViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageSize = DisplayUtils.dpToPx(20);
    }

    /**
     * An empty url shows the loading drawable directly. Otherwise the request is skipped when the
     * view's activity is missing or finishing. If the request goes ahead, the delivered bitmap is
     * blurred into the view, and exceptions while building the request are printed and dropped.
     */
    private void loadImage(final ImageView imageView, String url) {
        if (imageView == null) return;

        if (!StringUtils.isEmpty(url)) {
            Activity activity = ActivityManager.getActivity(imageView.getContext());
            if(activity == null || activity.isFinishing()){
                return;
            }
            try {
                GlideRequest<Bitmap> request = GlideApp.with(imageView.getContext()).asBitmap().load(url)
                        .placeholder(R.drawable.mobile_live_loading_bg);
                request.override(imageSize, imageSize).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Blurring a recycled bitmap would fail, so such a delivery is ignored.
                        if (!resource.isRecycled()) {
                            setBlurredBitmap(imageView, resource);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageResource(R.drawable.mobile_live_loading_bg);
        }
    }

    private void setBlurredBitmap(final ImageView imageView, final Bitmap bitmap) {
        try {
            imageView.setImageBitmap(FastBlur.blur(bitmap, 8, false));
        } catch (OutOfMemoryError e) {
            imageView.setImageResource(R.drawable.mobile_live_loading_bg);
            e.printStackTrace();
            Cache.flushCache();
            System.gc();
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.mobile_live_loading_bg);
        }
    }

    public interface OnRoomChangedListener {
        void onRoomChanged(RoomListResult.Data data);
    }



    private void addPlaceholderViews() {
        // 在上、下位置各添加一个占位View
        ImageView im = new ImageView(getContext());
        // Index CENTER_VIEW - 1 is 0, so this slot goes before the existing first child, which
        // shifts into the centre slot.
        this.addView(im, CENTER_VIEW - 1);

        // addView gave the view default layout params, so getLayoutParams is not null here.
        ViewGroup.LayoutParams params = im.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        im.setLayoutParams(params);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setImageResource(R.drawable.mobile_live_loading_bg);

        ImageView im1 = new ImageView(getContext());
        this.addView(im1, NEXT_VIEW);

        ViewGroup.LayoutParams params3 = im1.getLayoutParams();
        params3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params3.height = ViewGroup.LayoutParams.MATCH_PARENT;
        im1.setLayoutParams(params3);
        im1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im1.setImageResource(R.drawable.mobile_live_loading_bg);
        viewsReady = true;

    }

    /**
     * 根据房间id找到房间在列表中的位置
     *
     * @param id
     *            房间id
     * @return 列表索引，找不到时为0
     */
    private int indexOfRoom(long id) {
        int ii = 0;
        if (rooms != null) {
            int size = rooms.size();
            for (int i = 0; i < size; ++i) {
                RoomListResult.Data data = rooms.get(i);
                if (data != null) {
                    // The first match wins when ids repeat, and null entries are skipped.
                    if (data.getId() == id) return i;
                }
            }
        }

        return ii;
    }



    /**
     * Loads the covers of the rooms before and after currentIndex2 into slots 0 and 2, wrapping
     * around at both ends of the list.
     */
    private void preloadAdjacentImages() {
        int cur = 0;
        int next = 0;

        if (rooms != null && rooms.size() > 0) {
            ImageView curView = (ImageView)getChildAt(0);
            ImageView nextView = (ImageView)getChildAt(2);

            // Example with 5 rooms: currentIndex2 0 gives cur -1, wrapped to 4, and next 1;
            // currentIndex2 4 gives cur 3 and next 5, wrapped to 0.
            cur = currentIndex2 - 1;
            next = currentIndex2 + 1;
            if(cur < 0 || cur >= rooms.size()){
                if(cur < 0) cur = rooms.size() -1;
                else if(cur >= rooms.size()) cur = 0;
            }
            if(next < 0 || next >= rooms.size()){
                if(next < 0) next = rooms.size() -1;
                else if(next >= rooms.size()) next = 0;
            }

            if (cur >= 0 && next >= 0 && cur < rooms.size() && next < rooms.size()) {
                RoomListResult.Data curData = rooms.get(cur);
                RoomListResult.Data nextData = rooms.get(next);
                loadImage(curView, curData.getPicUrl());
                loadImage(nextView, nextData.getPicUrl());
            }
        }
    }

    /**
     * 通知直播间切换
     *
     * @param currIndex
     *            当前房间位置
     */
    private void notifyRoomChanged(int currIndex) {
        int size = rooms.size();
        // Notifies only when the list has two or more rooms and currIndex is in range; null
        // entries and a missing listener are skipped.
        if (rooms != null && size >= 2) {
            if (currIndex < size) {
                RoomListResult.Data data = rooms.get(currIndex);
                if (data != null && roomChangedListener != null) {
                    roomChangedListener.onRoomChanged(data);
                }
            }
        }

    }

    /**
     * Loads the current room's cover into slot 0 and, when resetCurrentView is true, moves to slot
     * 0. It enables vertical swiping and the room-change listener only when there is more than one
     * room.
     */
    private void refreshViews(boolean resetCurrentView) {

        // 重新加载view后，重置当前view
        setOnCurrentViewChangedListener(null);

        if (rooms != null && !rooms.isEmpty()) {

            ImageView im = (ImageView)getChildAt(0);
            // currentIndex2 must be in range here; indexOfRoom only returns a valid index or 0.
            loadImage(im, rooms.get(currentIndex2).getPicUrl());

            if (resetCurrentView) setCurrentView(0);

            if (rooms.size() > 1) {
                setEnableDownScroll(true);
                setEnableUpScroll(true);
                setOnCurrentViewChangedListener(viewChangedListener);
            } else {
                setEnableDownScroll(false);
                setEnableUpScroll(false);
                setOnCurrentViewChangedListener(null);
            }
        }
    }

    /**
     * Slot 0 means a move to the previous room and NEXT_VIEW a move to the next; a move back to
     * CENTER_VIEW only reloads the neighbouring covers. Backward moves wrap: with 3 rooms, index 0
     * becomes 2. Forward moves clamp: with 3 rooms, moving from 1 to 2 reaches the last room, so
     * upward swiping is disabled and a loading toast is shown.
     */
    private OnCurrentViewChangedListener viewChangedListener = new OnCurrentViewChangedListener() {

        @Override
        public void onCurrentViewChanged(View currentView, int currIndex_VIEW) {

            if (currIndex_VIEW != CENTER_VIEW && rooms != null) {


                if (currIndex_VIEW == 0) {
                    currentIndex2--;
                    scrollDirection = NEXT_VIEW;
                    if (currentIndex2 < 0) {
                        // 索引小于0，设置为最后一个
                        currentIndex2 = rooms.size() - 1;
                    }
                    // Turns upward swiping back on after a forward move onto the last room turned
                    // it off.
                    setEnableUpScroll(true);
                } else if (currIndex_VIEW == NEXT_VIEW) {
                    currentIndex2++;
                    scrollDirection = CENTER_VIEW;
                    if (currentIndex2 >= rooms.size() - 1) {
                        // 已经滑倒底部，不能继续滑动
                        currentIndex2 = rooms.size() - 1;
                        setEnableUpScroll(false);
                        PromptUtils.showToast("更多数据加载中...");
                    }
                }
                // Scrolling stays paused until showCenterView resumes it.
                setPauseScroll(true);
                notifyRoomChanged(currentIndex2);
                LogUtils.error("LiveRoomVerticalScroll", "mItemIndex=" + currentIndex2 + "   size=" + rooms.size());
            } else {
                // 只是移动了当前view,无需通知房间切换
                preloadAdjacentImages();
            }
        }
    };

    /**
     * CENTER_VIEW in scrollDirection marks that the last move was forward, so this moves on to the
     * next room; otherwise it moves to the previous one.
     */
    public void continueScroll() {
        if(scrollDirection == CENTER_VIEW){
            scrollToNextRoom();
        }else{
            scrollToPreviousRoom();
        }

    }


    /**
     * A null or empty list is stored without touching the views. A non-empty list adds the two
     * placeholder slots each time this is called.
     */
    public void setRooms(List<RoomListResult.Data> rooms, long currentId) {
        this.rooms = rooms;
        if (rooms != null && rooms.size() > 0) {
            currentIndex2 = indexOfRoom(currentId);
            addPlaceholderViews();
            refreshViews(true);
        }
    }

    public void showCenterView() {
        setCurrentView(CENTER_VIEW);
        setPauseScroll(false);
    }

    public void setOnRoomChangedListener(OnRoomChangedListener onRoomChangedListener) {
        this.roomChangedListener = onRoomChangedListener;
    }

    public void updateRooms(List<RoomListResult.Data> rooms, long currentId) {

        this.rooms = rooms;
        // Unlike setRooms, this adds no views and keeps the current slot; a null list is stored
        // without a refresh.
        if (rooms != null && viewsReady) {
            currentIndex2 = indexOfRoom(currentId);
            refreshViews(false);
        }
    }

    /**
     * 切换到下个房间
     */
    public void scrollToNextRoom() {
        // Both scroll methods do nothing when the list is null or empty.
        if (rooms != null && rooms.size() > 0) {
            setCurrentView(NEXT_VIEW);
        }
    }

    /**
     * 切换到上个房间
     */
    public void scrollToPreviousRoom() {
        if (rooms != null && rooms.size() > 0) {
            setCurrentView(0);
        }
    }

    public boolean isReady() {
        return viewsReady;
    }


    /**
     * The view starts with horizontal listening and both swipe directions off and no view-change
     * listener; refreshViews turns swiping on once a list of more than one room is set.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        setEnableHorizontalListener(false);
        setEnableDownScroll(false);
        setEnableUpScroll(false);
        setOnCurrentViewChangedListener(null);
    }

    public void clearRooms() {
        if (rooms != null) {
            // This empties the same list object that was passed to setRooms or updateRooms, not a
            // copy.
            rooms.clear();
            rooms = null;
        }
        currentIndex2 = 0;
    }

}
