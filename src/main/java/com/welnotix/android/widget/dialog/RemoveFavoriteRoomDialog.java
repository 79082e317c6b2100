package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.zallevan.android.R;

/**
 * Follow prompts of a room: the unfollow confirmation (shared with RemoveFavoriteStarDialog) and
 * the hint that the room's owner must be followed first (to grab a red packet).
 */
public class RemoveFavoriteRoomDialog {

    /**
     * Asks before unfollowing the star with this id; the nick name is shown in bold.
     */
    public static void show(Context context, String nickName, long starId) {
        RemoveFavoriteStarDialog.show(context, nickName, starId);
    }

    /**
     * Tells the user to follow the room's owner first, and follows on confirm.
     */
    public static void hintFavoriteRoom(final Context context) {
        if (context == null) {
            return;
        }
        StandardDialog dialog = new StandardDialog(context);
        dialog.setContentText(context.getString(R.string.follow_room_first_hint));
        dialog.setPositiveButtonText(context.getString(R.string.follow_room_confirm));
        dialog.setCancelButtonText(context.getString(R.string.follow_room_cancel));
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long ownerId = LiveCommonData.getOwnerId();
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, context, ownerId,
                        LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(),
                        LiveCommonData.getVisitorCount(), LiveCommonData.getFollowersCount(),
                        LiveCommonData.isRoomVisible(), new Finance()));
            }
        });
        dialog.show();
    }
}
