/*
 * Shows a mount's name and picture in a dialog that closes from its close view or from a tap
 * outside. The constructor inflates the layout, sets up the shimmer border, keeps the image and
 * title views, and wires the close button. bindMount then fills those views from a MountItem, so
 * it must be called after construction.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.gift.ShimmerBorderView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class MountBuySuccessDialog extends BaseDialog {

    private ImageView mountImage;
    private TextView titleText;

    public MountBuySuccessDialog(Context context) {
        super(context, R.layout.mount_buy_success_dialog_view);
        this.setCanceledOnTouchOutside(true);
        ShimmerBorderView shimmer = (ShimmerBorderView) findViewById(R.id.bg_view_star);
        // The border is set to style 3 with point drawing turned off.
        shimmer.setShimmerBorderStyle(3);
        shimmer.setDrawPoint(false);
        mountImage = (ImageView) findViewById(R.id.mount_img);
        titleText = (TextView) findViewById(R.id.mount_title);
        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MountBuySuccessDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * A null item changes nothing, and an empty name or picture URL leaves that view showing
     * whatever it already had.
     */
    public void bindMount(MountListResult.MountItem mountItem) {
        if (mountItem != null) {
            if (!StringUtils.isEmpty(mountItem.getName())) {
                titleText.setText(mountItem.getName());
            }
            if (!StringUtils.isEmpty(mountItem.getPicUrl())) {
                // The picture loads at the width and height from ShowConfig, with img_room_def
                // passed as the default image.
                ImageUtils.loadImage(mountImage, mountItem.getPicUrl(), ShowConfig.getImageWidth(), ShowConfig.getImageHeight(), R.drawable.img_room_def);
            }
        }
    }
}
