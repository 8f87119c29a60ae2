/*
 * Shows discover categories as rows, each with its name and a grid of that category's entries. The
 * grid's height is set to fit all entries at four per row, and tapping an entry opens
 * WebViewActivity with that entry's url.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.WebViewActivity;
import com.sylenex.bean.Discover;
import com.sylenex.bean.DiscoverType;
import com.sylenex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared slot reassigned on every getView call, holding the views of whichever row is being
	 * bound.
	 */
	private ViewHolder holder;
	private ArrayList<DiscoverType> discovertypes;
	private String tag = "DiscoverAdapter";
 
	public DiscoverAdapter(Context _context, ArrayList<DiscoverType> discovertypes_) {
		this.mContext = _context;
		this.discovertypes = discovertypes_;
	}

	@Override
	public int getCount() {
		return discovertypes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscoverType discovertype = discovertypes.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.discovertype_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_catname);
			holder.gridView = (GridView) convertView.findViewById(R.id.gridView1);
			convertView.setTag(holder);		 
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(discovertype.getCatename());
		android.widget.LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams)holder.gridView.getLayoutParams(); //取控件gridView当前的布局参数
		// Grid height is the row count times a quarter of the screen width, so each cell is sized
		// as a square; 5 entries on a 1080-pixel screen give 2 * 1080 / 4 = 540.
		linearParams.height = computerCount(discovertype.getListDiscover().size())*Util.GetScreenWidth(mContext)/4;
		holder.gridView.setLayoutParams(linearParams);
		DiscoverGridViewAdapter adapter = new DiscoverGridViewAdapter(mContext, discovertype.getListDiscover());
		// Captured per row so a tap looks up the entry in this category's own list; inside the
		// listener, position is the grid cell index.
		final List<Discover> discovers_ = discovertype.getListDiscover();
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String httpurl = discovers_.get(position).getUrl();
				Intent intent_au = new Intent(mContext, WebViewActivity.class);
				intent_au.putExtra("url", httpurl);
				mContext.startActivity(intent_au);
			}
		});
		holder.gridView.setAdapter(adapter);
		return convertView;
	}
	
	/**
	 * Rounds num / 4 up to whole rows: 8 gives 2, 9 gives 3, and 0 gives 0, which sets the grid to
	 * zero height.
	 */
	private int computerCount(int num)
	{
		int res = 1;
		if(num%4==0)
			res = num/4;
		else
			res = num/4+1;
		return res;
	}

	public static class ViewHolder {
		GridView gridView;
		TextView title;
	}

}
