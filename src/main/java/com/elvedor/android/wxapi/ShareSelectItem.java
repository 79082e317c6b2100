/*
 * Describes one entry in the share-platform picker. It holds the resource ids for the entry's
 * title and icon, plus the platform type it stands for, the same type ShareApiFactory.createApi
 * takes. It is Serializable, so entries can be put into an Intent or Bundle.
 */
package com.elvedor.android.wxapi;

import com.welnotix.android.framework.KeyConfig;

import java.io.Serializable;

/**
 * 分享时用来显示分享平台的列表
 */
public class ShareSelectItem implements Serializable {

    /**
     * 图标id
     */
    private int mIconId;
    /**
     * 分享类型
     */
    private KeyConfig.ShareType mShareType;
    /**
     * 标题id
     */
    private int mTitleId;

    /**
     * 获得图标id
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * 获得分享类型
     */
    public KeyConfig.ShareType getShareType() {
        return mShareType;
    }

    /**
     * 获得标题id
     */
    public int getTitleId() {
        return mTitleId;
    }

    /**
     * 设置图标id
     */
    public void setIconId(int mIconId) {
        this.mIconId = mIconId;
    }

    /**
     * 设置分享类型
     */
    public void setShareType(KeyConfig.ShareType mShareType) {
        this.mShareType = mShareType;
    }

    /**
     * 设置标题id
     */
    public void setTitleId(int mTitleId) {
        this.mTitleId = mTitleId;
    }

    /**
     * 初始化分享选择信息
     */
    public ShareSelectItem(int titleId, int iconId, KeyConfig.ShareType shareType) {
        // Arguments come in title, icon, type order, and the setters do no checking.
        this.setTitleId(titleId);
        this.setIconId(iconId);
        this.setShareType(shareType);
    }
}
