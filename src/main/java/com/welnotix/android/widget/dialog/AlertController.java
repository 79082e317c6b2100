/*
 * Fills a pay-selection dialog on a window that already holds a title panel and a list view.
 * AlertParams collects settings, apply copies them into an AlertController, and installContent
 * must run afterwards to build the title and list from those values. The list adapter draws each
 * item from the shared item list according to the dialog type (BANK, CARD or PRICE) and the item's
 * class, ticking the row whose name equals the selection string. Tapping a row passes the item and
 * the stored view to the pay-item listener and dismisses. The BANK type also gets a footer that
 * opens the card-payment screen.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.pay_platform.CardPayActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class AlertController {
    private final Context mContext;
    private final DialogInterface mDialogInterface;
    /**
     * installContent looks up topPanel and select_list_view here, so the window's content must
     * already be set.
     */
    private final Window mWindow;

    private CharSequence mTitle;

    private TextView mTitleView;

    /**
     * Items may be PayType, CardType, BankType or String; getView chooses the layout by class, and
     * getItem and the row click index straight into this list.
     */
    private List<?> mPaySelectItemList;

    private boolean mCanClose;

    private DialogPayType mPayType;

    /**
     * Compared with each item's displayed name (or the raw string for prices) to decide which
     * row's checkbox is ticked; null ticks none.
     */
    private String mSelection;

    /**
     * Handed back unchanged as the first argument of onPayItemClick.
     */
    public View mView;
    public OnPayItemClickListener mItemClick;

    public AlertController(Context context, DialogInterface di, Window window) {
        mContext = context;
        mDialogInterface = di;
        mWindow = window;
    }

    public enum DialogPayType {
        BANK, CARD, PRICE
    }

    public static class AlertParams {

        public boolean mCanClose;
        public List<?> mListData;
        public CharSequence mTitle;
        public DialogPayType mType;
        public final Context mContext;
        public View mView;
        public OnPayItemClickListener mItemClick;
        public String mSelect;

        public AlertParams(Context context) {
            mContext = context;
        }

        /**
         * Only mCanClose is copied unconditionally. The other fields are skipped when null, so
         * they keep the controller's current values, and the listener is stored only when mView is
         * non-null.
         */
        public void apply(AlertController dialog) {

            dialog.setClose(mCanClose);

            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }

            if (mListData != null) {
                dialog.setListData(mListData);
            }

            if (mType != null) {
                dialog.setDialogType(mType);
            }

            if (mSelect != null) {
                dialog.setSelection(mSelect);
            }

            if (mView != null) {
                dialog.setItemClickListener(mView, mItemClick);
            }
        }
    }

    /**
     * Returns whether a title is shown. An empty or null title hides the whole top panel, close
     * icon included. With a title, the close icon dismisses the dialog and is visible only when
     * mCanClose is true.
     */
    private boolean setupTitle(RelativeLayout topPanel) {

        final boolean hasTitle;
        if (!TextUtils.isEmpty(mTitle)) {
            hasTitle = true;
            mTitleView = (TextView) topPanel.findViewById(com.lihang.R.id.title);
            mTitleView.setText(mTitle);
            topPanel.findViewById(R.id.img_close_dialog).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (mDialogInterface != null) {
                        mDialogInterface.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            topPanel.findViewById(R.id.img_close_dialog).setVisibility(mCanClose ? View.VISIBLE : View.GONE);
        } else {
            topPanel.setVisibility(View.GONE);
            hasTitle = false;
        }

        return hasTitle;
    }

    private void setupListView(ListView listView) {
        listView.setFadingEdgeLength(0);
        // PRICE lists use a different divider drawable from BANK and CARD lists.
        listView.setDivider(mContext.getResources().getDrawable(
                        mPayType == DialogPayType.PRICE ? R.drawable.list_view_line_divider : R.drawable.list_divider));
        listView.setDividerHeight(1);
        listView.setSelector(com.faceunity.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mItemClick is called without a null check, so a listener must be set before any
                // row is tapped. With no header, the position maps straight to the list index.
                mItemClick.onPayItemClick(mView, mPaySelectItemList.get(position));
                mDialogInterface.dismiss();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // Only BANK lists get the add-card footer.
        if (mPayType == DialogPayType.BANK) {
            View addBankCard = View.inflate(mContext, R.layout.pay_select_footer, null);
            addBankCard.findViewById(R.id.pay_footer).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, CardPayActivity.class));
                    mDialogInterface.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The footer is added as not selectable, so the list's item click never fires for it
            // and only pay_footer's own listener handles taps.
            listView.addFooterView(addBankCard, null, false);
            listView.setFooterDividersEnabled(false);
        }

        // The footer is added before the adapter is set, as older Android versions require.
        listView.setAdapter(new PaySelectAdapter());
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        private RelativeLayout itemLayout;

        private ImageView payImg;

        private TextView payTxt;
        private TextView payHint;

        private TextView payTxt2;

        private CheckBox payCheck;

        public void initItemView(View view) {
            itemLayout = (RelativeLayout) view.findViewById(R.id.pay_dialog_item);
            payImg = (ImageView) view.findViewById(R.id.pay_img);
            payTxt = (TextView) view.findViewById(R.id.pay_txt);
            payHint = (TextView) view.findViewById(R.id.pay_hint);
            payTxt2 = (TextView) view.findViewById(R.id.pay_txt2);
            payCheck = (CheckBox) view.findViewById(R.id.pay_check);
        }
    }

    private class PaySelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list is shown as empty rather than failing.
            return mPaySelectItemList == null ? 0 : mPaySelectItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaySelectItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_select_item, null);
                viewHolder.initItemView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Visibility is reset on every bind because rows are recycled. PRICE hides the image,
            // BANK shows payTxt and payHint and hides payTxt2, and CARD and PRICE show payTxt2.
            // The checkbox is cleared for the same reason and ticked below only on a match.
            viewHolder.payImg.setVisibility(mPayType == DialogPayType.PRICE ? View.GONE : View.VISIBLE);
            viewHolder.payTxt2.setVisibility(mPayType == DialogPayType.BANK ? View.GONE : View.VISIBLE);
            viewHolder.payTxt.setVisibility(mPayType == DialogPayType.BANK ? View.VISIBLE : View.GONE);
            viewHolder.payHint.setVisibility(mPayType == DialogPayType.BANK ? View.VISIBLE : View.GONE);
            viewHolder.payCheck.setChecked(false);

            // Branches are tried in order: PayType, CardType, String (PRICE only), BankType. An
            // item matching none keeps only the visibility and checkbox resets above.
            Object item = getItem(position);
            String text = "";

            if(item instanceof PayType){
                PayType payType = (PayType)getItem(position);
                text = payType.getName();

                if (mPayType == DialogPayType.BANK) {
                    viewHolder.payImg.setImageResource(payType.getImage());
                    viewHolder.payTxt.setText(text);
                    viewHolder.payHint.setText(payType.getHint());
                } else if (mPayType == DialogPayType.CARD) {
                    viewHolder.payImg.setImageResource(payType.getImage());
                    viewHolder.payTxt2.setText(text);
                } else if (mPayType == DialogPayType.PRICE) {
                    viewHolder.payTxt2.setText(text);
                }

                // Matching is by name, e.g. a selection equal to payType.getName() ticks that row.
                if (mSelection != null && mSelection.equals(text)) {
                    viewHolder.payCheck.setChecked(true);
                }
            } else if(item instanceof CardType){
                CardType cardType = (CardType)getItem(position);
                text = cardType.getName();

                if (mPayType == DialogPayType.BANK) {
                    viewHolder.payImg.setImageResource(cardType.getImage());
                    viewHolder.payTxt.setText(text);
                    viewHolder.payHint.setText(cardType.getHint());
                } else if (mPayType == DialogPayType.CARD) {
                    viewHolder.payImg.setImageResource(cardType.getImage());
                    viewHolder.payTxt2.setText(text);
                } else if (mPayType == DialogPayType.PRICE) {
                    viewHolder.payTxt2.setText(text);
                }

                if (mSelection != null && mSelection.equals(text)) {
                    viewHolder.payCheck.setChecked(true);
                }
            } else if(item instanceof String && mPayType == DialogPayType.PRICE) {

                // The row height is 56 sp converted to pixels, e.g. 112 px on a display whose
                // scaled density is 2.0.
                viewHolder.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 56, mContext.getResources()
                        .getDisplayMetrics())));
                text = (String)getItem(position);
                // The comparison happens before the unit suffix is appended, so a selection of
                // "30" matches the row shown as the bare amount plus that suffix.
                if (mSelection != null && mSelection.equals(text)) {
                    viewHolder.payCheck.setChecked(true);
                }

                viewHolder.payTxt2.setText(text + "元");
            } else if(item instanceof BankType){
                BankType bankType = (BankType)getItem(position);
                text = bankType.getName();

                // BankType rows set image and payTxt2 whatever the dialog type, and the lines
                // below force both visible, overriding the type-based settings.
                viewHolder.payImg.setImageResource(bankType.getImage());
                viewHolder.payTxt2.setText(text);

                viewHolder.payImg.setVisibility(View.VISIBLE);
                viewHolder.payTxt2.setVisibility(View.VISIBLE);

                if (mSelection != null && mSelection.equals(text)) {
                    viewHolder.payCheck.setChecked(true);
                }
            }

            return convertView;
        }
    }

    /**
     * Reads the title, close flag and dialog type once, so the matching setters must be called
     * before this; later changes to the type still affect getView for newly drawn rows.
     */
    public void installContent() {
        /**
         * 此部分是最关键的一步，根据我们的需求去渲染我们的弹窗
         */
        RelativeLayout topPanel = (RelativeLayout) mWindow.findViewById(com.lihang.R.id.topPanel);
        setupTitle(topPanel);

        ListView listView = (ListView) mWindow.findViewById(R.id.select_list_view);
        setupListView(listView);
    }

    public void setDialogType(DialogPayType payType) {
        mPayType = payType;
    }

    public void setSelection(String selection) {
        mSelection = selection;
    }

    /**
     * Before installContent the title is only stored. Once a title view exists it is also updated
     * on screen.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Kept by reference; the adapter reads it each time it draws a row.
     */
    public void setListData(List<?> data) {
        mPaySelectItemList = data;
    }

    public void setItemClickListener(View view, OnPayItemClickListener itemClick) {
        mView = view;
        mItemClick = itemClick;
    }

    /**
     * Read only when setupTitle runs, so it must be set before installContent.
     */
    public void setClose(boolean canClose) {
        mCanClose = canClose;
    }
}
