/*
 * A popup menu whose content is a LinearLayout filled by a TextItemsController. Callers obtain the
 * controller through getController and set texts on it to build the rows. The controller is given
 * this window and no dialog. The window wraps its content and is outside-touchable.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotix.android.widget.common.BasePopupWindow;
import com.zallevan.android.R;

public class TextItemsPopWindow<T> extends BasePopupWindow {

    private TextItemsController<T> controller;

    public TextItemsPopWindow(Context context){
        this(context,null);
    }

    public TextItemsController<T> getController(){
        return controller;
    }

    public TextItemsPopWindow(Context context,OnValueSelectListener<T> listener){
        super(context);
        View content= View.inflate(context, R.layout.layout_text_items,null);
        setContentView(content);
        setBackgroundDrawable(context.getResources().getDrawable(com.xiaoneng.xnchatui.R.drawable.transparent));

        controller = new TextItemsController<T>(((LinearLayout)content.findViewById(R.id.id_content)),null,this);
        controller.setOnValueSelectListener(listener);
        // The divider color is set before any texts, so the rows built later pick it up.
        controller.setDividerColor(context.getResources().getColor(com.xiaoneng.xnchatui.R.color.popup_menu_divider_normal));

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }
}
