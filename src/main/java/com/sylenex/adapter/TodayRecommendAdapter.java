/*
 * Feeds a list in which each row shows one TodayReStatus: a timestamp, a large top entry, and up
 * to five smaller entries taken from that status's recommendation list. getView inflates the row
 * layout only when it gets no view to recycle and keeps its widgets in a ViewHolder stored as the
 * view's tag. On every call it hides the five small slots and refills as many as needed through a
 * fall-through switch on the list size. Images load through the ImageLoader singleton using one
 * options object built in the constructor. Each filled slot gets a click listener that passes that
 * entry's link id to gotoDetailActivity, which opens DetailActivity.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sylenex.DetailActivity;
import com.sylenex.R;
import com.sylenex.bean.TodayReStatus;
import com.sylenex.bean.TodayRecommend;
import com.sylenex.util.Util;

import java.util.ArrayList;

/**
 * 今日推荐adapter
 */
public class TodayRecommendAdapter extends BaseAdapter {
	/**
	 * Used both to inflate row layouts and to start DetailActivity from the click listeners.
	 */
	private Context context;
	/**
	 * Held by reference and read directly by getCount and getView, so changes the caller makes to
	 * this list show once the adapter is asked to refresh.
	 */
	private ArrayList<TodayReStatus> todayReStatusArrayList;
	private DisplayImageOptions options;

	public TodayRecommendAdapter(Context _context,
			ArrayList<TodayReStatus> arrayList) {
		context = _context;
		todayReStatusArrayList = arrayList;
		// Shared by every displayImage call: one drawable for loading, empty URI and failure,
		// memory and disk caching, RGB_565 bitmaps (2 bytes per pixel, no alpha) and images
		// stretched to fill the target view.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.detail_loading)
				.showImageForEmptyUri(R.drawable.detail_loading)
				.showImageOnFail(R.drawable.detail_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		return todayReStatusArrayList.size();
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
		ViewHolder holder;
		// Inflation and the findViewById lookups run only for a new row; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.today_recommend_item, null);

			holder.time = (TextView) convertView.findViewById(R.id.textView_time);

			holder.text_top = (TextView) convertView
					.findViewById(R.id.textview_top);
			holder.text1 = (TextView) convertView.findViewById(R.id.textview1);
			holder.text2 = (TextView) convertView.findViewById(R.id.textview2);
			holder.text3 = (TextView) convertView.findViewById(R.id.textview3);
			holder.text4 = (TextView) convertView.findViewById(R.id.textview4);
			holder.text5 = (TextView) convertView.findViewById(R.id.textview5);

			holder.img_top = (ImageView) convertView
					.findViewById(R.id.imageview_top);
			holder.img1 = (ImageView) convertView.findViewById(R.id.iamgeview1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.iamgeview2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.iamgeview3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.iamgeview4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.iamgeview5);

			holder.rlTop = (RelativeLayout) convertView
					.findViewById(R.id.rl_top);
			holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
			holder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
			holder.rl3 = (RelativeLayout) convertView.findViewById(R.id.rl3);
			holder.rl4 = (RelativeLayout) convertView.findViewById(R.id.rl4);
			holder.rl5 = (RelativeLayout) convertView.findViewById(R.id.rl5);
			// This empty listener is replaced in the case 1 branch below whenever the status has
			// at least one recommendation.
			holder.rlTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TodayReStatus todayReStatus = todayReStatusArrayList.get(position);
		// Final so that the click listeners below can index into this list when they are tapped.
		final ArrayList<TodayRecommend> todayRecommends = todayReStatus
				.getTodayRecommends();
		int count = todayRecommends.size();
		
		// created_at must be a decimal string that fits in an int; anything else makes parseInt
		// throw NumberFormatException while this row is being built.
		holder.time.setText(Util.ParseDate(Integer.parseInt(todayReStatus.getCreated_at())));
		
		// A recycled row may still show slots from a longer status, so all five are hidden first
		// and the switch shows only the ones this status needs.
		holder.rl5.setVisibility(View.GONE);
		holder.rl4.setVisibility(View.GONE);
		holder.rl3.setVisibility(View.GONE);
		holder.rl2.setVisibility(View.GONE);
		holder.rl1.setVisibility(View.GONE);

		// Falls through on purpose: each case also fills every lower slot
		switch (count) {
		// Only counts 1 to 7 enter the switch, and 0 or more than 7 leave just the hiding above.
		// Entering at count N fills indexes N-1 down to 0, and 7 behaves like 6, so at most six
		// entries show. Example: count 3 enters at case 3, puts item 2 in rl2, falls through to
		// put item 1 in rl1 and item 0 in the top slot, and leaves rl3 to rl5 hidden.
		case 7:
		case 6:
			holder.rl5.setVisibility(View.VISIBLE);
			holder.text5.setText(todayRecommends.get(5).getTitle());
			ImageLoader.getInstance().displayImage(
					todayRecommends.get(5).getImg(), holder.img5, options);
			holder.rl5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetailActivity(todayRecommends.get(5).getLinkid());
				}
			});
		case 5:
			holder.rl4.setVisibility(View.VISIBLE);
			holder.text4.setText(todayRecommends.get(4).getTitle());
			ImageLoader.getInstance().displayImage(
					todayRecommends.get(4).getImg(), holder.img4, options);
			holder.rl4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetailActivity(todayRecommends.get(4).getLinkid());
				}
			});
			
		case 4:
			holder.rl3.setVisibility(View.VISIBLE);
			holder.text3.setText(todayRecommends.get(3).getTitle());
			ImageLoader.getInstance().displayImage(
					todayRecommends.get(3).getImg(), holder.img3, options);
			holder.rl3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetailActivity(todayRecommends.get(3).getLinkid());
				}
			});
		case 3:
			holder.rl2.setVisibility(View.VISIBLE);
			holder.text2.setText(todayRecommends.get(2).getTitle());
			ImageLoader.getInstance().displayImage(
					todayRecommends.get(2).getImg(), holder.img2, options);
			holder.rl2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetailActivity(todayRecommends.get(2).getLinkid());
				}
			});
		case 2:
			holder.rl1.setVisibility(View.VISIBLE);
			holder.text1.setText(todayRecommends.get(1).getTitle());
			ImageLoader.getInstance().displayImage(
					todayRecommends.get(1).getImg(), holder.img1, options);
			holder.rl1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetailActivity(todayRecommends.get(1).getLinkid());
				}
			});
		// Item 0 always goes to the top slot, which this method never hides.
		case 1:
			holder.text_top.setText(todayRecommends.get(0).getTitle());
			ImageLoader.getInstance().displayImage(
					todayRecommends.get(0).getImg(), holder.img_top, options);
			holder.rlTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetailActivity(todayRecommends.get(0).getLinkid());
				}
			});
		}
		return convertView;
	}

	/**
	 * The id, taken from an entry's getLinkid, is passed under the extra key tid.
	 */
	private void gotoDetailActivity(String tid) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("tid", tid);
		context.startActivity(intent);
	}

	/**
	 * Holds one row's widgets: slot N (text, image and layout) shows recommendation N, and the top
	 * trio shows recommendation 0.
	 */
	class ViewHolder {
		TextView time;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
		TextView text_top;

		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView img_top;

		RelativeLayout rl1;
		RelativeLayout rl2;
		RelativeLayout rl3;
		RelativeLayout rl4;
		RelativeLayout rl5;
		RelativeLayout rlTop;
	}
}
