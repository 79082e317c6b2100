/*
 * Lets a user pick which seated targets (To items) something is sent to, switching between a
 * horizontal list of every target and a detail row for one chosen target. setGiftTargetList fills
 * the targetUsers list that the adapter draws. Selection lives in each To's selected flag, which
 * the adapter shows as a 2dp border. Tapping a cell runs internalSelectListener, which clears all
 * flags, marks the tapped target, shows the detail row and then calls the external listener. The
 * all-mic toggle flags every target except the one whose id matches the current user.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.GlideApp;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.widget.HorizontalListView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.AudioRoomAppointmentDlg;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioRoomSelectTargetUserView extends LinearLayout implements
    OnDataChangeObserver, View.OnClickListener, OnThemeChangeObserver {

    /**
     * Filled by ButterKnife.bind in initView, so the inflated layout must contain every one of
     * these ids.
     */
    @BindView(R.id.id_select_target_list)
    HorizontalListView mSelectTargetList;
    @BindView(R.id.id_select_user_hint)
    TextView mHintView;
    @BindView(R.id.target_item)
    LinearLayout mTargetItem;
    @BindView(R.id.id_gift_to_user_icon)
    RoundImageView mHeadIcon;
    @BindView(R.id.mic_index)
    RoundTextView mMicIndex;
    @BindView(R.id.nick_name)
    TextView mNickName;
    @BindView(R.id.more_user_list_action)
    ImageView mMoreUserListAction;
    @BindView(R.id.user_appointment_layout)
    LinearLayout mUserAppointmentLayout;
    @BindView(R.id.look_user_card)
    RoundTextView mLookUserCard;
    @BindView(R.id.audio_room_appointment)
    ImageView mAudioRoomAppointment;

    @BindView(R.id.mToAllMicIv)
    ImageView mToAllMicIv;
    @BindView(R.id.mToAllMicLayout)
    RelativeLayout mToAllMicLayout;

    private Context context;
    /**
     * This list is shared with the adapter and created once. setGiftTargetList replaces its
     * contents, and selection code changes the selected flags of its items in place.
     */
    private List<To> targetUsers = new ArrayList<>();
    private OnTargetUserSelect internalSelectListener;

    /**
     * 是否选择全麦
     */
    private boolean allMicSelected;
    /**
     * Null until setSelectedTarget runs. showTargetDetail and onClick read it without a null
     * check, so a target must be set before either runs.
     */
    private To selectedTarget;


    /**
     * Draws one cell per entry in targetUsers, in list order.
     */
    private BaseAdapter targetAdapter = new SimpleBaseAdapter() {
        @Override
        public int getCount() {
            return targetUsers != null ? targetUsers.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when none is offered for reuse. Its holder is kept in
            // the tag so later binds skip the id lookups.
            if (convertView == null) {
                convertView = inflate(getContext(),
                        R.layout.audio_room_target_user_item, null);
                convertView.setTag(new UserStyle1ViewHolder(convertView));
            }

            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof UserStyle1ViewHolder) {
                    final UserStyle1ViewHolder holder = (UserStyle1ViewHolder) tag;
                    if (targetUsers != null) {
                        final To item = targetUsers.get(position);
                        if (item != null) {
                            String picUrl = item != null ? item.getPic() : null;
                            GlideApp.with(getContext())
                                .load(picUrl)
                                .placeholder(R.drawable.default_img)
                                .fitCenter()
                                .into(holder.headIcon);
                            holder.starFlag.setText(String.valueOf(item.getMic_index()));
                            // Selected targets get a 2dp border and the rest get none. Flag
                            // changes show only after notifyDataSetChanged.
                            holder.headIcon.setBorderWidth(item.isSelected() ? DisplayUtils.dpToPx(2) : 0);
                            // The click listener is set on every bind, so a reused cell always
                            // reports the item it is currently showing.
                            convertView.findViewById(R.id.target_item_layout).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != internalSelectListener) {
                                        internalSelectListener.onSelect(item);
                                    }
                                }
                            });

                        }
                    }
                }
            }
            return convertView;
        }

        final class UserStyle1ViewHolder {
            private RoundImageView headIcon;
            private RoundTextView starFlag;


            UserStyle1ViewHolder(View view) {
                headIcon = (RoundImageView) view.findViewById(R.id.id_gift_to_user_icon);
                starFlag = (RoundTextView) view.findViewById(R.id.star_flag);

            }
        }
    };


    /**
     * Runs when the view is inflated from XML. initView inflates and binds the children here,
     * before onFinishInflate attaches the adapter.
     */
    public AudioRoomSelectTargetUserView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.initView();
    }

    /**
     * List mode hides the detail row and the user-action row, then redraws the cells so their
     * borders match the current flags.
     */
    private void showTargetList() {
        mTargetItem.setVisibility(View.GONE);
        mSelectTargetList.setVisibility(View.VISIBLE);
        targetAdapter.notifyDataSetChanged();
        mUserAppointmentLayout.setVisibility(View.GONE);
    }

    /**
     * The user-card button is visible in both branches. Only artists also get the appointment
     * button.
     */
    private void showTargetDetail() {
        mTargetItem.setVisibility(View.VISIBLE);
        mSelectTargetList.setVisibility(View.GONE);
        mUserAppointmentLayout.setVisibility(View.VISIBLE);
        if (!selectedTarget.isArtists()) {
            mLookUserCard.setVisibility(View.VISIBLE);
            mAudioRoomAppointment.setVisibility(View.GONE);
        } else {
            mLookUserCard.setVisibility(View.VISIBLE);
            mAudioRoomAppointment.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Inflating with this view as root has to come before bind, because the bound ids only
        // exist once the layout is inflated.
        inflate(context, R.layout.audio_room_select_target_user, this);
        ButterKnife.bind(this);
        // Tapping the detail row returns to the full list.
        mTargetItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTargetList();
            }
        });
        mLookUserCard.setOnClickListener(this);
        mAudioRoomAppointment.setOnClickListener(this);
        mToAllMicLayout.setOnClickListener(this);
        // Sets up the listener that every adapter cell calls on tap.
        initTargetSelectListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters this view from CommandCenter when it leaves the window.
        CommandCenter.getInstance().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // mSelectTargetList was already bound in the constructor, so the adapter can be attached
        // here.
        mSelectTargetList.setAdapter(targetAdapter);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onUpdateTargets() {

    }

    /**
     * Every key is ignored, so no data change alters this view.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {

    }

    @Override
    public void onThemeChange(ThemeEnum lastTheme) {
    }

    /**
     * Replaces the targets and resets the hint text. It then reapplies the current all-mic state
     * to the new entries and switches to list mode. For example, with all-mic on and three new
     * targets, one of them the current user, two end up flagged. A null list throws from addAll
     * after the list has already been cleared.
     */
    public void setGiftTargetList(List<To> userListReal) {
        if (targetUsers.size() > 0) {
            targetUsers.clear();
        }
        mHintView.setTextColor(context.getResources().getColor(R.color.white));
        mHintView.setText(context.getResources().getString(R.string.present_to_dot));

        mToAllMicIv.setImageResource(allMicSelected ? R.drawable.all_mic_selected : R.drawable.all_mic_unselected);

        targetUsers.addAll(userListReal);
        setAllMicSelected(allMicSelected);


    }

    /**
     * Counts all targets, whether or not they are selected.
     */
    public int getAllMicCount() {
        return targetUsers != null ? targetUsers.size() : 0;
    }

    /**
     * 清除麦位选择
     */
    public void clearSelection() {
        // Only flags change here. The all-mic icon and the cells stay as they are until a later
        // call refreshes them.
        this.allMicSelected = false;
        if (targetUsers != null) {
            for (To selected : targetUsers) {
                selected.setSelected(false);
            }
        }
    }

    public boolean isAllMicSelected() {
        return allMicSelected;
    }

    /**
     * Passing false keeps the all-mic state and the previous target's flag, then picks list or
     * detail mode from showTargetList.
     */
    public void selectTarget(To to, boolean showTargetList) {
        this.setSelectedTarget(to, false);
        if (showTargetList) {
            showTargetList();
        } else {
            showTargetDetail();
        }
    }


    /**
     * When clearAllMicStatus is false, the previous target keeps its flag, so two targets can end
     * up flagged. The argument must not be null.
     */
    public void setSelectedTarget(To to, boolean clearAllMicStatus) {
        if (clearAllMicStatus) {
            this.allMicSelected = false;
            mToAllMicIv.setImageResource(R.drawable.all_mic_unselected);
            if (selectedTarget != null) {
                selectedTarget.setSelected(false);
            }
        }
        this.selectedTarget = to;
        to.setSelected(true);
        targetAdapter.notifyDataSetChanged();

        // The more-users arrow is hidden for mic index 0 or when there is only one target. For
        // example, index 3 with four targets shows it.
        if (to.getMic_index() == 0 || targetUsers.size() == 1) {
            mMoreUserListAction.setVisibility(View.GONE);
        } else {
            mMoreUserListAction.setVisibility(VISIBLE);
        }
        ImageUtils.loadImage(mHeadIcon, to.getPic(),
            DisplayUtils.dpToPx(22), DisplayUtils.dpToPx(22),
            R.drawable.default_user_bg);
        mNickName.setText(to.getNickName());
        // The index badge is hidden for 0 but still keeps its text.
        if (to.getMic_index() == 0) {
            mMicIndex.setVisibility(GONE);
            mMicIndex.setText(String.valueOf(to.getMic_index()));
        } else {
            mMicIndex.setVisibility(VISIBLE);
            mMicIndex.setText(String.valueOf(to.getMic_index()));
        }

        // This is the same artist rule as in showTargetDetail. The publish-lock check below then
        // decides the user-card visibility.
        if (!this.selectedTarget.isArtists()) {
            mLookUserCard.setVisibility(VISIBLE);
            mAudioRoomAppointment.setVisibility(GONE);
        } else {
            mLookUserCard.setVisibility(VISIBLE);
            mAudioRoomAppointment.setVisibility(VISIBLE);
        }
        // INVISIBLE hides the button but keeps its space, so the row layout does not shift.
        if (LiveAudioManager.getPublishLocked()) {
            mLookUserCard.setVisibility(INVISIBLE);
        } else {
            mLookUserCard.setVisibility(VISIBLE);
        }

    }

    /**
     * 单击头像
     */
    public void initTargetSelectListener() {
        // clearSelection runs first so that only the tapped target stays flagged and all-mic is
        // off. The external listener is called last, after this view's state is settled.
        internalSelectListener = new OnTargetUserSelect() {
            @Override
            public void onSelect(To to) {
                clearSelection();
                setSelectedTarget(to, true);
                showTargetDetail();
                if (null != onTargetUserSelectListener)
                    onTargetUserSelectListener.onSelect(to);
            }
        };
    }

    /**
     * Sets the flag and its icon, switches to list mode, and then recomputes the flag of every
     * target.
     */
    private void setAllMicSelected(boolean selected) {
        this.allMicSelected = selected;
        mToAllMicIv.setImageResource(selected ? R.drawable.all_mic_selected : R.drawable.all_mic_unselected);

        this.showTargetList();
        if (targetUsers != null && !targetUsers.isEmpty()) {
            if (this.allMicSelected) {
                for (To to : targetUsers) {
                    // With all-mic on, every target is flagged except the one whose id equals
                    // UserUtils.getUserId().
                    to.setSelected(to.getId() != UserUtils.getUserId());
                }
            } else {
                // The comparison is by reference, so selectedTarget gets a border only if it is
                // the same object that sits in targetUsers.
                for (To to : targetUsers) {
                    to.setSelected(to == this.selectedTarget);
                }
            }
            // The cells are redrawn only when there is at least one target.
            this.targetAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        // Builds a user from the selected target and posts ISSUE_CLOSE_SEND_GIFT_PANEL before
        // opening the user dialog.
        if (mLookUserCard == view) {
            Audience.User user = new Audience.User();
            user.setId(selectedTarget.getId());
            user.setNickName(selectedTarget.getNickName());
            user.setAudioRoomUser(true);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_SEND_GIFT_PANEL);
            new UserInfoDialogNew(getContext()).showOperatePanel(user);
            return;
        }

        if (mAudioRoomAppointment == view) {
            AudioRoomAppointmentDlg audioRoomAppointmentDlg = new AudioRoomAppointmentDlg(getContext());
            // Copies the selected target's name, id and picture into the user the appointment
            // dialog needs.
            Message.AudioManyChat.AudioUser u = new Message.AudioManyChat.AudioUser();//模拟点麦用于点对点
            u.setNick_name(selectedTarget.getNickName());
            u.setUser_id(selectedTarget.getId());
            u.setPic_url(selectedTarget.getPic());
            audioRoomAppointmentDlg.setChatUser(u);
            audioRoomAppointmentDlg.show();
            return;
        }

        // Flips all-mic and reapplies it to every target.
        if (mToAllMicLayout == view) {
            this.setAllMicSelected(!this.allMicSelected);
            return;
        }

    }


    /**
     * Moves one element by swapping it with each neighbour in turn, and each item in between
     * shifts one place. For example, [a,b,c,d] moving 0 to 2 becomes [b,c,a,d]. Equal positions
     * leave the list unchanged, and an index out of range throws from Collections.swap.
     */
    private static <T> void moveItem(List<T> list, int oldPosition, int newPosition) {
        if (list == null) {
            return;
        }
        int i;
        if (oldPosition < newPosition) {
            for (i = oldPosition; i < newPosition; ++i) {
                Collections.swap(list, i, i + 1);
            }
        }

        if (oldPosition > newPosition) {
            for (i = oldPosition; i > newPosition; --i) {
                Collections.swap(list, i, i - 1);
            }
        }
    }

    /**
     * 用户选择目标监听
     */
    public static interface OnTargetUserSelect {
        /**
         * Receives the target that was tapped.
         */
        void onSelect(To selectedTarget);
    }

    /**
     * Optional listener, notified after the internal selection handling has finished.
     */
    private OnTargetUserSelect onTargetUserSelectListener;

    public void setOnTargetUserSelectListener(OnTargetUserSelect onTargetUserSelectListener) {
        this.onTargetUserSelectListener = onTargetUserSelectListener;
    }

}
