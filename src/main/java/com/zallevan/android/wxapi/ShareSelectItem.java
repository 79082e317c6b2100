/*
 * Describes one entry in a share-target picker: int ids for its title and icon, plus the share
 * type it stands for. It is Serializable, so it can travel in an Intent or Bundle. The constructor
 * routes each value through its setter.
 */
package com.zallevan.android.wxapi;

import com.welnotix.android.framework.KeyConfig;

import java.io.Serializable;

public class ShareSelectItem implements Serializable {

    private int mIconId;

    private KeyConfig.ShareType mShareType;

    private int mTitleId;

    public ShareSelectItem(int titleId, int iconId, KeyConfig.ShareType shareType) {
        setTitleId(titleId);
        setIconId(iconId);
        setShareType(shareType);
    }

    public int getIconId() {
        return mIconId;
    }

    public KeyConfig.ShareType getShareType() {
        return mShareType;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public void setIconId(int mIconId) {
        this.mIconId = mIconId;
    }

    public void setShareType(KeyConfig.ShareType mShareType) {
        this.mShareType = mShareType;
    }

    public void setTitleId(int mTitleId) {
        this.mTitleId = mTitleId;
    }
}
