/*
 * Renders the rows of a TextListControler, reading its arrays and style values on every getView
 * call. The row count comes from texts if set, else from textResIds, else 0. Rows whose text
 * equals one fixed literal get a badge toggled by GameUtils.hasUninstalledGames; every other row
 * hides it.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.utils.GameUtils;
import com.zallevan.android.R;

public class TextListAdapter extends SimpleBaseAdapter {

    private TextListControler control;

    public TextListAdapter(TextListControler control){
        this.control=control;
    }

    @Override
    public int getCount() {
        int[] resIds=control.getTextResIds();
        String[] texts=control.getTexts();
        if(texts!=null){
            return texts.length;
        }else{
            if(resIds!=null){
                return resIds.length;
            }
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int[] resIds=control.getTextResIds();
        String[] texts=control.getTexts();
        int[] iconResources=control.getIconResources();
        ListView listView=control.getListView();
        // The list's choice mode picks the layout only when a row is first inflated. Recycled
        // views keep the layout they were made with, so the mode should be set before any rows are
        // shown.
        if(view==null){
            view=View.inflate(listView.getContext()
                    ,listView.getChoiceMode()== ListView.CHOICE_MODE_SINGLE?
                            R.layout.layout_list_single_choice_item:R.layout.layout_text_list_item
                    ,null);
        }

        if(control.getItemBackground()!=0){
            view.setBackgroundResource(control.getItemBackground());
        }

        if(texts!=null){
            ((TextView)view.findViewById(R.id.txt)).setText(texts[i]);
            // Views are recycled, so badge visibility is set on every branch; otherwise a badge
            // could carry over to another row.
            if(texts[i].equals("游戏中心")){
                if(view.findViewById(R.id.id_new_layout)!=null){
                    if(GameUtils.hasUninstalledGames()){
                        view.findViewById(R.id.id_new_layout).setVisibility(View.VISIBLE);
                    }else {
                        view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
                    }
                }
            }else {
                if(view.findViewById(R.id.id_new_layout)!=null){
                    view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
                }
            }
        }else if(resIds!=null){
            ((TextView)view.findViewById(R.id.txt)).setText(resIds[i]);
            // For resource ids the resolved string is compared, so the badge logic matches either
            // way the text is supplied.
            if(view.findViewById(R.id.txt).getContext().getResources().getString(resIds[i]).equals("游戏中心")){
                if(view.findViewById(R.id.id_new_layout)!=null){
                    if(GameUtils.hasUninstalledGames()){
                        view.findViewById(R.id.id_new_layout).setVisibility(View.VISIBLE);
                    }else {
                        view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
                    }
                }
            }else {
                if(view.findViewById(R.id.id_new_layout)!=null){
                    view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
                }
            }
        }
        if(control.getTextSize()!=0){
            ((TextView)view.findViewById(R.id.txt)).setTextSize(control.getTextSize());
        }
        if(control.getTextColor()!=0){
            ((TextView)view.findViewById(R.id.txt)).setTextColor(control.getTextColor());
        }

        // Applied after the plain color, so a state list wins when both are set.
        if(control.getTextColorStateList()!=null){
            ((TextView)view.findViewById(R.id.txt)).setTextColor(control.getTextColorStateList());
        }

        // Icons are never shown in single-choice mode. The else branch hides the icon view when
        // present, which also clears an icon left on a recycled view.
        if(iconResources!=null&&listView.getChoiceMode()!= ListView.CHOICE_MODE_SINGLE){
            ImageView imageView=(ImageView)view.findViewById(R.id.icon);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResources[i]);
        }else{
            View icon=view.findViewById(R.id.icon);
            if(icon!=null)
            {
                icon.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
