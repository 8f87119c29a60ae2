/*
 * Binds Status posts to rows of the my_theme_item layout, showing title, body, reply count, group
 * title and date plus up to four thumbnails. getView stores the current row's ViewHolder in the
 * shared holder field and first clears all four image slots. It then loads one picture per slot
 * and sizes each with setParams, using the window width captured in the constructor.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.sylenex.R;
import com.sylenex.bean.Status;
import com.sylenex.util.Util;

import java.util.List;

public class MyDetailItemAdapter extends BaseAdapter
{

	class ViewHolder
	{
		TextView createTime;
		TextView circle;
		TextView content;
		TextView title;
		TextView reply_num;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		RelativeLayout rl_imageMore;
		ImageView imageMore;
	}

	/**
	 * Overwritten at the start of every getView call with the holder of the row being bound; it
	 * carries no state between calls.
	 */
	ViewHolder holder = null;
	private Context context;
	private List<Status> list;
	private DisplayImageOptions options;
	private int width;

	public MyDetailItemAdapter(Context _context, List<Status> _list)
	{
		context = _context;
		list = _list;
		// Because of this cast the adapter must be given an Activity context.
		width = Util.getWindowWidth((Activity) _context);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Status status = list.get(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_theme_item, null);
			holder.img1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.iv4);
			holder.createTime = (TextView) convertView.findViewById(R.id.postdate);
			holder.title = (TextView) convertView.findViewById(R.id.subject);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String[] bmiddle_pic = status.getBmiddle_pic();
		convertView.findViewById(R.id.multiple_line).setVisibility(View.GONE);
		// All four slots are cancelled and cleared on every bind, so a recycled row shows no
		// leftover or late-arriving image from a post bound earlier.
		ImageView[] imgs = { holder.img1, holder.img2, holder.img3, holder.img4 };
		for (ImageView iv : imgs)
		{
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageDrawable(null);
		}
		// The picture strip is shown only when there is at least one URL. Up to four URLs are
		// bound in order to img1 through img4, and any beyond the fourth are ignored. A slot with
		// a null or empty URL is sized but left blank.
		if (bmiddle_pic != null && bmiddle_pic.length > 0)
		{
			convertView.findViewById(R.id.multiple_line).setVisibility(View.VISIBLE);
			int i = 0;
			for (i = 0; i < bmiddle_pic.length; i++)
			{
				if (i == 0)
				{
					String url1 = bmiddle_pic[0];
					if (url1 != null && !url1.equals(""))
						ImageLoader.getInstance().displayImage(url1, holder.img1, options);
					setParams(holder.img1);
				}
				else if (i == 1)
				{
					String url2 = bmiddle_pic[1];
					if (url2 != null && !url2.equals(""))
						ImageLoader.getInstance().displayImage(url2, holder.img2, options);
					setParams(holder.img2);

				}
				else if (i == 2)
				{
					String url3 = bmiddle_pic[2];
					if (url3 != null && !url3.equals(""))
						ImageLoader.getInstance().displayImage(url3, holder.img3, options);
					setParams(holder.img3);
				}
				else if (i == 3)
				{
					String url4 = bmiddle_pic[3];
					if (url4 != null && !url4.equals(""))
						ImageLoader.getInstance().displayImage(url4, holder.img4, options);
					setParams(holder.img4);
				}
			}
		}

		holder.title.setText(status.getTitle());
		holder.content.setText(status.getText());
		holder.reply_num.setText(status.getComments_count() + "");
		holder.circle.setText(status.getGtitle());
		// created_at must parse as an int; otherwise Integer.parseInt throws
		// NumberFormatException.
		holder.createTime.setText(Util.ParseDate(Integer.parseInt(status.getCreated_at())));
		return convertView;
	}

	private void setParams(ImageView iv)
	{

		ViewGroup.LayoutParams para = iv.getLayoutParams();
		// Four equal squares per row after 60 raw pixels, not dp, of margins; a 1080px window
		// gives (1080 - 60) / 4 = 255, with integer division dropping any remainder.
		para.height = (width - 60) / 4;
		para.width = (width - 60) / 4;

		iv.setLayoutParams(para);
	}
}
