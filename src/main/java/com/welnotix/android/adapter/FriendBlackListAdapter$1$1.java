package com.welnotix.android.adapter;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Positive-button action of the confirmation dialog. It unblocks the user and position captured by
 * the enclosing row listener.
 */
class FriendBlackListAdapter$1$1
implements View.OnClickListener
{
  final FriendBlackListAdapter$1 parent;

  FriendBlackListAdapter$1$1(FriendBlackListAdapter$1 parent)
  {
    this.parent = parent;
  }
  
  @Override
  @SensorsDataInstrumented
  public void onClick(View view)
  {
    this.parent.adapter.unblockUser(this.parent.user, this.parent.position);
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }
}
