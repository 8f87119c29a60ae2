/*
 * Feeds a strip of title tabs, one per string in the list given at construction, and highlights
 * the tab whose position equals the static AllCircleActivity.selected. Nothing here changes that
 * value, so whoever changes it must call notifyDataSetChanged for the colour and background to
 * move to the new tab.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylenex.AllCircleActivity;
import com.sylenex.R;

import java.util.ArrayList;

public class AllCircleAdapterTitle extends BaseAdapter{

    private Context context;
    private Handler mHandler;
    private ArrayList<String> listenerArrayList;
    private int width;
    
    public AllCircleAdapterTitle(Context context,ArrayList<String> listenerArrayList,Handler mHandler) {
        super();
        this.mHandler=mHandler;
        this.context=context;
        this.listenerArrayList=listenerArrayList;
    }
    
    @Override
    public int getCount() {
        return listenerArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.allcircle_title_item, null);
        }
        // Views are looked up on every bind, and both branches below always set both colour and
        // background, so a recycled view never keeps the highlight of the tab it showed before.
        TextView tv=(TextView) convertView.findViewById(R.id.textview);
        LinearLayout linearLayout=(LinearLayout) convertView.findViewById(R.id.linearLayout);
        // Example: with selected at 2, row 2 gets title_color on icon_allcircle_title_bg, while
        // rows 0, 1 and 3 get color_999999 on icon_allcircle_title_unsel_bg.
        if(position==AllCircleActivity.selected){
            tv.setTextColor(context.getResources().getColor(R.color.title_color));
            linearLayout.setBackgroundResource(R.drawable.icon_allcircle_title_bg);
        }else{
            tv.setTextColor(context.getResources().getColor(R.color.color_999999));
            linearLayout.setBackgroundResource(R.drawable.icon_allcircle_title_unsel_bg);
        }
        
        tv.setText(listenerArrayList.get(position));
        
        return convertView;
    }

}
