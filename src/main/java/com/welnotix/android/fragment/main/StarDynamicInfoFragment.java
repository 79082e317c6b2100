/*
 * Shows a horizontally paged detail view of one star's dynamic posts, starting from a position in
 * the list held by StarDynamicDataHelper. init reads that position from the arguments and looks up
 * the list entry to get the star id and post id. It then wires the close, paging, touch, like,
 * share and follow controls and calls requestData, whose success callback fills the adapter, moves
 * the pager to the returned index and reveals the title and bottom bars. Selecting the first or
 * last page fetches more posts on that side, and dragging further past either end, or tapping the
 * live badge, leaves for the star's room. View tags carry shared state between callbacks: tvCount
 * holds the total, and rlLive and imgPraise hold the current page's item.
 */
package com.welnotix.android.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.adapter.StarDynamicPagerAdapter;
import com.welnotix.android.cloudapi.StarDynamicAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarDynamicInfoResult;
import com.welnotix.android.cloudapi.result.StarDynamicResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsReportHelper;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.BaseOnPageChangeListener;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.MathUtils;
import com.welnotix.android.utils.PreferenceUtil;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.StarDynamicDataHelper;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.like.LikeButton;
import com.welnotix.android.widget.like.LikeLayout;
import com.welnotix.android.widget.like.OnLikeListener;
import com.welnotix.android.widget.popwindow.SharePopupWindow;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 西瓜圈 详情
 */

public class StarDynamicInfoFragment extends BaseFragment implements OnDataChangeObserver
{
    /**
     * Argument key under which instance stores the list index that init reads back into mPosition.
     */
    public static final String STAR_DYNAMIC_POSITION = "mPosition";
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.imgHeader)
    RoundImageView imgHeader;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.llHeader)
    LinearLayout llHeader;
    @BindView(R.id.llGuide)
    LinearLayout llGuide;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.llTitle)
    RelativeLayout llTitle;
    /**
     * Its tag holds the current page's item, set by setViewData and read by requestDynamicUp and
     * the like callbacks.
     */
    @BindView(R.id.A137b001)
    LikeButton imgPraise;
    @BindView(R.id.tvPraiseCount)
    TextView tvPraiseCount;
    @BindView(R.id.A137b002)
    ImageView imgShare;
    @BindView(R.id.tvShareCount)
    TextView tvShareCount;
    @BindView(R.id.imgPlaying)
    LottieAnimationView imgPlaying;
    @BindView(R.id.llGoLive)
    LinearLayout llGoLive;
    /**
     * Follow button, shown only when the star is neither the signed-in user nor already followed.
     */
    @BindView(R.id.A137b003)
    TextView tvAttention;
    @BindView(R.id.tvLiveCount)
    TextView tvLiveCount;
    @BindView(R.id.imgGo)
    ImageView imgGo;
    /**
     * Visible only when the last fetch reported the star as live; that visibility gates
     * drag-to-room, and its tag holds the current page's item, which enterRoom reads.
     */
    @BindView(R.id.A137b004)
    RoundRelativeLayout rlLive;
    @BindView(R.id.rlEnterRoom)
    RelativeLayout rlEnterRoom;
    @BindView(R.id.llBottom)
    RelativeLayout llBottom;
    /**
     * Returned by ButterKnife.bind and released in onDestroy, after which every bound view field
     * is null.
     */
    private Unbinder bind;
    /**
     * Index into StarDynamicDataHelper's list; stays 0 when the fragment has no arguments.
     */
    private int mPosition;
    /**
     * Star id taken from the list entry in init; checkattention and onAddFavStarSuccess compare
     * against it.
     */
    private long mStarId;
    private StarDynamicPagerAdapter mAdapter;
    /**
     * Direction codes sent as the type of fetchDynamicList: LEFT when the first page is selected,
     * RIGHT when the last is.
     */
    private static final int RIGHT = 2;
    private static final int LEFT = 1;
    /**
     * Minimum horizontal travel, in touch X units, before a drag at either end counts as a request
     * to enter the room; for example, a touch down at 300 and a move to 240 travels 60, which is
     * enough.
     */
    private static final float CRITICAL_VALUE = 50f;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so container is not used to resolve the root's layout
        // attributes.
        View view = inflater.inflate(R.layout.layout_star_dynamic_live, null);
        // Binding must come before init, which reads the bound views.
        bind = ButterKnife.bind(this, view);
        saveTagName(container);
        init();
        return view;
    }

    /**
     * The position should be a valid index into StarDynamicDataHelper's list; otherwise init falls
     * back to a blank DynamicData.
     */
    public static final Fragment instance(int position)
    {
        Fragment fragment = new StarDynamicInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(STAR_DYNAMIC_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void init()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mPosition = bundle.getInt(STAR_DYNAMIC_POSITION);
        }
        // A missing entry is replaced by a blank DynamicData, so the star id and post id reads
        // below never run on null.
        StarDynamicResult.DynamicData dynamicData = StarDynamicDataHelper.getInstance().getDynamicData(mPosition);
        if (dynamicData == null)
        {
            dynamicData = new StarDynamicResult.DynamicData();
        }
        mStarId = dynamicData.getStarId();
        mAdapter = new StarDynamicPagerAdapter();
        viewPager.setAdapter(mAdapter);
        // Compound drawables need explicit bounds; the icon is drawn 13 by 10 dp beside the count.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_img_dynamic);
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(13), DisplayUtils.dpToPx(10));
        tvCount.setCompoundDrawables(drawable, null, null, null);
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint ("ClickableViewAccessibility")
            @Override
            public void onClick(View v)
            {
                // The first close only shows the guide and clears the flag, so every later close
                // leaves the screen.
                if (PreferenceUtil.getInstance().getBoolean("star_dynamic_first_cloase", true))
                {
                    PreferenceUtil.getInstance().putBoolean("star_dynamic_first_cloase", false);
                    llGuide.setVisibility(View.VISIBLE);
                    // The guide hides on the first touch; returning false does not consume the
                    // event.
                    llGuide.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            llGuide.setVisibility(View.GONE);
                            return false;
                        }
                    });
                }
                else
                {
                    // When detached from an activity, the fragment opens MainActivity from the
                    // view's context instead of finishing.
                    if (getActivity() == null)
                    {
                        startActivity(new Intent(v.getContext(), MainActivity.class));
                    }
                    else
                    {
                        getActivity().finish();
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new BaseOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // setViewData runs before the edge check. With a single page, position 0 is both
                // the first and last page, but the else-if only requests LEFT.
                setViewData(position);
                if (position == 0)
                {
                    requestLoadMoreData(LEFT, position);
                }
                else if (position == mAdapter.getCount() - 1)
                {
                    requestLoadMoreData(RIGHT, position);
                }
            }
        });
        ScrollToRoom();
        checkattention();
        handleLikeClick();
        imgShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The observer is registered on each share tap; onDataChanged removes it after the
                // first notification it handles.
                DataChangeNotification.getInstance().addObserver(IssueKey.SHARE_COUNT_CHANGE, StarDynamicInfoFragment.this);
                int currentPosition = viewPager.getCurrentItem();
                StarDynamicInfoResult.DynamicData dynamicData = mAdapter.getItemData(currentPosition);
                SharePopupWindow sharePopupWindow = new SharePopupWindow(v.getContext(), dynamicData);
                sharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                sharePopupWindow.setCaptureView(mAdapter.getCaptureView());
                StarDynamicDataHelper.getInstance().setShareData(dynamicData);
            }
        });
        // Loads the first batch for the entry's post and star id; the views stay unfilled until
        // the callback arrives.
        requestData(dynamicData.getId(), mStarId);
        trackViewScreen();
    }

    /**
     * 点赞
     */
    private void handleLikeClick()
    {
        // Toggling the button sends the new state to requestDynamicUp.
        imgPraise.setOnLikeListener(new OnLikeListener()
        {
            @Override
            public void unLiked(LikeButton LikeButton)
            {
                requestDynamicUp(false);
            }

            @Override
            public void liked(LikeButton LikeButton)
            {
                requestDynamicUp(true);
            }
        });
        // The layout gesture can only like, never unlike. It reads the item that setViewData
        // stored as imgPraise's tag and does nothing if the item or the button is already liked.
        mAdapter.setLikeClickCallBack(new LikeLayout.LikeClickListener.LikeClickCallBack()
        {
            @Override
            public void onLike()
            {
                if (((StarDynamicInfoResult.DynamicData) (imgPraise.getTag())).isUp() || imgPraise.isLiked())
                {
                } else
                {
                    requestDynamicUp(true);
                }
            }

            @Override
            public void onClick()
            {
            }

        });
    }

    /**
     * Applies the first fetch result. getIndex is treated as one-based, so index 3 selects page 2.
     */
    private void setWindowStyle(StarDynamicInfoResult result)
    {
        if (result.isLive())
        {
            rlLive.setVisibility(View.VISIBLE);
        }
        else
        {
            rlLive.setVisibility(View.GONE);
        }
        int position = result.getIndex();
        // setViewData casts this tag to int as the total, so it must be set before setViewData
        // first runs.
        tvCount.setTag(result.getCount());
        String visitorCount = getCountStr(APIConfig.computeRetryDelay(result.getVisiterCount())).concat(" 人正在观看");
        tvLiveCount.setText(visitorCount);
        StarDynamicResult.DynamicData data = StarDynamicDataHelper.getInstance().getDynamicData(mPosition);
        if (data != null)
        {
            tvName.setText(data.getNickName());
            ImageUtils.loadUrl(imgHeader, data.getAvatar(), data.getWidth(), data.getHeight(), R.drawable.default_user_bg, false);
        }
        // No smooth scroll. ViewPager fires onPageSelected only when the item changes, which is
        // why requestData calls setViewData itself afterwards.
        viewPager.setCurrentItem(position - 1, false);
        // Both bars appear only once the first result has been applied.
        llBottom.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 西瓜圈关注
     */
    private void checkattention()
    {
        // The follow button is hidden for the user's own posts and for stars already followed.
        long id = UserUtils.getUserId();
        if (id == mStarId)
        {
            tvAttention.setVisibility(View.GONE);
        }
        else if (FollowedStarUtils.isFollowedStar(mStarId))
        {
            tvAttention.setVisibility(View.GONE);
        }
        else
        {
            tvAttention.setVisibility(View.VISIBLE);
        }
        tvAttention.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is closed by onAddFavStarSuccess or onAddFavStarFail, which are
                // reached through the command map built in onLoadCommandMap.
                PromptUtils.showProgressDialog(v.getContext(), R.string.committing);
                int currentPosition = viewPager.getCurrentItem();
                StarDynamicInfoResult.DynamicData dynamicData = mAdapter.getItemData(currentPosition);
                // Follows the current page's star rather than mStarId, and passes the live state
                // taken from rlLive's visibility.
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, v.getContext(), dynamicData.getStarId(), dynamicData.getNickName(), dynamicData.getPic(), dynamicData.getPic(), LiveCommonData.getVisitorCount(), LiveCommonData.getFollowersCount(), rlLive.getVisibility() == View.VISIBLE, new Finance()));
            }
        });
    }

    /**
     * 在首页或末页继续横向滑动时进入直播间
     */
    @SuppressLint ("ClickableViewAccessibility")
    private void ScrollToRoom()
    {
        // The listener always returns false, so ViewPager still receives every event and pages
        // normally.
        viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            // Per-listener state, reset on each ACTION_DOWN and used by later ACTION_MOVE events.
            float downX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging past an end enters the room only while the star is live.
                        if (rlLive.getVisibility() == View.GONE)
                        {
                            break;
                        }
                        // A positive moveX means the finger moved left, toward later pages. For
                        // example, a touch down at 100 and a move to 180 gives -80, which on page
                        // 0 enters the room.
                        float moveX = downX - event.getX();
                        if (Math.abs(downX - event.getX()) < CRITICAL_VALUE)
                        {
                            break;
                        }
                        int currentItem = viewPager.getCurrentItem();
                        if ((currentItem == 0 && moveX < 0) || (currentItem == mAdapter.getCount() - 1 && moveX > 0))
                        {
                            enterRoom();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        rlLive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enterRoom();
            }
        });
        rlEnterRoom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enterRoom();
            }
        });
    }

    private void enterRoom()
    {
        // The current page's item, stored by setViewData.
        StarDynamicInfoResult.DynamicData dynamicData = (StarDynamicInfoResult.DynamicData) rlLive.getTag();
        // The host is finished before the room is launched; getContext below still returns the
        // context, because finish does not detach the fragment immediately.
        if (getActivity() != null)
        {
            getActivity().finish();
        }
        RoomListResult.Data dataNew = new RoomListResult.Data();
        // The room id and star id are both set from the post's star id.
        dataNew.setRoomId(dynamicData.getStarId());
        dataNew.setIsLive(rlLive.getVisibility() == View.VISIBLE);
        dataNew.setStarId(dynamicData.getStarId());
        ShowUtils.enterRoomFromList(getContext(), dataNew, "西瓜圈");
    }

    /**
     * Refreshes the per-page views and tags for the selected item. For example, page 0 of a total
     * of 12 shows "1 / 12".
     */
    private void setViewData(int position)
    {
        StarDynamicInfoResult.DynamicData dynamicData = mAdapter.getItemData(position);
        rlLive.setTag(dynamicData);
        int count = (int) tvCount.getTag();
        tvCount.setText((position + 1) + " / " + count);
        tvShareCount.setText(getCountStr(dynamicData.getShareCount()));
        tvPraiseCount.setText(getCountStr(dynamicData.getUpCount()));
        imgPraise.setTag(dynamicData);
        // With zero likes, a placeholder string replaces the count.
        if (dynamicData.getUpCount() == 0)
        {
            tvPraiseCount.setText(R.string.star_dynamic_like);
        }
        imgPraise.setLiked(dynamicData.isUp());
        // An analytics failure is caught and printed, so it never stops the page update.
        try
        {
            new SensorsReportHelper().create().put("owner_id", dynamicData.getStarId()).put("slide_type", "slide_up_down").track("slide_around");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches more posts using the item at the edge page as the anchor, with type as the direction
     * and the fixed argument 50.
     */
    public void requestLoadMoreData(final int type, final int position)
    {
        StarDynamicInfoResult.DynamicData data = mAdapter.getItemData(position);
        StarDynamicAPI.fetchDynamicList(data.getId(), data.getStarId(), type, 50).setTag(getActivityName()).execute(UserUtils.getTokenKey(),
                new RequestCallback<StarDynamicInfoResult>()
                {
                    @Override
                    public void onRequestFailure(StarDynamicInfoResult result)
                    {

                    }
                    @Override
                    public void onRequestSuccess(StarDynamicInfoResult starDynamicInfoResult)
                    {
                        List<StarDynamicInfoResult.DynamicData> data = starDynamicInfoResult.getItems();
                        // A null view field means the bindings were cleared in onDestroy, so a
                        // late result is dropped.
                        if (tvPraiseCount == null) return;
                        if (!CheckUtils.isEmpty(data))
                        {
                            // Results for LEFT are passed to addItems with true, results for RIGHT
                            // with false.
                            mAdapter.addItems(data, type == LEFT);
                        }
                    }
                });
    }

    /**
     * The same upvote call serves both like and unlike, and b is the requested state. On success,
     * unliking decrements the count, and liking increments it only if the item was not already up:
     * for example, 5 becomes 6 on a fresh like and 4 on an unlike.
     */
    private void requestDynamicUp(final boolean b)
    {
        final StarDynamicInfoResult.DynamicData data = (StarDynamicInfoResult.DynamicData) imgPraise.getTag();
        StarDynamicAPI.upvoteDynamic(data.getId()).setTag(getActivityName()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>()
        {
            @Override
            public void onRequestSuccess(BaseResult result)
            {
                if (tvPraiseCount == null) return;
                int num = data.getUpCount();
                if (!b)
                {
                    tvPraiseCount.setText(R.string.star_dynamic_like);
                    num--;
                }
                else
                {
                    if (!data.isUp())
                    {
                        num++;
                    }
                }
                data.setUp_count(num);
                tvPraiseCount.setText(getCountStr(num));
                data.setIsUp(b);
                imgPraise.setLiked(b);
            }

            @Override
            public void onRequestFailure(BaseResult result)
            {
                PromptUtils.showToast(result.getMessage());
                // On failure, the button and the item are both set to the opposite of the
                // requested state.
                imgPraise.setLiked(!b);
                data.setIsUp(!b);
            }
        });
    }

    public void requestData(String id, long mStarId)
    {
        StarDynamicAPI.fetchDynamicInfo(id, mStarId).setTag(getActivityName()).execute(UserUtils.getTokenKey(), new RequestCallback<StarDynamicInfoResult>()
        {
            @Override
            public void onRequestSuccess(StarDynamicInfoResult result)
            {
                // viewPager is null once onDestroy has unbound the views.
                if (viewPager == null) return;
                List<StarDynamicInfoResult.DynamicData> data = result.getItems();
                if (!CheckUtils.isEmpty(data))
                {
                    // The first batch is passed to addItems with false, the same flag as RIGHT
                    // uses.
                    mAdapter.addItems(data, false);
                }
                setWindowStyle(result);
                // Called directly because the jump in setWindowStyle may not fire onPageSelected.
                setViewData(viewPager.getCurrentItem());
            }

            @Override
            public void onRequestFailure(StarDynamicInfoResult result)
            {
                PromptUtils.showToast(result.getMessage());
                PromptUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The suffix is appended only for 10000 or more: 12000 gets it, 9999 does not.
     */
    private String getCountStr(int num)
    {
        return MathUtils.formatCount(num).concat(num >= 10000 ? "万" : "");
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMethodMap) throws NoSuchMethodException
    {
        super.onLoadCommandMap(commandMethodMap);
        // Maps command IDs to methods by name through reflection, so renaming either method below
        // breaks the mapping.
        CommandMapBuilder.create(this, commandMethodMap).add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess").add(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail");
    }

    public void onAddFavStarSuccess(Long star)
    {
        // Compares by value after unboxing, and hides the button only when the followed star is
        // the one in mStarId.
        if (star == mStarId)
        {
            tvAttention.setVisibility(View.GONE);
        }
        PromptUtils.dismissProgressDialog();
    }

    public void onAddFavStarFail(Long star)
    {
        PromptUtils.dismissProgressDialog();
    }

    @Override
    public void onDestroy()
    {
        // The views are unbound here rather than in onDestroyView, which is why the callbacks
        // check fields such as viewPager and tvPraiseCount for null.
        super.onDestroy();
        if (imgPlaying != null)
        {
            imgPlaying.cancelAnimation();
        }
        if (bind != null)
        {
            bind.unbind();
        }
        // Removes the share observer if a share tap left it registered.
        DataChangeNotification.getInstance().removeObserver(this);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value)
    {
        // Only String values, compared against the current page's post id, are handled; null and
        // other values return early and keep the observer registered.
        if (value == null)
        {
            return;
        }
        if (!(value instanceof String))
        {
            return;
        }
        if (viewPager == null)
        {
            return;
        }
        int currentPosition = viewPager.getCurrentItem();
        StarDynamicInfoResult.DynamicData dynamicData = mAdapter.getItemData(currentPosition);
        if (((String) value).equals(dynamicData.getId()))
        {
            // Re-reads the share count from the current item, so it refreshes only for the page
            // being shown.
            tvShareCount.setText(getCountStr(dynamicData.getShareCount()));
        }
        // Reached for any String value that passes the checks above, matching or not, so one share
        // tap yields at most one handled notification.
        DataChangeNotification.getInstance().removeObserver(this);
    }
}
