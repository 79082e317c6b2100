/*
 * Holds the shared configuration of a text item list: the parallel per-row arrays, the owning
 * dialog or popup window, the select listener and the style values. Subclasses read the protected
 * fields directly when building rows or handling clicks, and index every array by row position.
 * Any array that is set therefore needs at least as many entries as there are rows. Integer style
 * fields use 0 to mean unset, and the subclasses skip applying them in that case.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class TextData<T> {
    /**
     * When set, texts take precedence over textResIds, both for display and for the text passed to
     * the listener.
     */
    protected String[] texts;

    protected String[] subTexts;

    protected int[] textResIds;

    protected T[] values;

    protected long[] ids;

    protected int[] iconResources;

    protected Dialog dialog;

    protected PopupWindow popupWindow;

    protected OnValueSelectListener<T> listener;

    protected int backgroundRes;

    protected int textColor;

    protected ColorStateList textColorStateList;

    protected int textSize;

    protected int dividerColor;

    protected int dividerHeight;

    protected int dividerRes;

    protected int gravity;

    protected int itemBackgroundRes;

    /**
     * Either argument may be null; TextListControler dismisses whichever is non-null after a
     * click.
     */
    public TextData(Dialog dialog,PopupWindow popupWindow){
        this.dialog=dialog;
        this.popupWindow=popupWindow;
    }

    public void setItemBackground(int backgroundRes) {
        this.itemBackgroundRes=backgroundRes;

    }

    public int getItemBackground(){
        return this.itemBackgroundRes;
    }

    public void setGravity2(int gravity) {
        this.gravity=gravity;
    }

    public int[] getIconResources() {
        return iconResources;
    }

    /**
     * Copies into a new primitive array; a null element would fail on unboxing.
     */
    public void setIconResourcesFromList(ArrayList<Integer> iconResources) {
        this.iconResources = new int[iconResources.size()];
        for(int i=0;i<iconResources.size();i++){
            this.iconResources[i]=iconResources.get(i);
        }
    }

    public void setIconResources(int[] iconResources) {
        this.iconResources = iconResources;
    }

    public void setSubTexts(String[] subTexts) {
        this.subTexts = subTexts;
    }

    public void setOnValueSelectListener(OnValueSelectListener<T> listener) {
        this.listener = listener;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setTextResIds(int[] textResIds) {
        this.textResIds = textResIds;
    }

    public void setValues(T[] values) {
        this.values = values;
    }

    public int[] getTextResIds() {
        return textResIds;
    }

    public String[] getTexts() {
        return texts;
    }


    public void setTextColor4(int textColor) {
        this.textColor=textColor;
    }
    public void setTextColorStateList(ColorStateList textColorStateList) {
        this.textColorStateList=textColorStateList;
    }

    public ColorStateList getTextColorStateList() {
        return textColorStateList;
    }

    public int getTextColor() {
        return textColor;
    }


    public void setTextSize2(int textSize) {
        this.textSize=textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor=dividerColor;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight=dividerHeight;
    }

    public void setDividerRes(int resId) {
        this.dividerRes=resId;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }
}
