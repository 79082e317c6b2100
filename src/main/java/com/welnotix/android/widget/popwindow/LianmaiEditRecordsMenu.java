/*
 * Shows a dropdown list of stored records under an anchor, where the user can pick, delete or
 * clear rows, or swap in up to four keyword search results. The popup owns the stored list in
 * records and the last search in searchResult. The inner adapter references whichever list is on
 * screen, and its click handlers reach back into the popup to persist, dismiss or report a pick.
 * setupAdapter runs in the constructor, so updateRecords and searchStar can assume the adapter
 * exists. A picked id goes out through OnSelectListener, and the popup closes after it.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.LianmaiRecordsListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SearchStarResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class LianmaiEditRecordsMenu extends PopupWindow {
    private Context context;
    private View contentView;
    private RecyclerView recordsList;
    private CustomAapter adapter;
    /**
     * The stored list. The adapter may point at it or at searchResult, and the delete handler
     * compares references to tell which one it is showing.
     */
    private LianmaiRecordsListResult records;
    private LianmaiRecordsListResult searchResult;
    private LianmaiEditRecordsMenu.OnSelectListener selectListener;

    public LianmaiEditRecordsMenu(Context context) {
        super(context);
        this.context = context;
        this.contentView = View.inflate(context, R.layout.lianmai_history_record, null);
        this.recordsList = (RecyclerView)this.contentView.findViewById(R.id.history_records_list);
        this.setContentView(this.contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, with input mode 2 (PopupWindow.INPUT_METHOD_NOT_NEEDED), so the popup
        // neither takes focus nor interacts with the soft keyboard.
        this.setFocusable(false);
        this.setInputMethodMode(2);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup dismisses it.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setupAdapter();
    }

    private void applyLayoutManager() {
        // Looking up the list's own id on the list returns the list itself, so this is
        // recordsList. A fresh LinearLayoutManager, vertical by default, is attached after each
        // data change.
        RecyclerView recyclerView = (RecyclerView)this.recordsList.findViewById(R.id.history_records_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setupAdapter() {
        RecyclerView recyclerView = (RecyclerView)this.recordsList.findViewById(R.id.history_records_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is created only once. At construction records is still null, so the list
        // starts with zero rows until updateRecords supplies one.
        if (this.adapter == null) {
            this.adapter = new LianmaiEditRecordsMenu.CustomAapter(this.records, this.context);
        }

        recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    public void updateRecords(LianmaiRecordsListResult records) {
        this.records = records;
        // Relies on the adapter built in setupAdapter. The stored list replaces any search result
        // that was showing.
        this.adapter.setRecords(this.records);
        this.applyLayoutManager();
    }

    public void searchStar(String keyword, View anchor) {
        // A non-empty keyword starts a remote search. An empty keyword restores the stored list,
        // which may be null after a clear, and a null list shows no rows.
        if (keyword.length() > 0) {
            PublicAPI.searchStarByKeyword(keyword).execute(new RequestCallback<SearchStarResult>() {
                @Override
                public void onRequestSuccess(SearchStarResult result) {
                    // Caps the rows at four. The counter drops once per added user and the loop
                    // breaks at zero, so ten results yield four rows and two results yield two.
                    int maxResult = 4;

                    LianmaiRecordsListResult records = new LianmaiRecordsListResult();
                    List<LianmaiRecordsListResult.User> list = new ArrayList<>();

                    for (RoomListResult.Data data : result.getListData()) {
                        LianmaiRecordsListResult.User user = new LianmaiRecordsListResult.User();
                        user.setNickName(data.getNickName());
                        user.setId(data.getXyStarId());
                        list.add(user);
                        --maxResult;
                        if (maxResult == 0) {
                            break;
                        }
                    }

                    records.setList(list);
                    // Kept apart from records, so deleting a search row is never written to the
                    // cache.
                    LianmaiEditRecordsMenu.this.searchResult = records;
                    LianmaiEditRecordsMenu.this.adapter.setRecords(LianmaiEditRecordsMenu.this.searchResult);
                    LianmaiEditRecordsMenu.this.adapter.notifyDataSetChanged();
                    LianmaiEditRecordsMenu.this.applyLayoutManager();
                }

                // On failure nothing changes, and the list keeps what it showed before.
                @Override
                public void onRequestFailure(SearchStarResult result) {
                }
            });
        } else {
            this.adapter.setRecords(this.records);
            this.adapter.notifyDataSetChanged();
            this.applyLayoutManager();
        }

    }

    public void setOnSelectListener(LianmaiEditRecordsMenu.OnSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // Rebinds the rows after showing so they reflect the list the adapter currently holds.
        this.adapter.notifyDataSetChanged();
    }

    public interface OnSelectListener {
        void onSelect(long id);
    }

    /**
     * Binds whichever list it currently references. setRecords only swaps that reference, and
     * searchStar calls notifyDataSetChanged after each swap.
     */
    public class CustomAapter extends RecyclerView.Adapter<LianmaiEditRecordsMenu.BrokerViewHolder> {
        private Context context;
        private LianmaiRecordsListResult records;

        CustomAapter(LianmaiRecordsListResult records, Context context) {
            this.records = records;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(LianmaiEditRecordsMenu.BrokerViewHolder holder, final int position) {
            // An id of -1 marks the clear-history row. Only the clear-history button and the
            // divider show on it, and the normal item layout is hidden.
            if (this.records.getList().get(position).getId() == -1L) {
                holder.clearHistoryView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
            } else {
                holder.clearHistoryView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
            }

            holder.nickNameView.setText(this.records.getList().get(position).getNickName());
            holder.userIdView.setText(String.format("(%s)", String.valueOf(this.records.getList().get(position).getId())));
            holder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Removes the row at the position captured when it was bound.
                    // notifyDataSetChanged then rebinds every row, so each listener receives its
                    // new position.
                    CustomAapter.this.records.getList().remove(position);
                    CustomAapter.this.notifyDataSetChanged();
                    // Persists the list after the row is removed, only when it is the stored records.
                    if (CustomAapter.this.records == LianmaiEditRecordsMenu.this.records) {
                        Cache.saveLianMaiRecords(CustomAapter.this.records);
                    }

                    LianmaiEditRecordsMenu.this.applyLayoutManager();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a listener, a tap only records the click event and the popup stays
                    // open.
                    if (LianmaiEditRecordsMenu.this.selectListener != null) {
                        LianmaiEditRecordsMenu.this.selectListener.onSelect(CustomAapter.this.records.getList().get(position).getId());
                        LianmaiEditRecordsMenu.this.dismiss();
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.clearHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Clears the cache entry and both references, so getItemCount returns zero. A
                    // later empty-keyword search also shows nothing until updateRecords supplies a
                    // list.
                    Cache.removeCacheKey(ObjectCacheID.LIAN_MAI_RECORDS_RESULT.name());
                    CustomAapter.this.records = null;
                    LianmaiEditRecordsMenu.this.records = null;
                    CustomAapter.this.notifyDataSetChanged();
                    LianmaiEditRecordsMenu.this.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public LianmaiEditRecordsMenu.BrokerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lianmai_history_record_item, (ViewGroup)null);
            LianmaiEditRecordsMenu.BrokerViewHolder holder = LianmaiEditRecordsMenu.this.new BrokerViewHolder(view);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = super.getItemViewType(position);
            return viewType;
        }

        public void setRecords(LianmaiRecordsListResult records) {
            this.records = records;
        }

        @Override
        public int getItemCount() {
            // A null list, as after clear history or before updateRecords, counts as zero rows.
            return this.records == null ? 0 : this.records.getList().size();
        }
    }

    /**
     * Holds the row views. The nickname and id views are bound even on the clear-history row,
     * where they stay hidden.
     */
    public class BrokerViewHolder extends RecyclerView.ViewHolder {
        public View dividerView;
        public TextView clearHistoryView;
        public RelativeLayout itemLayout;
        public View rootView;
        public TextView nickNameView;
        public TextView userIdView;
        public TextView clearView;

        BrokerViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nickNameView = (TextView)itemView.findViewById(R.id.nick_name);
            this.userIdView = (TextView)itemView.findViewById(R.id.userid);
            this.clearView = (TextView)itemView.findViewById(R.id.clear);
            this.dividerView = itemView.findViewById(R.id.history_line);
            this.clearHistoryView = (TextView)itemView.findViewById(R.id.clear_history);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
        }
    }
}
