/*
 * Gates IM conversations, messages and chat targets on login state from UserUtils. A logged-out
 * user sees only the SYSTEM conversation with target "2339", and that conversation is first handed
 * to ImHelper.
 */
package com.welnotix.android.framework.support.im

import com.welnotix.android.framework.utils.UserUtils
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * The type is compared by enum name, so a null receiver falls through to false.
 */
fun Conversation.ConversationType?.isConversationVisible(targetId: String?): Boolean {
    if (UserUtils.isLoggedIn()) return true
    if (targetId == "2339" && this?.name == Conversation.ConversationType.SYSTEM.name) {
        ImHelper.Companion.handleSystemConversation(targetId, this)
        return true
    }
    return false
}

fun Message?.isMessageVisible(): Boolean {
    return this != null && UserUtils.isLoggedIn()
}

fun String?.canChatWithTarget(): Boolean {
    if (UserUtils.isLoggedIn()) return true
    if (this != "2339" && this == "23391") {
    }
    return false
}

fun isSpecialAccount(): Boolean {
    return UserUtils.getAccountType() == 1
}
