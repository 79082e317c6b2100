/*
 * Shows the top menu of the family details screen as a TextListPopWindow whose entries depend on
 * the viewer's role. Each apply method replaces the list's icons, texts and values together, and
 * these are meant to line up by index, so the string array it loads is kept in step with its icon
 * and value arrays. The constructor starts with the member menu and styles the list. applyRoleMenu
 * then swaps in the big leader menu or the leader menu, with any other role getting the member
 * menu again. The values are FamilyDetailsMenuItem constants, and selection reaches the listener
 * passed to setValueSelectListener.
 */
package com.welnotix.android.widget.family;

import android.content.Context;

import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListPopWindow;
import com.zallevan.android.R;

@SuppressWarnings("unchecked")
public class FamilyDetailsTopMenuPopWindow extends TextListPopWindow<FamilyDetailsMenuItem> {

    /**
     * Shared by every member menu; a single exit entry, index-matched with menuItems and the
     * member string array.
     */
    private static final int[] menuIcons = new int[]{
            R.drawable.icon_exit
    };

    private static final FamilyDetailsMenuItem[] menuItems = new FamilyDetailsMenuItem[]{
            FamilyDetailsMenuItem.EXIT_FAMILY
    };

    public FamilyDetailsTopMenuPopWindow(Context context) {
        super(context);
        // Choice mode 0 is ListView's no-choice mode, so tapping an entry leaves no item checked.
        getTextList().getListView().setChoiceMode(0);
        applyMemberMenu();
        getTextList().setDividerRes(com.xiaoneng.xnchatui.R.drawable.popup_menu_divider_normal);
        getTextList()
                .setDividerHeight(1);
        getTextList().setItemBackground(R.drawable.xml_pressed_bg);
        getTextList()
                .setTextColor4(context.getResources().getColor(com.xiaoneng.xnchatui.R.color.popup_menu_list_txt_color));
    }

    /**
     * Four entries: apply manager, manage family, dismiss family and award bag; the big leader has
     * no exit entry.
     */
    private void applyBigLeaderMenu() {
        int[] iconIds = null;
        FamilyDetailsMenuItem[] ids = null;
        String[] texts = null;

        texts = getContentView().getResources().getStringArray(R.array.family_big_leader_menu_array);
        iconIds = new int[]{
                R.drawable.img_manage_family_apply,
                R.drawable.img_manage_family,
                R.drawable.img_dismiss_family,
                R.drawable.icon_family_award
        };
        ids = new FamilyDetailsMenuItem[]{
                FamilyDetailsMenuItem.APPLY_MANAGER,
                FamilyDetailsMenuItem.MANAGER_FAMILY,
                FamilyDetailsMenuItem.DISMISS_FAMILY,
                FamilyDetailsMenuItem.AWARD_BAG};

        getTextList().setIconResources(iconIds);
        getTextList().setTexts(texts);
        getTextList().setValues(ids);
    }

    /**
     * Three entries, ending with exit, so a leader can leave the family but not dismiss it.
     */
    private void applyLeaderMenu() {
        int[] iconIds = null;
        FamilyDetailsMenuItem[] ids = null;
        String[] texts = null;

        texts = getContentView().getResources().getStringArray(R.array.family_leader_menu_array);
        iconIds = new int[]{
                R.drawable.img_manage_family_apply,
                R.drawable.img_manage_family,
                R.drawable.icon_exit
        };
        ids = new FamilyDetailsMenuItem[]{
                FamilyDetailsMenuItem.APPLY_MANAGER,
                FamilyDetailsMenuItem.MANAGER_FAMILY,
                FamilyDetailsMenuItem.EXIT_FAMILY
        };

        getTextList().setIconResources(iconIds);
        getTextList().setTexts(texts);
        getTextList().setValues(ids);
    }

    /**
     * Reuses the static icon and item arrays; only the texts are loaded from resources.
     */
    private void applyMemberMenu(){
        int[] iconIds = menuIcons;
        FamilyDetailsMenuItem[] ids = menuItems;
        String[] texts = getContentView().getResources().getStringArray(R.array.family_member_menu_array);
        getTextList().setIconResources(iconIds);
        getTextList().setTexts(texts);
        getTextList().setValues(ids);
    }

    /**
     * A null leaderType throws NullPointerException at the enum switch.
     */
    public void applyRoleMenu(FamilyDetailsActivity.Leader leaderType) {

        switch (leaderType) {
            case BIG_LEADER: {
                applyBigLeaderMenu();
            }
            break;
            case LEADER: {
                applyLeaderMenu();
            }
            break;
            default: {
                applyMemberMenu();
            }
            break;
        }
    }

    /**
     * A null listener, or a null text list, is ignored and any listener set before stays in place.
     */
    public void setValueSelectListener(OnValueSelectListener listener) {
        if (getTextList() == null || listener == null) {
            return;
        }
        getTextList().setOnValueSelectListener(listener);
    }
}
