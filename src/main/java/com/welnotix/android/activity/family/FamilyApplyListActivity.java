/*
 * Shows the list of family join applications and lets the user pass or refuse each one. onResume
 * starts a list refresh, except when the user is logged out and a nonzero family id was passed.
 * The ZrcListView then calls onRefreshStart, which fetches page 1 of up to 20 applications into
 * mApplyListResult. The inline adapter renders every row from that shared result. Pressing pass or
 * refuse first marks the row as requesting, which hides its buttons, and then sends the decision.
 * The request callback writes the final status, or reverts the row to unhandled, and redraws the
 * list.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.data.FamilyApply;
import com.welnotix.android.cloudapi.result.FamilyApplyListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class FamilyApplyListActivity extends ActionBarActivity implements ZrcListView.OnRefreshStartListener
{
    private ZrcListView mListView;
    /**
     * Status codes compared against FamilyApply.getStatus() in bindHolder; 1 and 2 are also sent
     * to the server as the handle type, while 10 is set locally by setApplyRquestStatus while a
     * decision is in flight.
     */
    private final static int HANDLE_REFUSE_TYPE = 1;
    private final static int HANDLE_PASS_TYPE   = 2;
    private final static int UNHANDLE_TYPE   = 3;
    private final static int HANDLE_REQUESTING   = 10;
    /**
     * Single data source for the adapter; null until the first successful refresh and replaced
     * wholesale by each later one.
     */
    private FamilyApplyListResult mApplyListResult;
    /**
     * Only page 1 with up to 20 entries is ever requested, since this screen has no load-more
     * path.
     */
    private final static int KEY_PAGE = 1;
    private final static int KEY_SIZE = 20;

    /**
     * Filled from the "family_id" extra with 0 as the default; read only by the login check in
     * onResume.
     */
    private long mUserId;

    private BaseAdapter mApplyListAdapter = new BaseAdapter()
    {

        @Override
        public int getCount()
        {
            // A null result or a null or empty list counts as zero rows, so getView never reads
            // mApplyListResult before the first fetch lands.
            if(mApplyListResult == null || mApplyListResult.getDataList() == null || mApplyListResult.getDataList().size() == 0)
            {
                return 0;
            }
            else
            {
                return mApplyListResult.getDataList().size();
            }
        }

        @Override
        public Object getItem(int i)
        {
            return mApplyListResult.getDataList().get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position doubles as the item id.
            return i;
        }

        // Caches a row's child views in the row's tag so recycled rows skip the findViewById
        // lookups.
        class ViewHolder
        {
            private ImageView avatar;
            private TextView levelView;
            private TextView nameView;
            private TextView statusText;
            private Button passButton;
            private Button refuseButton;
            public void bindViews(View view)
            {
                avatar = (ImageView) view.findViewById(R.id.family_member_pic);
                levelView = (TextView) view.findViewById(R.id.family_member_level);
                nameView = (TextView) view.findViewById(R.id.family_member_name);
                passButton = (Button) view.findViewById(R.id.id_handle_pass_btn);
                refuseButton = (Button) view.findViewById(R.id.id_handle_refuse_btn);
                statusText = (TextView) view.findViewById(R.id.id_apply_status_txt);
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            ViewHolder holder;
            // A new row is inflated and given a fresh holder; a recycled row reuses the holder
            // stored in its tag.
            if(view == null)
            {
                holder = new ViewHolder();
                view = View.inflate(FamilyApplyListActivity.this,R.layout.layout_family_apply_item,null);
                holder.bindViews(view);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            final FamilyApply apply = mApplyListResult.getDataList().get(position);
            bindHolder(holder,apply,position);
            // The listener is set on every bind so it captures this row's current apply, not the
            // one a recycled view showed before; the tap opens the applicant's user zone with
            // name, id and picture.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view)
                {
                    if (apply != null)
                    {
                        Intent intent = new Intent(FamilyApplyListActivity.this, UserZoneActivity.class);
                        intent.putExtra("from_user_name", apply.getNickName());
                        intent.putExtra("from_user_id", apply.getXyUserId());
                        intent.putExtra("from_user_pic_url", apply.getApplyerPic());
                        startActivity(intent);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            return view;
        }

        private void bindHolder(ViewHolder holder, final FamilyApply apply, final int position)
        {
            // The avatar is loaded at 40dp square, with default_user_bg as the placeholder.
            ImageUtils.loadImage(holder.avatar, apply.getApplyerPic(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);

            // The level and level type come from the applicant's total coin spend; getFinance()
            // must be non-null here or binding throws.
            LevelUtils.LevelInfo info = LevelUtils.getLevelInfo(apply.getFinance().getCoinSpendTotal());
            long level = info.getLevel();
            LevelSpanUtils.setLevelSpan(getApplicationContext(), holder.levelView, (int) level, DisplayUtils.dpToPx(14), (int) info.getLevelType());

            holder.nameView.setText(apply.getNickName());

            // Only an unhandled application shows both buttons; every other status hides them and
            // shows a text, and any status not listed falls to the mistake text. INVISIBLE keeps
            // the row's layout the same size in every state.
            if(apply.getStatus() == UNHANDLE_TYPE)
            {
                holder.passButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.INVISIBLE);
            }
            else if(apply.getStatus() == HANDLE_PASS_TYPE)
            {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(getString(R.string.handle_pass_family_apply_text));
            }
            else if(apply.getStatus() == HANDLE_REFUSE_TYPE)
            {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(getString(R.string.handle_refuse_family_apply_text));
            }
            else if(apply.getStatus() == HANDLE_REQUESTING)
            {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(getString(R.string.requesting_handle_apply_text));
            }
            else
            {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(getString(R.string.handle_family_apply_mistake_text));
            }

            // The status is switched to requesting before the request goes out, so the row redraws
            // with its buttons invisible and cannot be tapped again while the decision is pending.
            holder.passButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view)
                {
                    setApplyRquestStatus(position,HANDLE_REQUESTING);
                    requestHandleApply(apply.getApplyId(),HANDLE_PASS_TYPE,position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            holder.refuseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view)
                {
                    setApplyRquestStatus(position,HANDLE_REQUESTING);
                    requestHandleApply(apply.getApplyId(),HANDLE_REFUSE_TYPE,position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

    };


    /**
     * The FamilyApply at position is captured before the call, so the callback updates that object
     * directly instead of indexing the list again. On failure a toast is shown and the row returns
     * to unhandled, which brings its buttons back. On success handleType (1 or 2) becomes the
     * status, and the row shows the refused or passed text.
     */
    private void requestHandleApply(String applyId,final int handleType, final int position)
    {
        final FamilyApply apply = mApplyListResult.getDataList().get(position);
        FamilyAPI.handleMemberApply(UserUtils.getTokenKey(),applyId,handleType).execute(UserUtils.getTokenKey(),new RequestCallback<BaseResult>()
        {
            @Override
            public void onRequestFailure(BaseResult baseResult)
            {
                PromptUtils.showToast(R.string.load_data_fail_notice);
                apply.setStatus(UNHANDLE_TYPE);
                mApplyListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult)
            {
                apply.setStatus(handleType);
                mApplyListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only an in-range position is updated, but the list is redrawn in either case.
     */
    private void setApplyRquestStatus(int position, int status)
    {
        if(position < mApplyListResult.getDataList().size())
        {
            mApplyListResult.getDataList().get(position).setStatus(status);
        }

        mApplyListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_family_apply_list_view);
        // An absent extra leaves 0, which lets onResume refresh even for a logged-out user.
        mUserId = getIntent().getLongExtra("family_id", 0);
        mListView = (ZrcListView)findViewById(R.id.apply_list);

        // These hints cover the no-data, requesting and request-failed states of the list.
        mListView.getStateHintView().setNoDataHint(getString(R.string.no_family_apply_data_text));
        mListView.getStateHintView().setRequestingHint(getString(R.string.rquesting_family_apply_list_text));
        mListView.getStateHintView().setRequestFailedHint(getString(R.string.fail_to_request_family_apply_text));
        // The refresh listener and adapter are only wired here; the first fetch is started from
        // onResume.
        mListView.setOnRefreshStartListener(this);
        mListView.setAdapter(mApplyListAdapter);

    }

    @Override
    public void onRefreshStart()
    {
        FamilyAPI.listMemberApplies(UserUtils.getTokenKey(),KEY_PAGE,KEY_SIZE).execute(UserUtils.getTokenKey(),new RequestCallback<FamilyApplyListResult>()
        {
            @Override
            public void onRequestFailure(FamilyApplyListResult result)
            {
                mListView.refreshFailed();
            }

            @Override
            public void onRequestSuccess(FamilyApplyListResult result)
            {
                // A null result keeps the previously shown data, yet refreshComplete still ends
                // the refresh state.
                if(result != null)
                {
                    mApplyListResult = result;
                    mApplyListAdapter.notifyDataSetChanged();
                }
                mListView.refreshComplete();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // For example, a logged-out user opened with family_id 5 only sees a toast and no request
        // is sent; the same user with no family_id extra (0) still triggers a refresh. Every
        // resume otherwise reloads page 1.
        if(!(UserUtils.isLoggedIn()) && (mUserId !=0))
        {
            PromptUtils.showToast(R.string.load_data_fail_notice);
        }
        else
        {
            mListView.startRefresh();
        }

    }
}
