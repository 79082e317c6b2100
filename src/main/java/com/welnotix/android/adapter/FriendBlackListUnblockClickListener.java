/*
 * Handles a tap on a blacklist row's unblock button by showing a confirm dialog; unblocking
 * happens only when the user confirms it.
 */
package com.welnotix.android.adapter;

import android.view.View;

import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

class FriendBlackListUnblockClickListener
implements View.OnClickListener
{
  /**
   * The adapter, user and position are kept so the confirm listener can read them later.
   */
  final FriendBlackListAdapter adapter;
  final BlackListResult.User user;
  final int position;

  FriendBlackListUnblockClickListener(FriendBlackListAdapter adapter, BlackListResult.User user, int position)
  {
    this.adapter = adapter;
    this.user = user;
    this.position = position;
  }
  
  @Override
  @SensorsDataInstrumented
  public void onClick(View view)
  {
    // The dialog uses the adapter's context, and its positive button is wired to a confirm
    // listener that holds this listener.
    StandardDialog dialog = new StandardDialog(this.adapter.context);
    dialog.setContentText(R.string.im_apply_remove_black_title);
    dialog.setPositiveButtonText2(R.string.ok);
    dialog.setPositiveButtonClickListener(new FriendBlackListUnblockConfirmListener(this));
    dialog.show();
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
