/*
 * Shows the user's profile editing screen, built from a detail fragment and an album fragment
 * declared in one scrolling layout. initViews, run from onCreate after the layout is set, finds
 * both fragments and ties album paging to the scroll view's edge callbacks. Results from started
 * activities all go to the detail fragment. Permission results are routed by request code: the two
 * picture codes check the picture permissions again and then open a dialog in the matching
 * fragment, and code 1001 is decided from the grant results alone. Closing the screen always
 * reports RESULT_OK to the caller.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

import androidx.annotation.NonNull;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.myinfo.MyAlbumFragment;
import com.welnotix.android.myinfo.MyDetailInfoFragment;
import com.welnotix.android.widget.common.SmartScrollView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 资料编辑
 */
@EnableDragToClose()
public class EditUserInfoActivity extends ActionBarActivity {

    /**
     * Cached once in initViews and stays null if the layout has no such fragment, which is why
     * onActivityResult checks it before use.
     */
    private MyDetailInfoFragment detailInfoFragment;

    /**
     * These codes choose which fragment acts after permissions resolve: 0x01 leads to the detail
     * fragment's image picker and 0x02 to the album fragment's option dialog.
     */
    public static final int REQUEST_CODE_SET_PIC1 = 0x01;
    public static final int REQUEST_CODE_SET_PIC2 = 0x02;

    private void initViews() {
        getActionBarController().setTitleTextValue("个人信息");
        // Both fragments come from the inflated layout, so these lookups only succeed after
        // setContentView, which is why onCreate calls initViews after it.
        detailInfoFragment = ((MyDetailInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_detail_fragment));
        final MyAlbumFragment albumFragment = (MyAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.my_album_fragment);

        SmartScrollView scrollView = ((SmartScrollView) this.findViewById(R.id.user_info_scroll_view));
        // The album fragment is captured as a final local so the listener can reach it after
        // initViews returns.
        scrollView.setSmartScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrollToBottom() {
            }

            @Override
            public void onScrollToTop() {
                // Album paging is driven by the outer scroll view reaching its bottom, which
                // SmartScrollView reports through onScrollToTop.
                albumFragment.loadMorePhoto();
            }
        });
    }

    @Override
    public void finish() {
        // Set on every exit path, including back and drag-to-close, so the caller sees RESULT_OK
        // even when nothing was edited.
        setResult(RESULT_OK, new Intent(this, UserZoneActivity.class));
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (detailInfoFragment != null) {
            // Every request code is passed on, not only those the detail fragment started, so it
            // receives results meant for others too.
            detailInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_info);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SET_PIC1: {
                // grantResults is not read here; PermissionUtils checks PIC_PERMISSIONS again, and
                // its callback decides whether the picker opens.
                PermissionUtils.checkPermissions(this, PermissionUtils.PIC_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {

                    @Override
                    public void onHasPermission() {
                        // The fragment is looked up again here instead of reusing the cached
                        // field, and the dialog is skipped if the lookup finds nothing.
                        MyDetailInfoFragment detailInfoFragment = (MyDetailInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_detail_fragment);
                        if (detailInfoFragment != null) {
                            detailInfoFragment.popPickImgeDlg();
                        }
                    }

                    @Override
                    public void onPermissionDenied(String... permission) {
                        // Arrays.toString turns the denied names into one bracketed,
                        // comma-separated string before PermissionUtils.getPermissionNames gets
                        // it.
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                    }

                    @Override
                    public void onPermissionNeverAskAgain(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        // After "never ask again" the system prompt cannot reappear, so the app
                        // settings screen is opened for the user to grant it there.
                        PermissionUtils.openAppSettings(EditUserInfoActivity.this);
                    }
                });
                break;
            }
            case REQUEST_CODE_SET_PIC2: {
                PermissionUtils.checkPermissions(this, PermissionUtils.PIC_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {

                    @Override
                    public void onHasPermission() {
                        MyAlbumFragment albumFragment = (MyAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.my_album_fragment);
                        if (albumFragment != null) {
                            albumFragment.showOptionDialog();
                        }
                    }

                    @Override
                    public void onPermissionDenied(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                    }

                    @Override
                    public void onPermissionNeverAskAgain(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(EditUserInfoActivity.this);
                    }
                });
                break;
            }
            // This code is decided from grantResults directly: only when every result is granted
            // does the detail fragment show its mobile verification dialog.
            case 1001: {
                if (PermissionUtils.isAllGranted(grantResults)) {
                    MyDetailInfoFragment detailInfoFragment = (MyDetailInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_detail_fragment);
                    if (detailInfoFragment != null) {
                        detailInfoFragment.showVerifyMobileDialog();
                    }

                } else {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
