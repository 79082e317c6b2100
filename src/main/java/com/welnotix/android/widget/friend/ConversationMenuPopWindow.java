/*
 * Builds the chat page menu anew each time showForFriend runs. The items depend on whether the
 * partner is followed, is a star and is a friend. Labels and enum values are collected in two
 * parallel lists and handed to the inherited text list, so a tapped label's index selects the
 * matching value. The menu is then shown under the anchor.
 */
package com.welnotix.android.widget.friend;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.text_list_dialog.TextData;
import com.welnotix.android.widget.text_list_dialog.TextListPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊页右上角菜单：查看主页、关注（未关注时）、开播提醒的屏蔽/打开（对方是主播时）、
 * 加好友或删除好友、拉黑、清除记录。
 */
public class ConversationMenuPopWindow extends TextListPopWindow<FriendOptionsMenuItem> {

    /** Role type of a star (anchor) in the chat partner's profile. */
    private static final int ROLE_STAR = 1;
    /**
     * Menu width in dp, converted to pixels when the menu is shown.
     */
    private static final int MENU_WIDTH_DP = 136;

    public ConversationMenuPopWindow(Context context) {
        super(context);
    }

    /** The menu's items and selection listener. */
    public TextData<FriendOptionsMenuItem> getTextData() {
        return getTextList();
    }

    /**
     * Builds the items for this chat partner and shows the menu under the anchor.
     *
     * @param roleType the partner's role type (1 = star)
     */
    public void showForFriend(View anchor, long friendId, int roleType) {
        List<String> texts = new ArrayList<>();
        List<FriendOptionsMenuItem> values = new ArrayList<>();
        texts.add("查看主页");
        values.add(FriendOptionsMenuItem.ENTRY_ZONE);
        // The follow item appears only while the partner is not followed.
        if (!FollowedStarUtils.isFollowedStar(friendId)) {
            texts.add("关注");
            values.add(FriendOptionsMenuItem.FAV_STAR);
        }
        // A star partner gets both the shield and the open live reminder items; neither depends on
        // the current reminder state.
        if (roleType == ROLE_STAR) {
            texts.add("屏蔽开播提醒");
            values.add(FriendOptionsMenuItem.SHIELD_STAR_LIVE_MESSAGE);
            texts.add("打开开播提醒");
            values.add(FriendOptionsMenuItem.OPEN_STAR_LIVE_MESSAGE);
        }
        // Exactly one of delete friend or add friend is always present.
        if (UserUtils.isFriend(friendId)) {
            texts.add("删除好友");
            values.add(FriendOptionsMenuItem.REMOVE_FRIENDSHIP);
        } else {
            texts.add("加好友");
            values.add(FriendOptionsMenuItem.ADD_FRIENDSHIP);
        }
        texts.add("拉黑");
        values.add(FriendOptionsMenuItem.ADD_TO_BLACK_LIST);
        texts.add("清除记录");
        values.add(FriendOptionsMenuItem.CLEAR_MESSAGE);

        // Both arrays must keep the same order and length. For example, a followed non-star
        // stranger gives 4 entries: view page, add friend, blacklist, clear. An unfollowed star
        // gives 7.
        getTextList().setTexts(texts.toArray(new String[0]));
        getTextList().setValues(values.toArray(new FriendOptionsMenuItem[0]));
        showMenu(anchor, 0, DisplayUtils.dpToPx(MENU_WIDTH_DP), 0);
    }
}
