/*
 * When the dialog's positive button is tapped, unblocks the user held by the parent click listener
 * through that listener's adapter.
 */
package com.welnotix.android.adapter;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class FriendBlackListUnblockConfirmListener
implements View.OnClickListener
{
  final FriendBlackListUnblockClickListener parent;

  FriendBlackListUnblockConfirmListener(FriendBlackListUnblockClickListener parent)
  {
    this.parent = parent;
  }
  
  @Override
  @SensorsDataInstrumented
  public void onClick(View view)
  {
    // Passes the parent's user and position on unchanged.
    this.parent.adapter.unblockUser(this.parent.user, this.parent.position);
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
