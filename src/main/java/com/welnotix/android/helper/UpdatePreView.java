/*
 * Single callback that refreshes the live previews shown in a list.
 */
package com.welnotix.android.helper;

/**
 * 刷新列表中的直播预览
 */
public interface UpdatePreView {

    public void updatePreView();
}
