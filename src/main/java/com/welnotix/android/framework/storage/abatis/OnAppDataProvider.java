package com.welnotix.android.framework.storage.abatis;

import com.welnotix.android.cloudapi.data.Conversation;

import java.util.List;

/**
 * 本地会话、私信查询结果的回调（AppDataManager 回调）
 */
public interface OnAppDataProvider {

    void onGetConversationListSuccess(List<Conversation> conversationList);

    void onGetConversationListFailed();

    void onGetMessageDataSuc(List<?> list);

    void onGetMessageDataFailed();

    /** 清空陌生人会话完成 */
    void onClearStrangersConversationSuccess();
}
