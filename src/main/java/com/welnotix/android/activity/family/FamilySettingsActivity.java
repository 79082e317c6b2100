/*
 * Shows the cached family's cover picture and notice, and lets the family leader or any listed
 * leader change them. Each resume reloads the family from Cache and hides both settings rows
 * unless the logged-in user's id matches the leader id or an entry in the leaders list. Tapping
 * the cover row opens the picture selector in PickImageHelper, and a picked path goes to
 * uploadImage. The helper was built with mMessageHandler, whose message 1 sends the uploaded
 * picture to the server through requestEditFamilyPic. Only after the server accepts it is the
 * cached family updated and redrawn. Tapping the notice row opens a separate notice editor.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PickImageHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.List;

@EnableDragToClose()
public class FamilySettingsActivity extends ActionBarActivity implements View.OnClickListener, PickImageHelper.Callback {
    /**
     * Created in onCreate with mMessageHandler, which as a field initializer is already set by
     * then; its pending pick state is carried across recreation by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private PickImageHelper mPickImageHelper;
    private ImageView mFamilyCoverImageView;
    private TextView mFamilyNoticeTextView;
    private View mFamilyCoverLayout;
    private View mFamilyNoticeLayout;

    /**
     * Replaced from Cache on every resume; the picture-edit callback changes it in place and
     * writes it back to Cache.
     */
    private FamilyInfoResult mFamilyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_settings);

        mPickImageHelper = new PickImageHelper(this, mMessageHandler);
        mPickImageHelper.setCallback(this);

        mFamilyCoverImageView = (ImageView) this.findViewById(R.id.img_setting_family_cover);
        mFamilyNoticeTextView = (TextView) this.findViewById(R.id.txt_setting_family_notice);
        mFamilyCoverLayout = this.findViewById(R.id.layout_setting_family_cover);
        mFamilyNoticeLayout = this.findViewById(R.id.layout_setting_family_notice);
        mFamilyCoverLayout.setOnClickListener(this);
        mFamilyNoticeLayout.setOnClickListener(this);
    }

    /**
     * With no cached family this throws, and the exception propagates out of onResume, because
     * every later update step dereferences mFamilyInfo.
     */
    private void getCacheData()
    {
        mFamilyInfo = Cache.getMyFamily();
        if (mFamilyInfo == null)
        {
            throw new IllegalArgumentException("family cache info cannot be null!");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            mPickImageHelper.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            mPickImageHelper.saveState(outState);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        update();
    }

    /**
     * getCacheData must run first, since the three update steps and both leader checks read
     * mFamilyInfo.
     */
    private void update()
    {
        getCacheData();
        updateFamilyCover();
        updateFamilyNotice();
        updateValidItem();
    }

    /**
     * Both rows share one flag: when the user is neither the leader nor in the leaders list, both
     * rows are GONE and neither click path can be reached.
     */
    private void updateValidItem()
    {
        boolean isActive = isBigLeader() || isLeader();
        mFamilyCoverLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
        mFamilyNoticeLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false when no user is logged in; otherwise it compares ids, e.g. leader id 42 and
     * user id 42 gives true.
     */
    private boolean isBigLeader()
    {
        long bigLeaderId = mFamilyInfo.getData().getLeaderId();
        boolean result = UserUtils.isLoggedIn();
        if (result)
        {
            result = UserUtils.getUserInfoResult().getData().getId() == bigLeaderId;
        }
        return result;
    }

    /**
     * A null leaders list or no logged-in user gives false; otherwise it scans for the first
     * member whose id equals the user's id.
     */
    private boolean isLeader()
    {
        List<FamilyMemberData> leaderList = mFamilyInfo.getData().getLeaders();
        if (UserUtils.isLoggedIn() && leaderList != null)
        {
            long userId = UserUtils.getUserInfoResult().getData().getId();
            for (FamilyMemberData leader : leaderList)
            {
                if (leader.getId() == userId)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateFamilyCover()
    {
        // Passes Integer.MAX_VALUE for both size arguments and a drawable resource from another
        // module's R class.
        ImageUtils.loadImage(mFamilyCoverImageView, mFamilyInfo.getData().getFamilyPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, com.xiaoneng.xnchatui.R.drawable.app_icon);
    }

    private void updateFamilyNotice()
    {
        mFamilyNoticeTextView.setText(mFamilyInfo.getData().getFamilyNotice());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_setting_family_cover:
                mPickImageHelper.openPictureSelector();
                break;
            case R.id.layout_setting_family_notice:
                Intent intent = new Intent(FamilySettingsActivity.this, FamilyNoticeSettingActivity.class);
                intent.putExtra("family_id", mFamilyInfo.getData().getId());
                startActivity(intent);
                break;
            default:
                break;
        }
        // Runs after every branch, including clicks on ids the switch does not handle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only while the helper exists and reports itself available; other
        // results reach only the superclass.
        if (mPickImageHelper != null && mPickImageHelper.isAvailable())
        {
            mPickImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImagePicSuccess(String imagePath)
    {
        try
        {
            // If uploadImage throws, the progress dialog is closed and the same failure toast as
            // onImagePicFail is shown.
            mPickImageHelper.uploadImage(imagePath, 3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PromptUtils.dismissProgressDialog();
            onImagePicFail();
        }
    }

    @Override
    public void onImagePicFail()
    {
        PromptUtils.showToast("上传家族封面失败");
    }

    private void requestEditFamilyPic(final String imagePath)
    {
        // With an empty token no request is sent; the dialog is closed and a failure toast is
        // shown instead.
        String token = UserUtils.getTokenKey();
        if (!StringUtils.isEmpty(token))
        {
            FamilyAPI.editFamilyPic(token, imagePath).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>()
            {
                @Override
                public void onRequestSuccess(BaseResult result)
                {
                    PromptUtils.dismissProgressDialog();
                    // The local cache and the cover view change only on server success, so a
                    // failed request leaves the old picture shown.
                    mFamilyInfo.getData().setFamilyPic(imagePath);
                    Cache.saveMyFamily(mFamilyInfo);
                    updateFamilyCover();
                    PromptUtils.showToast(R.string.upload_pic_success);
                }

                @Override
                public void onRequestFailure(BaseResult result)
                {
                    PromptUtils.dismissProgressDialog();
                    PromptUtils.showToast(FamilySettingsActivity.this.getString(R.string.upload_pic_failed));
                }
            });
        }
        else
        {
            PromptUtils.dismissProgressDialog();
            PromptUtils.showToast(FamilySettingsActivity.this.getString(R.string.upload_pic_failed));
        }
    }


    // what 1: upload succeeded, obj holds the picture; what 2: upload failed
    private final Handler mMessageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages arriving after the activity is no longer alive are dropped, since both
            // branches touch dialogs and this activity's views.
            if (!ActivityManager.getInstance().isActivityAlive(FamilySettingsActivity.this))
            {
                return;
            }
            switch (msg.what)
            {
                case 1:
                case 2:
                {
                    if (msg.what == 1)
                    {
                        requestEditFamilyPic((String) msg.obj);
                    }
                    else
                    {
                        PromptUtils.dismissProgressDialog();
                        PromptUtils.showToast(FamilySettingsActivity.this.getString(R.string.upload_pic_failed));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
