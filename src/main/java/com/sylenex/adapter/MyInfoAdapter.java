/*
 * Binds a user's Status posts to rows of the myinfo_thread_list_item layout. getView reuses the
 * row's ViewHolder through the shared holder field and rebuilds the title with an optional badge.
 * It clears and reloads up to three thumbnails, then picks the left marker: a fixed image for the
 * first row, a month and day block for rows whose date flag is set, and a circle otherwise.
 * TextStyle writes through the holder field, so it works only after getView has assigned that
 * field for the current row. GetForDate and GetChineseDate turn a formatted timestamp into a month
 * name and a day.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.util.Util;

import java.util.List;

public class MyInfoAdapter extends BaseAdapter
{

	class ViewHolder
	{
		TextView createTime;
		TextView createTime1;
		TextView createTime2;
		TextView circle;
		TextView content;
		TextView title;
		TextView reply_num;
		TextView like_num;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView imageMore;
		RelativeLayout rl_imageMore;
		RelativeLayout rLayout;
	}

	/**
	 * Set in getView before any helper runs; TextStyle reads holder.circle from it, so the helper
	 * writes into the row being bound.
	 */
	ViewHolder holder = null;
	private boolean mflag = false;
	private Context context;
	private List<Status> list;
	private User user;
	private DisplayImageOptions options;
	private int width;
	private String tag = "MyInfoAdapter";

	public MyInfoAdapter(Context _context, List<Status> _list, User _User)
	{
		context = _context;
		list = _list;
		user = _User;
		// Because of this cast the adapter needs an Activity context.
		width = Util.getWindowWidth((Activity) _context);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * A single layout serves every row, so the type is always 0 out of a count of one.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Status status = list.get(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.myinfo_thread_list_item, null);
			holder.createTime1 = (TextView) convertView.findViewById(R.id.tv_date);
			holder.createTime2 = (TextView) convertView.findViewById(R.id.tv_date1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.iv4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.iv_poster);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			holder.like_num = (TextView) convertView.findViewById(R.id.like_num);
			holder.rLayout = (RelativeLayout) convertView.findViewById(R.id.rl_date);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Cleared first because the rest of the title is built with append on a possibly recycled
		// view.
		holder.title.setText("");
		if (status.getCType() != 0)// 精贴
		{
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_fine);
			ImageSpan imgSpan = new ImageSpan(context, b);
			SpannableString spanString = new SpannableString("icon");
			spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.title.append(spanString);
			holder.title.append("  ");
		}

		// Titles longer than 60 characters keep the first 60 and get "..." appended, so an
		// 80-character title shows as 63 characters.
		if (status.getTitle().length() > 60)
			holder.title.append(status.getTitle().subSequence(0, 60) + "...");
		else
			holder.title.append(status.getTitle());
		String[] bmiddle_pic = status.getBmiddle_pic();
		// Cancelling and clearing stop a picture still loading for a previously bound post from
		// appearing in this row.
		ImageLoader.getInstance().cancelDisplayTask(holder.img2);
		ImageLoader.getInstance().cancelDisplayTask(holder.img3);
		ImageLoader.getInstance().cancelDisplayTask(holder.img4);
		holder.img2.setImageDrawable(null);
		holder.img3.setImageDrawable(null);
		holder.img4.setImageDrawable(null);
		convertView.findViewById(R.id.multiple_line).setVisibility(View.GONE);
		Log.e("adapter_debug", "status.getcccc----------" + status.getText());
		Log.e("adapter_debug", "status.getPicNum()----------" + status.getPicNum());
		TextView pic_num_tv = (TextView) convertView.findViewById(R.id.pic_num_tv);
		// Shows "共N张" only above three pictures, since three slots are all the row displays.
		if (status.getPicNum() > 3)
		{
			pic_num_tv.setVisibility(View.VISIBLE);
			pic_num_tv.setText("共" + status.getPicNum() + "张");
		}
		else
		{
			pic_num_tv.setVisibility(View.GONE);
		}
		if (bmiddle_pic != null && bmiddle_pic.length > 0)
		{
			convertView.findViewById(R.id.multiple_line).setVisibility(View.VISIBLE);
			int i = 0;
			// Indexes 0 to 2 go to img2, img3 and img4, and more URLs are ignored; a null or empty
			// URL leaves its slot blank but sized.
			for (i = 0; i < bmiddle_pic.length; i++)
			{
				if (i == 0)
				{
					String url2 = bmiddle_pic[i];
					if (url2 != null && !url2.equals(""))
						ImageLoader.getInstance().displayImage(url2, holder.img2, options);
					setParams(holder.img2);

				}
				else if (i == 1)
				{
					String url3 = bmiddle_pic[i];
					if (url3 != null && !url3.equals(""))
						ImageLoader.getInstance().displayImage(url3, holder.img3, options);
					setParams(holder.img3);
				}
				else if (i == 2)
				{
					String url4 = bmiddle_pic[i];
					if (url4 != null && !url4.equals(""))
						ImageLoader.getInstance().displayImage(url4, holder.img4, options);
					setParams(holder.img4);
				}
			}
		}

		// The first row always shows the taren_zuixin marker and never a date, whatever its date
		// flag.
		if (position == 0)
		{
			holder.img5.setVisibility(View.VISIBLE);
			holder.img5.setImageResource(R.drawable.taren_zuixin);
			holder.rLayout.setVisibility(View.GONE);
		}
		else
		{
			// A set date flag swaps the marker for the date block. createTime1 gets the month name
			// from the second dash-separated part of Util.getTimeFormat's result, and createTime2
			// gets the third part. created_at must parse as an int, or this throws.
			if (status.getDateflag())
			{
				holder.img5.setVisibility(View.GONE);
				holder.rLayout.setVisibility(View.VISIBLE);
				holder.createTime1.setText(GetForDate(
						Util.getTimeFormat(Integer.parseInt(status.getCreated_at())), 2));
				holder.createTime2.setText(GetForDate(
						Util.getTimeFormat(Integer.parseInt(status.getCreated_at())), 3));
			}
			else
			{
				holder.img5.setVisibility(View.VISIBLE);
				holder.img5.setImageResource(R.drawable.circle_1);
				holder.rLayout.setVisibility(View.GONE);
			}
		}

		holder.reply_num.setText(status.getComments_count() + "");
		// "发表在" is three characters long, which is why TextStyle starts its colour span at index
		// 3.
		String hide = "发表在" + status.getGtitle();
		TextStyle(hide);
		holder.like_num.setText(new StringBuilder(String.valueOf(status.getFavorite_count())).toString());
		return convertView;
	}

	private void setParams(ImageView iv)
	{

		ViewGroup.LayoutParams para = iv.getLayoutParams();
		// Same square size as in the collect list, (width - 70dp) / 3 - 5px; for example, (1080 -
		// 210) / 3 - 5 = 285 on a 1080px window where dip2px returns 210.
		para.height = (width - Util.dip2px(context, 70)) / 3 - 5;
		para.width = para.height;

		iv.setLayoutParams(para);
	}

	private void TextStyle(String str)
	{
		// Colours everything from index 3 to the end, the group title after the prefix, in
		// #f2585f; a string of exactly three characters gets an empty span.
		int bstart = 3;
		int bend = str.length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#f2585f")), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.circle.setText(style);
	}

	/**
	 * Splits str on "-" and uses part type-1: type 1 or 3 returns the first or third part
	 * unchanged, and type 2 passes the second part through GetChineseDate. Any other type, or a
	 * string with too few parts (the index exception is caught), yields "".
	 */
	private String GetForDate(String str, int type)
	{
		String res = "";
		try
		{
			String[] strs = str.split("-");
			if (type == 1)
			{
				res = strs[type - 1];
			}
			else if (type == 2)
			{
				res = GetChineseDate(strs[type - 1]);
			}
			else if (type == 3)
			{
				res = strs[type - 1];
			}
		}
		catch (Exception ex)
		{
			// a malformed date leaves the result empty
		}
		return res;
	}

	/**
	 * Maps "01" to "11" to their Chinese month names; every other input, including "12" or an
	 * unpadded "4", yields "十二月".
	 */
	private String GetChineseDate(String str)
	{
		String res = "";
		res = str.equals("01") ? "一月" : str.equals("02") ? "二月" : str.equals("03") ? "三月" : str.equals("04")
				? "四月"
				: str.equals("05")
						? "五月"
						: str.equals("06")
								? "六月"
								: str.equals("07")
										? "七月"
										: str.equals("08")
												? "八月"
												: str.equals("09")
														? "九月"
														: str.equals("10")
																? "十月"
																: str.equals("11") ? "十一月" : "十二月";
		return res;
	}
}
