/*
 * A drop-down popup that lists saved logins read from Cache. Each row shows an avatar, a shortened
 * nickname with the numeric id, and a delete button. The full list lives in loginInfos, while the
 * adapter keeps its own copy of the visible rows, filled by update or narrowed by filter on id or
 * nickname text. Tapping a row passes its LoginInfo to the select listener, if one is set, and
 * closes the popup. A delete is confirmed in a dialog, then removes the entry from both lists and
 * saves the rest back to Cache.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：快速登录下拉框
 */
public class FastLoginPopWindow extends PopupWindow {
    /**
     * The full cached list. update and reloadLoginInfos reload it, and the delete dialog edits it.
     */
    private List<LoginInfo> loginInfos;
    /**
     * A scratch list reused by filter. The adapter copies it, so clearing it on the next filter
     * does not change the rows already shown.
     */
    private List<LoginInfo> displayedLogins = new ArrayList<LoginInfo>();
    private OnItemSelectListener itemSelectListener;
    private OnWindowDismissListener dismissListener;
    private ShowListener showListener;
    private FastLoginAdapter adapter;
    private ListView listView;
    private Context context;

    public FastLoginPopWindow(Context context, OnItemSelectListener itemSelectListener, OnWindowDismissListener listener) {
        super(context);
        this.context = context;
        View contentView = View.inflate(context, R.layout.fast_login_list_view, null);
        setContentView(contentView);
        listView = (ListView) contentView.findViewById(R.id.listView);
        setWidth(DisplayUtils.dpToPx(303));
        //noinspection ResourceType
        setHeight(DisplayUtils.dpToPx(185));
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //noinspection ResourceType
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        this.itemSelectListener = itemSelectListener;
        this.dismissListener = listener;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's list rather than loginInfos because position refers to the
                // visible, possibly filtered, rows.
                List<LoginInfo> list = adapter.loginInfos;
                if (list != null && list.size() > position) {
                    LoginInfo loginInfo = list.get(position);
                    if (loginInfo != null) {
                        if (FastLoginPopWindow.this.itemSelectListener != null) {
                            FastLoginPopWindow.this.itemSelectListener.onItemSelect(loginInfo);
                        }
                    }
                }
                // The popup closes even when the position is out of range or the entry is null.
                dismiss();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // The adapter starts empty. Rows appear only after update or filter fills it; the
        // constructor only loads loginInfos.
        adapter = new FastLoginAdapter();

        listView.setAdapter(adapter);

        // init loginInfos
        this.loginInfos = Cache.getLoginInfos();
    }

    private void updateHeight() {
        // Six or more saved entries get a fixed 226dp height so the list scrolls; fewer entries
        // wrap their content. The count comes from the full list, not from the filtered rows.
        if (loginInfos.size() >= 6) {
            setHeight(DisplayUtils.dpToPx(226));
        } else {
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Keeps a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private RoundRelativeLayout root;
        private ImageView headImage;
        private TextView nameText;
        private View clearButton;
        private View bottomLine;

        public ViewHolder(View view) {
            root = (RoundRelativeLayout) view;
            headImage = (ImageView) view.findViewById(R.id.img_fast_login_item_head);
            nameText = (TextView) view.findViewById(R.id.txt_fast_login_name);
            clearButton = view.findViewById(R.id.img_clear_fast_login_item);
            bottomLine = view.findViewById(com.xiaoneng.xnchatui.R.id.bottomLine);
        }
    }

    public class FastLoginAdapter extends SimpleBaseAdapter {
        List<LoginInfo> loginInfos = new ArrayList<LoginInfo>();

        /**
         * Copies the entries into the adapter's own list, so later changes to the passed list do
         * not reach the rows until the next call.
         */
        public void setLoginInfos(List<LoginInfo> loginInfos) {
            this.loginInfos.clear();
            this.loginInfos.addAll(loginInfos);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return loginInfos != null ? loginInfos.size() : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_fast_login_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The divider is hidden on the last row only.
            if (position == loginInfos.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            final LoginInfo loginInfo = loginInfos.get(position);
            //noinspection ResourceType
            ImageUtils.loadUrlWithMaxSize(holder.headImage, loginInfo.getUserInfoResult().getData().getPicUrl(), R.drawable.default_user_bg);
            // The nickname is shortened by truncate with 4, then joined to the id with a space.
            String nameId = StringUtils.truncate(loginInfo.getUserInfoResult().getData().getNickName(), 4) + " " + loginInfo.getUserInfoResult().getData().getId();
            holder.nameText.setText(nameId);
            // A new listener is set on each bind and captures the row's current entry, so a
            // recycled row deletes the entry it now shows.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {

                    showDeleteDialog(loginInfo);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }

    private void showDeleteDialog(final LoginInfo loginInfo) {
        StandardDialog dialog = new StandardDialog(context);
        String text = "您确定删除账号（" + loginInfo.getUserInfoResult().getData().getNickName() + "）的记录吗？";
        dialog.setContentText(text);
        //noinspection ResourceType
        dialog.setPositiveButtonText2(R.string.delete);
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Removes the same entry from the visible rows and from the full list, with
                // LoginInfo equality deciding which element goes. The full list is then written
                // back to Cache.
                adapter.loginInfos.remove(loginInfo);
                // 更新内存
                loginInfos.remove(loginInfo);
                // 更新缓存
                Cache.saveLoginInfos(loginInfos);

                // If no visible rows are left, the popup closes. Otherwise the height is
                // recomputed from the remaining full list and the rows are refreshed.
                if (adapter.getCount() == 0) {
                    dismiss();
                } else {
                    updateHeight();
                    adapter.notifyDataSetChanged();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.show();
    }

    public void show(View anchor) {
        if (anchor == null) {
            return;
        }
        // Opens 5dp below the anchor.
        showWithOffset(anchor, DisplayUtils.dpToPx(5));
        if (anchor == null) {
            return;
        }
    }

    public void showWithOffset(View anchor, int paddingTop) {
        // Opens only when the activity is valid, at least one login is loaded and the anchor is
        // non-null. The height is set before showAsDropDown so it applies to this showing.
        // paddingTop is the vertical offset from the anchor's bottom edge.
        if (!CheckUtils.isActivityValid(context)) {
            return;
        }
        if (loginInfos == null || loginInfos.size() <= 0) {
            return;
        }
        if (anchor == null) {
            return;
        }
        updateHeight();
        if (anchor == null) {
            return;
        }
        showAsDropDown(anchor, 0, paddingTop);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void dismiss() {
        // The listener is told true on every dismiss, whether the popup closed after a selection,
        // after the last delete or from an outside touch.
        dismissListener.onDismiss(true);
        super.dismiss();
    }

    @Override
    public void update() {
        // 重新读取缓存
        loginInfos = Cache.getLoginInfos();
        // Overrides PopupWindow's no-argument update without calling super. It rereads Cache and
        // shows every entry, which drops any active filter.
        adapter.setLoginInfos(loginInfos);
    }

    /**
     * Returns whether any logins are cached, without changing the adapter.
     */
    public boolean reloadLoginInfos() {
        loginInfos = Cache.getLoginInfos();
        return loginInfos != null && loginInfos.size() > 0;
    }

    /**
     * Returns true only when a non-empty query matches at least one entry. An empty query shows
     * all rows but returns false. A null or empty list also returns false and leaves the adapter
     * as it was.
     */
    public boolean filter(String content) {
        boolean results = false;

        if (loginInfos != null && loginInfos.size() > 0) {
            if (TextUtils.isEmpty(content)) {
                // 重新刷新
                update();
            } else {
                displayedLogins.clear();
                LoginInfo loginInfoItem = null;
                for (int i=0; i<loginInfos.size(); i++) {
                    loginInfoItem = loginInfos.get(i);

                    long loginInfoId = loginInfoItem.getUserInfoResult().getData().getId();
                    String loginInfoName = loginInfoItem.getUserInfoResult().getData().getNickName();
                    String loginInfoIdStr = "";
                    // An id of zero or less becomes an empty string, which never contains a
                    // non-empty query, so only the nickname can match such an entry.
                    if (loginInfoId > 0) {
                        loginInfoIdStr = "" + loginInfoId;
                    }
                    // Matching is a case-sensitive substring test. For example, the query 23
                    // matches id 1234, and the nickname is then not checked.
                    if (loginInfoIdStr.contains(content)) {
                        displayedLogins.add(loginInfoItem);
                    } else if (loginInfoName.contains(content)) {
                        displayedLogins.add(loginInfoItem);
                    }
                }

                adapter.setLoginInfos(displayedLogins);

                if (displayedLogins != null && displayedLogins.size() > 0) {
                    results = true;
                }
            }
        }

        return results;
    }

    public interface OnItemSelectListener {
        void onItemSelect(LoginInfo loginInfo);
    }

    public interface OnWindowDismissListener {
        void onDismiss(boolean hasSelectLoginInfo);
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    public interface ShowListener {
        void onShow();
    }
}
