package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.cloudapi.data.HelpListResult;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of help entries; each row shows only the title.
 */
public class HelpListAdapter extends BaseAdapter
{
    private Context context;

    private List<HelpListResult.HelpBean> helpList;

    public HelpListAdapter(Context context)
    {
        this.context = context;
        this.helpList = new ArrayList<HelpListResult.HelpBean>();
    }

    /**
     * The old list, unless it is the list passed in, is cleared before a non-null list replaces it. Because lists are stored rather
     * than copied, this also empties the list passed in earlier. Passing null empties the current
     * list.
     */
    public void setHelpList(List<HelpListResult.HelpBean> helpList)
    {
        if(helpList != null)
        {
            if(this.helpList != helpList)
            {
                this.helpList.clear();
            }
            this.helpList = helpList;
        }
        else
        {
            this.helpList.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.helpList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.helpList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        if(view == null)
        {
            viewHolder = new ViewHolder();

            view = View.inflate(context, R.layout.list_item_help_list, null);

            viewHolder.initViews(view);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)view.getTag();
        }

        HelpListResult.HelpBean item = this.helpList.get(i);
        String helpTitle = item.getTitle();
        // An empty title clears the text, so a recycled row does not keep the title it showed
        // before.
        if(!StringUtils.isEmpty(helpTitle))
        {
            viewHolder.titleText.setText(helpTitle);
        }
        else
        {
            viewHolder.titleText.setText("");
        }

        return view;
    }

    class ViewHolder
    {
        private TextView titleText;

        public void initViews(View rootView)
        {
            this.titleText = (TextView)rootView.findViewById(R.id.textView_item_help_title);
        }
    }
}
