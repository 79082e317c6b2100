/*
 * Shows one opponent card in a PK popup, with a portrait, a name, a status label and a blood bar.
 * Call setRole first. It picks the name, the normal and gray icons, and the maximum blood from
 * PKGameManager's initial blood values, then resets the card to the waiting state. After that,
 * pkWait, pking and pkEnd switch the card between waiting, fighting and ended. Each of them
 * rewrites the same views, so they can be called in any order.
 */
package com.welnotix.android.widget.dialog.pk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.helper.PKGameManager;
import com.welnotix.android.widget.BloodProgressTextView;
import com.zallevan.android.R;

/**
 * The card's views are inflated into the card itself, so the card acts as their parent.
 */
public class PkPopItem extends RelativeLayout {
    /**
     * These are the role codes that setRole accepts. Any other value leaves the name, icons and
     * maxProgress unchanged, which for a new card means null and 0.
     */
    public static final int role_zf = 1;
    public static final int role_gy = 2;
    public static final int role_lb = 3;
    @BindView(R.id.ivFight)
    ImageView ivFight;

    @BindView(R.id.tvFight)
    TextView tvFight;

    @BindView(R.id.ivHead)
    ImageView ivHead;

    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvbloodProgress)
    BloodProgressTextView tvbloodProgress;

    @BindView(R.id.ivX)
    ImageView ivX;

    @BindView(R.id.NpcLayout)
    RelativeLayout NpcLayout;

    private Context context;

    /**
     * These drawable ids and maxProgress are set only by setRole. The three state methods read
     * them, so calling a state method before setRole shows icon 0 and a maximum of 0.
     */
    private int npcIcon;
    private int npcIconGray;
    private int role;
    private int maxProgress;
    private String npcName;


    public PkPopItem(Context context) {
        this(context, null);
    }

    public PkPopItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkPopItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is attached to this view. The root that inflate returns is therefore the card
        // itself, and binding against it resolves every child.
        View view = LayoutInflater.from(context).inflate(R.layout.pk_pop_item, this, true);
        ButterKnife.bind(this,view);


    }

    /**
     * Ended state: the fight icon is hidden, the gray portrait and the X mark are shown, and the
     * bar is emptied, so the label reads like "0/300".
     */
    public void pkEnd() {
        ivFight.setVisibility(GONE);
        tvFight.setText(R.string.pk_game_ending);
        tvFight.setTextColor(Color.parseColor("#ffc6b599"));
        ivHead.setImageResource(npcIconGray);
        ivX.setVisibility(VISIBLE);
        tvbloodProgress.setProgress(0);
        // The label reads the progress back from the bar instead of using the value just set, so
        // the text matches whatever the bar holds.
        tvbloodProgress.setText(tvbloodProgress.getProgress() + "/" + maxProgress);
    }

    /**
     * Waiting state: the bar is full, so the label reads "max/max", the portrait is in color, and
     * the fight icon and the X are hidden.
     */
    public void pkWait() {
        ivFight.setVisibility(GONE);
        tvFight.setText(R.string.pk_game_wait);
        tvFight.setTextColor(Color.parseColor("#ffc6b599"));
        ivHead.setImageResource(npcIcon);
        ivX.setVisibility(GONE);
        tvbloodProgress.setProgress(maxProgress);
        tvbloodProgress.setText(tvbloodProgress.getProgress() + "/" + maxProgress);
    }

    /**
     * num is the damage taken so far. The bar shows what is left of maxProgress: with a maximum of
     * 100 and num 30 it shows 70 and reads "70/100".
     */
    public void pking(int num) {
        ivFight.setVisibility(VISIBLE);
        tvFight.setText(R.string.pk_game_fighting);
        tvFight.setTextColor(Color.parseColor("#ff24aa00"));
        ivHead.setImageResource(npcIcon);
        ivX.setVisibility(GONE);
        tvbloodProgress.setProgress(maxProgress - num);
        tvbloodProgress.setText(tvbloodProgress.getProgress() + "/" + maxProgress);
    }

    /**
     * maxProgress is passed to the bar before pkWait runs, so the full bar that pkWait sets is
     * measured against the new maximum.
     */
    public void setRole(int role) {
        this.role = role;
        if (role == role_zf) {
            npcName = context.getString(R.string.pk_npc_zhangfei);
            npcIcon = R.drawable.icon_zf;
            npcIconGray = R.drawable.icon_zf_gray;
            maxProgress = PKGameManager.getInstance().getBloodInit().getFirstblood();
        } else if (role == role_gy) {
            npcName = context.getString(R.string.pk_npc_guanyu);
            npcIcon = R.drawable.icon_gy;
            npcIconGray = R.drawable.icon_gy_gray;
            maxProgress = PKGameManager.getInstance().getBloodInit().getSecondblood();
        } else if (role == role_lb) {
            npcName = context.getString(R.string.pk_npc_liubei);
            npcIcon = R.drawable.icon_lb;
            npcIconGray = R.drawable.icon_lb_gray;
            maxProgress = PKGameManager.getInstance().getBloodInit().getThirdblood();
        }
        tvName.setText(npcName);
        tvbloodProgress.setMaxProgress(maxProgress);
        pkWait();
    }

}
