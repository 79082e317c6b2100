/*
 * A dialog with two tabs, each showing a ranking list for one side of a link-up PK. show() rebinds
 * the views and sends a rank request for the id in the cached link-up status. On success the lists
 * are parsed into a map keyed by user id, the lists for selfId and otherId are picked, and a
 * single MVP is chosen between the two top entries. The list for the selected tab then goes to the
 * adapter. Pending requests are tracked so that onStop can cancel them, and bindPKId must be
 * called before show because the map lookups use those ids.
 */
package com.welnotix.android.widget.dialog.pk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.adapter.PkRankAdapter;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.result.LianMaiRankResult;
import com.welnotix.android.cloudapi.result.LianMaiStatusResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PK排行榜页.
 */
public class PKRankDialog extends BaseDialog {

    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.tvSelfRank)
    TextView tvSelfRank;
    @BindView(R.id.tvOtherRank)
    TextView tvOtherRank;
    @BindView(R.id.layout_tvRank)
    LinearLayout layoutTvRank;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    PkRankAdapter pkRankAdapter;
    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so the views are set by the time the body uses recyclerView and the tabs.
     */
    Unbinder unbinder = ButterKnife.bind(this);
    /**
     * Used as map keys in decimal string form, paired with otherId.
     */
    private long selfId;
    private List<LianMaiRankResult.User> selfList;
    private long otherId;
    private List<LianMaiRankResult.User> otherList;
    /**
     * Requests still in flight; onStop cancels each of them.
     */
    private List<Request> requestList;

    public PKRankDialog(Context context) {
        super(context, R.layout.dialog_pk_rank);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        pkRankAdapter = new PkRankAdapter();
        recyclerView.setAdapter(pkRankAdapter);
        // The self tab is selected by default.
        tvSelfRank.setSelected(true);
        tvOtherRank.setSelected(false);
        requestList = new ArrayList<>();
    }

    /**
     * Shows the list of whichever tab is selected. It returns early once unbind has cleared the
     * tab views.
     */
    private void selectedAction() {
        if (tvSelfRank == null || tvOtherRank == null || pkRankAdapter == null) {
            return;
        }
        if (tvSelfRank.isSelected()) {
            pkRankAdapter.setData(selfList);
        } else if (tvOtherRank.isSelected()) {
            pkRankAdapter.setData(otherList);
        }
    }

    public void bindPKId(long selfId, long otherId) {
        this.selfId = selfId;
        this.otherId = otherId;
    }

    public void getPkRankList() {
        // With no cached status, or one without a type, no request is made and the lists keep
        // their earlier contents.
        final LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();

        if (lianMaiStatusResult == null || lianMaiStatusResult.getType() == null) {
            return;
        }

        if (requestList == null) {
            requestList = new ArrayList<>();
        }

        // The request is added to the list before execute so that onStop can cancel it even while
        // it is pending.
        final Request request = MobileLiveAPI.getLianMaiRank(lianMaiStatusResult.getId());
        requestList.add(request);
        request.execute(new RequestCallback<LianMaiRankResult>() {
            @Override
            public void onRequestFailure(LianMaiRankResult response) {
                // Each request leaves the pending list on both failure and success.
                requestList.remove(request);
            }

            @Override
            public void onRequestSuccess(LianMaiRankResult response) {
                requestList.remove(request);

                // The map is parsed from the static LianMaiRankResult.jsonString field, not from
                // fields of the response object. Its keys are user ids as strings, each mapped to
                // a ranked user list.
                Map<String, List<LianMaiRankResult.User>> listMap = JSONUtils
                        .fromJson(LianMaiRankResult.jsonString,
                                new TypeToken<Map<String, List<LianMaiRankResult.User>>>() {
                                }.getType());

                // The ids become keys by string concatenation; for example, selfId 1024 looks up
                // "1024".
                selfList = listMap.get(selfId + "");
                otherList = listMap.get(otherId + "");

                // A side with no entry gets an empty list, so the adapter always receives a
                // non-null list after a successful load.
                if (selfList == null)
                    selfList = new ArrayList<>();

                if (otherList == null)
                    otherList = new ArrayList<>();

                LianMaiRankResult.User userSelf = null, userOther = null;
                // The first user of each non-empty list is marked MVP for now.
                if (selfList != null && selfList.size() > 0) {
                    userSelf = selfList.get(0);
                    userSelf.setMvp(true);
                }
                if (otherList != null && otherList.size() > 0) {
                    userOther = otherList.get(0);
                    userOther.setMvp(true);
                }

                // When both sides have a top user, only the higher score keeps MVP and a tie goes
                // to self. For example, 500 against 500 leaves self as MVP, and 300 against 800
                // moves it to other.
                if (userSelf != null && userOther != null) {
                    if (userSelf.getScore() >= userOther.getScore()) {
                        userSelf.setMvp(true);
                        userOther.setMvp(false);
                    } else {
                        userOther.setMvp(true);
                        userSelf.setMvp(false);
                    }
                }

                // Refreshes the adapter with whichever tab is selected now.
                selectedAction();

            }

        });
    }

    @OnClick({R.id.ivClose, R.id.tvSelfRank, R.id.tvOtherRank})
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Close dismisses the dialog; each tab selects itself, deselects the other and reloads the
        // adapter.
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvSelfRank:
                tvSelfRank.setSelected(true);
                tvOtherRank.setSelected(false);
                selectedAction();
                break;
            case R.id.tvOtherRank:
                tvSelfRank.setSelected(false);
                tvOtherRank.setSelected(true);
                selectedAction();
                break;
        }
        // The click is reported to analytics after it is handled, for every id in the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (requestList != null) {
            // The loop runs over a copy, so changes to requestList during cancellation cannot
            // break it.
            for (Request request : new ArrayList<>(requestList)) {
                if (request != null)
                    request.cancel();
            }
            requestList.clear();
        }

        // Unbinding nulls the view fields, which is why show() binds again.
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void show() {
        super.show();
        // Rebinding comes before the request, so the views are set again when the response
        // arrives.
        unbinder = ButterKnife.bind(this);
        getPkRankList();
    }
}
