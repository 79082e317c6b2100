/*
 * Shows a full-screen result dialog for a game round, styled differently for winners and others,
 * with the award amount and a two-column grid of the round's items. The constructor binds views
 * and sets up the grid adapter once; showGameAward() shows the dialog, scans the items for the
 * current user's id to choose the winner or loser style, formats the award text, and hands the
 * items to the adapter. The close icon dismisses.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.adapter.GameAwardAdapter;
import com.welnotix.android.cloudapi.result.GmTvAwardResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

import java.util.List;

public class GameTvAwardDialog extends BaseDialog {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTitleHint)
    TextView tvTitleHint;
    @BindView(R.id.tvAward)
    TextView tvAward;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.bgLayout)
    ConstraintLayout bgLayout;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.tvListTitle)
    TextView tvListTitle;
    private Context mContext;
    /**
     * Created once in the constructor and refilled on every showGameAward() call.
     */
    GameAwardAdapter adapter;
    public GameTvAwardDialog(Context context) {
        // Both width and height fill the screen.
        super(context, R.layout.game_tv_award_dialog, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Binding must precede the recyclerView calls below, which use the bound field.
        ButterKnife.bind(this);
        mContext = context;
        // Items are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GameAwardAdapter(context);
        recyclerView.setAdapter(adapter);
    }
    @OnClick(R.id.ivClose)
    public void onClick() {
        dismiss();
    }

    public void showGameAward(GmTvAwardResult gmTvAwardResult){
        // A null result shows nothing and leaves the dialog as it was.
        if(gmTvAwardResult == null){
            return;
        }
        show();

        boolean isWinner=false;
        List<GmTvAwardResult.ItemsBean> items=gmTvAwardResult.getItems();
        // The current user counts as a winner if any item carries their user id; an empty list
        // leaves isWinner false and picks the loser style.
        if(items.size()>0){
            for (int i=0;i<items.size();i++){
                if(items.get(i).getUser_id()==UserUtils.getUserId()){
                    isWinner=true;
                    break;
                }
            }
        }

        if(isWinner){
            bgLayout.setBackgroundResource(R.drawable.bg_gm_winner);
            // Winners hide the title but keep its space (INVISIBLE); losers show it with the loser
            // text.
            tvTitle.setVisibility(View.INVISIBLE);
            tvTitleHint.setText(mContext.getResources().getString(R.string.gm_winner_hint));
        }else{
            bgLayout.setBackgroundResource(R.drawable.bg_gm_loser);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getResources().getString(R.string.gm_loser_title));
            tvTitleHint.setText(mContext.getResources().getString(R.string.gm_loser_hint));
        }

        // "COIN" maps to a fixed Chinese label and "VIP" stays as is; any other type leaves the
        // label empty in the award text.
        String  awardType = "";
        if(gmTvAwardResult.getAward_type().equals("COIN")){
            awardType = "柠檬";
        }else if(gmTvAwardResult.getAward_type().equals("VIP")){
            awardType = "VIP";
        }

        // The formatted count and the type label fill the resource's two placeholders, for example
        // a count of 100 with type "VIP" supplies the count text and "VIP".
        tvAward.setText(String.format(mContext.getResources().getString(R.string.game_tv_raward),(StringUtils.formatCount(gmTvAwardResult.getAward_num()))+""
                ,awardType));
        adapter.setData(gmTvAwardResult.getItems());
    }

}
