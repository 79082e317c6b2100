/*
 * Builds list rows directly as child views of a LinearLayout, without an adapter, and puts a
 * divider view between consecutive rows. setTexts or setTextResIds clears the container and builds
 * all rows at once, reading the style fields at that moment. Style setters must therefore be
 * called first to take effect. The listener, sub-texts, ids and values are read only when a row is
 * clicked, so they can be set later.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class TextItemsController<T> extends TextData<T>{

    private LinearLayout container;

    public TextItemsController(LinearLayout container, Dialog dialog, PopupWindow popupWindow){
        super(dialog,popupWindow);
        this.container=container;
    }

    private void addItemView(final int position) {
        View view=View.inflate(container.getContext(), R.layout.layout_text_list_item,null);

        if(getItemBackground()!=0){
            view.setBackgroundResource(getItemBackground());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click resolves text the same way display does: texts first, then the string
                // for the resource id, otherwise an empty string. Missing subTexts, ids or values
                // are passed as an empty string, 0 and null. Unlike TextListControler, nothing is
                // dismissed here.
                if(listener!=null)
                {
                    String text="";
                    if(texts==null){
                        if(textResIds==null)
                        {
                            text="";
                        }else{
                            text=container.getContext().getString(textResIds[position]);
                        }
                    }else{
                        text=texts[position];
                    }
                    listener.onValueSelected(dialog,popupWindow, position,text,subTexts == null?"":subTexts[position],ids == null?0:ids[position],values == null?null:values[position]);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        int[] resIds=getTextResIds();
        String[] texts=getTexts();
        int[] iconResources=getIconResources();
        if(texts!=null){
            ((TextView)view.findViewById(R.id.txt)).setText(texts[position]);
        }else if(resIds!=null){
            ((TextView)view.findViewById(R.id.txt)).setText(resIds[position]);
        }
        if(textSize!=0){
            ((TextView)view.findViewById(R.id.txt)).setTextSize(textSize);
        }
        if(textColor!=0){
            ((TextView)view.findViewById(R.id.txt)).setTextColor(textColor);
        }
        if(gravity!=0){
            ((TextView)view.findViewById(R.id.txt)).setGravity(gravity);
        }
        // The icon is made visible only when icons are set; otherwise the row keeps the layout's
        // default icon visibility.
        if(iconResources!=null){
            ImageView imageView=(ImageView)view.findViewById(R.id.icon);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResources[position]);
        }
        container.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Removing all views first makes repeated calls replace the rows rather than append. Count
     * rows get count-1 dividers; for example, 3 rows give row, divider, row, divider, row.
     */
    private void addItems(int count) {
        container.removeAllViews();
        for(int i=0;i<count;i++){
            if(i!=0){
                addDivider();
            }
            addItemView(i);
        }
    }

    private void addDivider() {
        View view=new View(container.getContext());

        // Defaults are layered: this fixed color applies first, dividerRes replaces it if set, and
        // dividerColor wins over both when non-zero.
        view.setBackgroundColor(0xff332838);
        if(dividerRes!=0){
            view.setBackgroundResource(dividerRes);
        }
        if(dividerColor!=0){
            view.setBackgroundColor(dividerColor);
        }
        // The height falls back to 1 pixel when no divider height was set.
        int height=1;
        if(dividerHeight!=0){
            height=dividerHeight;
        }
        container.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
    }

    @Override
    public void setBackgroundRes(int backgroundRes) {
        super.setBackgroundRes(backgroundRes);
        // Zero leaves the container background untouched.
        if(super.backgroundRes!=0){
            container.setBackgroundResource(super.backgroundRes);
        }
    }

    @Override
    public void setTexts(String[] texts) {
        super.setTexts(texts);
        // texts must be non-null, because its length sizes the rebuild.
        addItems(texts.length);
    }

    @Override
    public void setTextResIds(int[] textResIds) {
        super.setTextResIds(textResIds);
        addItems(textResIds.length);

    }
}
