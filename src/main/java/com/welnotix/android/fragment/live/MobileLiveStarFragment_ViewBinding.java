/*
 * Binds the views of the MobileLiveStarFragment layout to that fragment's fields and later clears
 * them. The constructor looks up each id in the source view with ButterKnife's Utils and assigns
 * the result. unbind nulls the same fields and refuses a second call.
 */
package com.welnotix.android.fragment.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.live.video.LianmaiVideoView;
import com.zallevan.android.R;

public class MobileLiveStarFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private MobileLiveStarFragment target;

  @UiThread
  public MobileLiveStarFragment_ViewBinding(MobileLiveStarFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description if the id is absent or the
    // view has the wrong type.
    target.mLianmaiVideo = Utils.findRequiredViewAsType(source, R.id.lianmai_video, "field 'mLianmaiVideo'", LianmaiVideoView.class);
    target.mCoverImageView = Utils.findRequiredViewAsType(source, R.id.cover_image_view, "field 'mCoverImageView'", ImageView.class);
    target.mStartShowBtn = Utils.findRequiredViewAsType(source, R.id.start_show_btn, "field 'mStartShowBtn'", TextView.class);
    target.mBeautyIconSetting = Utils.findRequiredViewAsType(source, R.id.beauty_icon_setting, "field 'mBeautyIconSetting'", ImageView.class);
    // Fields bound with findRequiredView are kept as plain View, with no type cast.
    target.mLocationBt = Utils.findRequiredView(source, R.id.location_layout, "field 'mLocationBt'");
    target.mLocationAddress = Utils.findRequiredViewAsType(source, R.id.location_address, "field 'mLocationAddress'", TextView.class);
    target.mSwitchAudioBtn = Utils.findRequiredView(source, R.id.star_audio_btn, "field 'mSwitchAudioBtn'");
    target.mSwitchEffectBtn = Utils.findRequiredView(source, R.id.star_effect_btn, "field 'mSwitchEffectBtn'");
    target.mSwitchBeautyBtn = Utils.findRequiredView(source, R.id.star_beauty_btn, "field 'mSwitchBeautyBtn'");
    target.mSwitchBeautyIcon = Utils.findRequiredViewAsType(source, R.id.beauty_icon, "field 'mSwitchBeautyIcon'", ImageView.class);
    target.mSwitchCameraBtn = Utils.findRequiredView(source, R.id.star_switch_camera, "field 'mSwitchCameraBtn'");
    target.mSwitchMicBtn = Utils.findRequiredViewAsType(source, R.id.star_switch_mic, "field 'mSwitchMicBtn'", ImageView.class);
    target.mSettingBtn = Utils.findRequiredView(source, R.id.star_setting_bt, "field 'mSettingBtn'");
    target.mMenuLayout = Utils.findRequiredView(source, R.id.star_menu_layout, "field 'mMenuLayout'");
    target.mLiveBackBtn = Utils.findRequiredView(source, R.id.id_live_back, "field 'mLiveBackBtn'");
    target.mLiveCloseBtn = Utils.findRequiredView(source, R.id.star_close_layout, "field 'mLiveCloseBtn'");
    target.mSwitchLayout = Utils.findRequiredViewAsType(source, R.id.star_switch_layout, "field 'mSwitchLayout'", RoundRelativeLayout.class);
    target.mReplaceCoverBtn = Utils.findRequiredView(source, R.id.id_replace_cover_bt, "field 'mReplaceCoverBtn'");
    target.mStarInfoLayout = Utils.findRequiredView(source, R.id.star_edit_info_layout, "field 'mStarInfoLayout'");
    target.mLight = Utils.findRequiredView(source, R.id.photograph_light_layout, "field 'mLight'");
    target.mAnchor = Utils.findRequiredView(source, R.id.anchor, "field 'mAnchor'");
    target.mCloseLive = Utils.findRequiredView(source, R.id.close_live, "field 'mCloseLive'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field nulled first, so a second unbind throws
    // instead of clearing twice.
    MobileLiveStarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field releases the fragment's references to the layout's views.
    target.mLianmaiVideo = null;
    target.mCoverImageView = null;
    target.mStartShowBtn = null;
    target.mBeautyIconSetting = null;
    target.mLocationBt = null;
    target.mLocationAddress = null;
    target.mSwitchAudioBtn = null;
    target.mSwitchEffectBtn = null;
    target.mSwitchBeautyBtn = null;
    target.mSwitchBeautyIcon = null;
    target.mSwitchCameraBtn = null;
    target.mSwitchMicBtn = null;
    target.mSettingBtn = null;
    target.mMenuLayout = null;
    target.mLiveBackBtn = null;
    target.mLiveCloseBtn = null;
    target.mSwitchLayout = null;
    target.mReplaceCoverBtn = null;
    target.mStarInfoLayout = null;
    target.mLight = null;
    target.mAnchor = null;
    target.mCloseLive = null;
  }
}
