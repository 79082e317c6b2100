/*
 * Lists blocked users, each row with avatar, nickname and an unblock button. The button's listener
 * shows a confirm dialog, and confirming calls unblockUser. unblockUser sends
 * FriendAPI.removeBlacklist. On success it drops the user from the held result and refreshes; on
 * failure it shows a toast unless the error code was already handled.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.zallevan.android.R;

public class FriendBlackListAdapter extends BaseAdapter
{
    private BlackListResult result;

    /**
     * Package-private because FriendBlackListUnblockClickListener reads it to build its dialog.
     */
    Context context;

    public FriendBlackListAdapter(Context context)
    {
        super();

        this.context = context;
    }

    /**
     * The row is found by its user, not by position, after the request completes; position is unused.
     */
    final void unblockUser(final BlackListResult.User user, final int position) {
        // The user's token key is passed both to build the request and to execute it.
        FriendAPI.removeBlacklist(UserUtils.getTokenKey(), user.getId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // A toast is shown only when handleErrorCode reports the code as not handled.
                if(!AppUtils.handleErrorCode(result.getCode())) {
                    PromptUtils.showToast(R.string.job_failed);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // Reads the result held when the reply arrives, which may differ from the one
                // shown when the button was pressed.
                int size = FriendBlackListAdapter.this.result.getData().getUserList().size();
                // The user's row is removed only if that user is still in the list. Otherwise the list
                // is just refreshed.
                if (size > 0) {
                    FriendBlackListAdapter.this.result.getData().getUserList().remove(user);
                }
                // The list is refreshed whether or not a row was removed.
                notifyDataSetChanged();
            }
        });
    }

    public BlackListResult getResult()
    {
        return this.result;
    }

    public void setResult(BlackListResult result)
    {
        // Does not notify the list; callers must call notifyDataSetChanged after setting a result.
        this.result = result;
    }

    @Override
    public int getCount()
    {
        // A null result or null data gives 0 rows; the user list itself is not null-checked.
        if(result != null && result.getData() != null)
        {
            return result.getData().getUserList().size();
        }
        else
        {
            return 0;
        }

    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.friend_blacklist_item, null);
        }

        final BlackListResult.User user = this.result.getData().getUserList().get(position);

        // The last row hides its bottom divider; both branches set visibility so a recycled row
        // does not keep the last row's hidden divider.
        if(position == this.getCount() -1)
        {
            convertView.findViewById(R.id.id_bottom_divider).setVisibility(View.INVISIBLE);
        }
        else
        {
            convertView.findViewById(R.id.id_bottom_divider).setVisibility(View.VISIBLE);
        }

        ImageView headImg = (ImageView)convertView.findViewById(R.id.img_friend_blacklist_head);

        ImageUtils.loadUrlAnimated(headImg, user.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);

        TextView nameText = (TextView)convertView.findViewById(R.id.txt_friend_blacklist_name);
        nameText.setText(user.getNickName());

        // A new listener on every bind carries this row's user and position into the confirm flow.
        convertView.findViewById(R.id.A071b001).setOnClickListener(new FriendBlackListUnblockClickListener(this, user, position));

        return convertView;
    }
}
