package com.welnotix.android.activity.im

import android.os.Bundle
import com.welnotix.android.framework.base.BaseActivity

/**
 * The IM chat screen: the manifest routes the kit's conversation link
 * (rong://<package>/conversation/<type>?targetId=..&title=.., RongIM.startConversation) here, and
 * CustomConversationFragment draws the chat from that link and its extras.
 */
class ImConversationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, CustomConversationFragment()).commit()
        }
    }
}
