/*
 * Binds Stick entries to rows of a tag and a title through a ViewHolder kept in the row's tag. The
 * tag is hidden when Util.isNull reports it empty. Otherwise it shows the stick's text and, when
 * one is given, a colour parsed with Color.parseColor. The title is always set.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.bean.Stick;
import com.sylenex.util.Util;

import java.util.ArrayList;

/**
 * 置顶帖 列表适配器: one row per stick of the square header, its tag in the stick's colour and its
 * title. Row positions are the list's indexes (MyAttentionAdapter opens stickArrayList.get(position)).
 */
public class MyAttentionStickAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Stick> stickArrayList;

    public MyAttentionStickAdapter(Context _context, ArrayList<Stick> _stickArrayList) {
        super();
        context = _context;
        stickArrayList = _stickArrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return stickArrayList == null ? 0 : stickArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return stickArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, matching the list index MyAttentionAdapter reads on a click.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_attention_stick_item, null);
            holder.tag = (TextView) convertView.findViewById(R.id.stick_tag);
            holder.title = (TextView) convertView.findViewById(R.id.stick_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Stick stick = stickArrayList.get(position);
        if (Util.isNull(stick.getTag())) {
            holder.tag.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled row may come from a stick
            // without a tag.
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(stick.getTag());
            // stcolor is a colour such as "#ff6600"; without one the tag keeps its default colour.
            if (!Util.isNull(stick.getColor())) {
                holder.tag.setTextColor(Color.parseColor(stick.getColor()));
            }
        }
        holder.title.setText(stick.getTitle());

        return convertView;
    }

    class ViewHolder {
        TextView tag;
        TextView title;
    }
}
