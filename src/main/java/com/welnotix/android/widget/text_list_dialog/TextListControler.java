/*
 * Binds a ListView to the TextData configuration: the constructor installs a TextListAdapter over
 * this object and registers itself as the item click listener. Text setters notify the adapter so
 * the rows are redrawn. The background, divider and selector setters push their values straight to
 * the ListView. A click resolves the row's text, sends a tracking event for four fixed texts,
 * calls the listener, then dismisses the dialog and popup window that were passed in.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TextListControler<T> extends TextData<T> implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextListAdapter adapter;

    public TextListControler(ListView view, Dialog dialog, PopupWindow popupWindow){
        super(dialog,popupWindow);
        this.listView=view;
        adapter = new TextListAdapter(this);

        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    public void setSelector(Drawable drawable){
        listView.setSelector(drawable);
    }

    public void setSelectorColor(int color){
        listView.setSelector(new ColorDrawable(color));
    }

    public void setSelectorRes(int resId){
        listView.setSelector(resId);
    }

    public void setSingleChoiceMode(){
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void setBackgroundRes(int backgroundRes) {
        super.setBackgroundRes(backgroundRes);
        // As with the divider setters below, 0 is ignored and leaves the ListView's current
        // setting in place.
        if(super.backgroundRes!=0){
            listView.setBackgroundResource(super.backgroundRes);
        }
    }

    @Override
    public void setDividerColor(int dividerColor) {
        super.setDividerColor(dividerColor);
        if(super.dividerColor!=0){
            listView.setDivider(new ColorDrawable(dividerColor));
        }
    }

    @Override
    public void setDividerHeight(int dividerHeight) {
        super.setDividerHeight(dividerHeight);
        if(super.dividerHeight!=0){
            listView.setDividerHeight(dividerHeight);
        }
    }

    @Override
    public void setDividerRes(int resId) {
        super.setDividerRes(resId);
        if(super.dividerRes!=0){
            Drawable drawable=listView.getResources().getDrawable(super.dividerRes);
            listView.setDivider(drawable);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener!=null)
        {
            // Header views take list positions before the data rows, so the adapter index is the
            // position minus the header count. For example, with one header, a click at position 3
            // maps to row 2.
            int pos=position-listView.getHeaderViewsCount();
            // Clicks on headers or footers fall outside the adapter range; they are tracked and
            // return early, without calling the listener or dismissing. This check runs only when
            // a listener is set.
            if(pos<0||pos>=adapter.getCount()){
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            String text="";
            if(texts==null){
                if(textResIds==null)
                {
                    text="";
                }else{
                    text=listView.getContext().getString(textResIds[pos]);
                }
            }else{
                text=texts[pos];
            }
            {
                // A tracking title is set only for the four listed texts; any other text sends no
                // view-click event here.
                String title = "";
                boolean isTarck = false;
                if(StringUtils.isEqual(text, "查看主页")) {
                    title = "A065b001";
                    isTarck = true;
                } else if(StringUtils.isEqual(text, "拉黑")) {
                    title = "A065b002";
                    isTarck = true;
                } else if(StringUtils.isEqual(text, "删除好友")) {
                    title = "A065b003";
                    isTarck = true;
                } else if(StringUtils.isEqual(text, "清除记录")) {
                    title = "A065b004";
                    isTarck = true;
                }
                if(isTarck) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(view, title);
                }
            }
            // Missing parallel arrays are passed as an empty string, 0 or null.
            listener.onValueSelected(dialog,popupWindow, pos,text,subTexts == null?"":subTexts[pos],ids == null?0:ids[pos],values == null?null:values[pos]);
        }
        // Dismissal follows the listener call, and it also happens when no listener is set.
        if(dialog!=null){
            dialog.dismiss();
        }
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void setTexts(String[] texts) {
        super.setTexts(texts);
        // Style setters that are not overridden do not notify the adapter, so their values reach
        // visible rows only on the next refresh, such as this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTextResIds(int[] textResIds) {
        super.setTextResIds(textResIds);
        adapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * index is an adapter row. setItemChecked has no visible effect unless a choice mode, such as
     * the one from setSingleChoiceMode, was set; setSelection scrolls the list to the row.
     */
    public void selectItem(int index) {
        listView.setItemChecked(index, true);
        listView.setSelection(index);
    }
}
