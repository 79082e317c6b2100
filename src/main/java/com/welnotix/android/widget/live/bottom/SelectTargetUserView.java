/*
 * Shows a horizontal list of message or gift targets, each with avatar, nickname and star badge,
 * and highlights the entry at selectedIndex. targetList backs the adapter. setTargetList puts an
 * id-0 "所有人" entry first, and setGiftTargetList shows its list as given in gift mode. addUser and
 * addTargetUser find or append an entry, usually move it to index 1 and select it. selectAllUsers
 * stashes the list in savedTargetList and shows only the id-0 entry, and addTargetUser puts the
 * stash back. Tapping an item updates selectedIndex, tells the OnTargetUserSelect listener and
 * records an analytics event.
 */
package com.welnotix.android.widget.live.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.GlideApp;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.widget.HorizontalListView;
import com.welnotix.android.widget.common.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTargetUserView extends LinearLayout implements OnDataChangeObserver, View.OnClickListener, OnThemeChangeObserver {

    @BindView(R.id.id_select_target_list)
    HorizontalListView mSelectTargetList;
    @BindView(R.id.id_select_user_hint)
    TextView mHintView;

    private Context context;
    private List<To> targetList = new ArrayList<To>();
    /**
     * Holds the list hidden by selectAllUsers until addTargetUser restores it.
     */
    private List<To> savedTargetList = new ArrayList<To>();
    /**
     * True while targetList holds only the id-0 entry put there by selectAllUsers.
     */
    private boolean allUsersMode = false;
    /**
     * Set by setGiftTargetList and never cleared in this class; it picks the analytics event and
     * the white nickname text.
     */
    private boolean giftMode = false;
    /**
     * Position drawn with the selected background; the list setters leave it unchanged.
     */
    private int selectedIndex = 0;

    public SelectTargetUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.select_target_user, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Moves one element by adjacent swaps, so the items between shift by one and keep their order.
     * Example: moving index 3 to 1 in [a, b, c, d] swaps 3 with 2, then 2 with 1, giving [a, d, b,
     * c]. Equal positions change nothing, and both must be valid indexes.
     */
    private static <T> void moveItem(List<T> list, int oldPosition, int newPosition) {
        if (list == null) {
            return;
        }

        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(list, i, i + 1);

            }
        }

        if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
    }

    /**
     * 添加聊天用户为目标，移到第二位并选中。
     *
     * @param user
     */
    public void addUser(ChatUserInfo user) {
        To to = new To();
        to.setId(user.getId());
        to.setNickName(user.getName());
        to.setType(UserRole.NORMAL_USER.getValue());
        to.setPic(user.getUserPic());
        // Does nothing on an empty list, so a user can only be added after a list has been set.
        if (targetList.size() > 0) {
            boolean needAdd = true;
            for (int i = 0; i < targetList.size(); i++) {
                // A user already in the list is selected where it stands instead of being added
                // twice.
                if (user.getId() == targetList.get(i).getId()) {
                    needAdd = false;
                    selectedIndex = i;
                    break;
                }
            }

            if (needAdd) {
                targetList.add(to);
                selectedIndex = targetList.size() - 1;
            }

            // Index 0 keeps its entry, usually the id-0 entry, and the chosen user goes to index
            // 1.
            if (targetList.size() > 1) {
                moveItem(targetList, selectedIndex, 1);
                selectedIndex = 1;
            }
            adapter.notifyDataSetChanged();
            // Scrolls the list so the selected item is in view.
            mSelectTargetList.setSelection(selectedIndex);
        }
    }

    /**
     * 添加目标用户并选中，退出“所有人”模式
     *
     * @param to
     */
    public void addTargetUser(To to) {
        // Leaves all-users mode even when the list is empty and nothing else changes.
        allUsersMode = false;
        if (targetList.size() > 0) {
            // An id-0 first entry is removed and any stashed list is appended. After
            // selectAllUsers this brings back the earlier list; after setTargetList the stash is
            // empty, so it only drops the id-0 entry.
            if ((targetList.get(0).getId() == 0)) {
                targetList.remove(0);
                if (savedTargetList.size() != 0) {
                    targetList.addAll(savedTargetList);
                    savedTargetList.clear();
                }
            }

            boolean needAdd = true;
            for (int i = 0; i < targetList.size(); i++) {
                if (to.getId() == targetList.get(i).getId()) {
                    needAdd = false;
                    selectedIndex = i;
                    break;
                }
            }

            if (needAdd) {
                targetList.add(to);
                selectedIndex = targetList.size() - 1;
            }

            if (targetList.size() > 1) {
                // The star, as given by LiveCommonData.getStarId, is selected where it stands
                // rather than moved.
                if (to.getId() != LiveCommonData.getStarId()) {
                    moveItem(targetList, selectedIndex, 1);
                    selectedIndex = 1;
                }
            }

            adapter.notifyDataSetChanged();
            mSelectTargetList.setSelection(selectedIndex);
        }
    }

    /**
     * Swaps the current list into savedTargetList and shows only an id-0 entry; a second call
     * while in this mode does nothing, so the stash is not overwritten.
     */
    public void selectAllUsers() {
        if (!allUsersMode) {
            savedTargetList.clear();
            savedTargetList.addAll(targetList);
            targetList.clear();

            To all = new To();
            all.setNickName("所有人");
            all.setType(UserRole.NORMAL_USER.getValue());
            all.setId(0L);
            targetList.add(all);

            allUsersMode = true;
            selectedIndex = 0;
            adapter.notifyDataSetChanged();
            mSelectTargetList.setSelection(selectedIndex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view from CommandCenter when it leaves the window.
        CommandCenter.getInstance().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        // Called once XML inflation of this view finishes, after the constructor has bound
        // mSelectTargetList, so the adapter can be set here.
        super.onFinishInflate();
        mSelectTargetList.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
    }

    /**
     * Switches to gift mode: no id-0 entry is added, the hint turns white with the gift prompt,
     * and savedTargetList keeps its contents.
     */
    public void setGiftTargetList(List<To> list) {
        if (targetList.size() > 0) {
            targetList.clear();
        }
        giftMode = true;
        allUsersMode = false;
        mHintView.setTextColor(context.getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        mHintView.setText(context.getResources().getString(R.string.present_to_dot));
        targetList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnTargetUserSelectListener(OnTargetUserSelect listener) {
        this.listener = listener;
    }

    /**
     * Chat list setter; giftMode and selectedIndex keep their current values.
     */
    public void setTargetList(List<To> list) {

        if (targetList.size() > 0) {
            targetList.clear();
        }

        To all = new To();
        all.setNickName("所有人");
        all.setType(UserRole.NORMAL_USER.getValue());
        all.setId(0L);
        // The id-0 entry is always at index 0. allUsersMode is left unchanged; the entries saved
        // from an earlier list are dropped.
        savedTargetList.clear();
        targetList.add(all);
        targetList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // This handler only reports the click to analytics; selection is handled by each row's own
        // listener in the adapter.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onThemeChange(ThemeEnum theme) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public interface OnTargetUserSelect {
        void onTargetSelected(To to);
    }

    private OnTargetUserSelect listener;

    private BaseAdapter adapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            return targetList != null ? targetList.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Context context = SelectTargetUserView.this.getContext();

            final ViewHolder holder;
            // Rows are recycled through the ViewHolder stored as the row view's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.target_user_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (targetList != null) {
                To to = targetList.get(position);

                // The id-0 entry always gets the all-person icon instead of a loaded picture.
                if (to.getId() == 0) {
                    holder.avatarView.setImageResource(R.drawable.default_all_person_icon);
                } else {

                    String url = null;
                    if (to != null) {
                        url = to.getPic();
                    }

                    // Activity.isDestroyed exists from API 17, so older devices load without the
                    // check. When the activity cannot be found or is destroyed, no load starts and
                    // a recycled row keeps its previous avatar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Activity activity = ActivityManager.getActivity(context);
                        if (activity != null && !activity.isDestroyed()) {
                            loadAvatar(context, holder, url);
                        }
                    } else {
                        loadAvatar(context, holder, url);
                    }
                }

                holder.nickNameView.setText(to.getNickName());

                if (to.ismStarFlag()) {
                    holder.starFlagView.setVisibility(View.VISIBLE);
                } else {
                    holder.starFlagView.setVisibility(View.GONE);
                }

            }

            // A new listener is set on each bind so it captures this row's current position.
            convertView.findViewById(R.id.target_item_layout).setOnClickListener(new OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every row so the highlight moves to the tapped
                    // one.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onTargetSelected(targetList.get(position));
                    }

                    if (giftMode) {
                        // The tracked target is the id with a leading space, or "所有人" for the id-0
                        // entry; gift mode and the star badge choose which event name is sent.
                        long targetId = targetList.get(position).getId();
                        String target = targetId != 0 ? " " + targetId : "所有人";
                        SensorsAutoTrackUtils.getInstance().trackEvent(v, "Atc022b002", target);
                    } else {
                        long targetId = targetList.get(position).getId();
                        String target = targetId != 0 ? " " + targetId : "所有人";
                        if (targetList.get(position).ismStarFlag()) {
                            SensorsAutoTrackUtils.getInstance().trackEvent(v, "Atc023b003", target);
                        } else {
                            SensorsAutoTrackUtils.getInstance().trackEvent(v, "Atc023b002", target);
                        }
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Both backgrounds are set explicitly because a recycled row carries the previous
            // row's background.
            if (selectedIndex != position) {
                convertView.findViewById(R.id.target_item_layout).setBackgroundResource(R.drawable.target_user_item_bg_0);
            } else {
                convertView.findViewById(R.id.target_item_layout).setBackgroundResource(R.drawable.target_user_item_bg_1);
            }

            // White is only ever set and never undone, so rows keep white text once gift mode
            // starts.
            if (giftMode) {
                holder.nickNameView.setTextColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
            }
            return convertView;
        }

        final class ViewHolder {
            private RoundImageView avatarView;
            private RoundImageView starFlagView;
            private TextView nickNameView;
            private LinearLayout itemLayout;

            ViewHolder(View itemView) {
                avatarView = itemView.findViewById(R.id.o_nickname);
                starFlagView = itemView.findViewById(R.id.star_flag);
                nickNameView = itemView.findViewById(R.id.nick_name);
                itemLayout = itemView.findViewById(R.id.target_item_layout);
            }
        }

        private void loadAvatar(Context context, ViewHolder holder, String url) {
            // Shows default_img until the picture loads and scales the result with fitCenter into
            // the round avatar view.
            GlideApp.with(context).load(url).placeholder(R.drawable.default_img).fitCenter().into((holder.avatarView));
        }

    };
}
