package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.result.LianMaiRankResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.helper.OnItemClickListener;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The three best contributors of one side of a PK, as small round avatars with their place
 * (1–3) and, for the side's MVP, an "MVP" mark. Empty places show an empty seat. Tapping any
 * avatar reports the click to the listener (the view then opens the full ranking).
 */
public class PkTop3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SLOTS = 3;

    private final List<LianMaiRankResult.User> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void setData(List<LianMaiRankResult.User> data) {
        mData.clear();
        if (data != null) {
            for (int i = 0; i < data.size() && i < SLOTS; i++) {
                mData.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return SLOTS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        LianMaiRankResult.User user = position < mData.size() ? mData.get(position) : null;
        if (user != null) {
            ImageUtils.loadUrlWithMaxSize(h.avatarView, user.getAvatar(), R.drawable.default_user_bg);
            h.mvpView.setVisibility(user.isMvp() ? View.VISIBLE : View.GONE);
        } else {
            h.avatarView.setImageDrawable(null);
            h.mvpView.setVisibility(View.GONE);
        }
        h.rankView.setText(String.valueOf(position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), holder);
                }
            }
        });
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView rankView;
        final TextView mvpView;

        Holder(Context context) {
            super(new FrameLayout(context));
            FrameLayout root = (FrameLayout) itemView;
            int size = dp(context, 28);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size + dp(context, 4), size + dp(context, 8));
            root.setLayoutParams(params);

            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GradientDrawable seat = new GradientDrawable();
            seat.setShape(GradientDrawable.OVAL);
            seat.setColor(Color.parseColor("#33FFFFFF"));
            seat.setStroke(dp(context, 1), Color.parseColor("#99FFFFFF"));
            avatarView.setBackground(seat);
            avatarView.setClipToOutline(true);
            root.addView(avatarView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

            rankView = new TextView(context);
            rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            rankView.setTextColor(Color.WHITE);
            rankView.setGravity(Gravity.CENTER);
            GradientDrawable rankBg = new GradientDrawable();
            rankBg.setShape(GradientDrawable.OVAL);
            rankBg.setColor(Color.parseColor("#FFFF8A00"));
            rankView.setBackground(rankBg);
            root.addView(rankView, new FrameLayout.LayoutParams(dp(context, 11), dp(context, 11), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

            mvpView = new TextView(context);
            mvpView.setText("MVP");
            mvpView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            mvpView.setTextColor(Color.WHITE);
            mvpView.setBackgroundColor(Color.parseColor("#FFFFB400"));
            root.addView(mvpView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
