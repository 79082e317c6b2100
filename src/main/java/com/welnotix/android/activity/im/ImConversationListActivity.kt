package com.welnotix.android.activity.im

import android.os.Bundle
import com.welnotix.android.fragment.main.MessageFragment
import com.welnotix.android.framework.base.BaseActivity

/**
 * The IM conversation list: the manifest routes the kit's list link
 * (rong://<package>/conversationlist, ImProviderManager.openConversationList: the room's 私信) here,
 * and the message tab's MessageFragment draws the list.
 */
class ImConversationListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MessageFragment()).commit()
        }
    }
}
