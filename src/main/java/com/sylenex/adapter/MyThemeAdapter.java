/*
 * Binds a list of Status posts to rows of the my_theme_item layout. getView reuses a recycled row
 * through the ViewHolder stored in its tag. It then rebuilds the title from an optional rounded
 * tag label, an optional icon and the title text. After that it shows up to three pictures through
 * the shared ImageLoader, using one set of display options built in the constructor. setParams
 * sizes each used picture slot from the window width read once at construction, so the context
 * passed in must be an Activity.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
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
import com.sylenex.util.RoundSpan;
import com.sylenex.util.Util;

import java.util.List;

// 我的帖子列表界面adapter
public class MyThemeAdapter extends BaseAdapter
{

	private Context context;

	private List<Status> list;

	private DisplayImageOptions options;

	private int width;

	/**
	 * Reassigned on every getView call to the holder of the row being bound; it carries nothing
	 * from one call to the next.
	 */
	ViewHolder holder = null;

	private String tag = "MyThemeAdapter";

	public MyThemeAdapter(Context context, List<Status> list)
	{
		this.context = context;
		this.list = list;
		// The cast throws ClassCastException for any Context that is not an Activity, and the
		// width is read only here, so setParams never sees later size changes.
		width = Util.getWindowWidth(((Activity) context));
		// Loading, empty URI and failure all show the same placeholder, and RGB_565 keeps two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading1)
		.showImageForEmptyUri(R.drawable.icon_loading1)
		.showImageOnFail(R.drawable.icon_loading1).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount()
	{

		// The list is held by reference, so items added to it elsewhere are counted here.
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
		final Status status = list.get(position);

		if (convertView == null)
		{
			// A fresh row: inflate it, look up its child views once and keep them in the tag for
			// later reuse.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
			        R.layout.my_theme_item, null);

			holder.img2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.iv4);

			holder.createTime = (TextView) convertView
			        .findViewById(R.id.postdate);
			holder.title = (TextView) convertView.findViewById(R.id.subject);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.reply_num = (TextView) convertView
			        .findViewById(R.id.reply_num);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		/************************** 标题setText ****************************/
		holder.title.setText("");
		// The title is built with append on a possibly recycled row, so it is emptied first. A
		// non-empty tag string becomes a RoundSpan label over its full length, followed by two
		// spaces. getTags must not return null.
		if (status.getTags().length() != 0)
		{
			SpannableStringBuilder style = new SpannableStringBuilder(status.getTags());
			style.setSpan(new RoundSpan(status.getTags()), 0, status.getTags().length(), 33);
			holder.title.setText(style);
			holder.title.append("  ");
		}
		// Any non-zero CType puts the post_fine picture as an ImageSpan over the four characters
		// of "icon", so the picture shows instead of the word.
		if (status.getCType() != 0)
		{
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_fine);
			ImageSpan imgSpan = new ImageSpan(context, b);
			SpannableString spanString = new SpannableString("icon");
			spanString.setSpan(imgSpan, 0, 4, 33);
			holder.title.append(spanString);
			holder.title.append("  ");
		}
		holder.title.append(status.getTitle());

		// Looked up on every bind rather than kept in the holder.
		TextView pic_num_tv = (TextView) convertView
		        .findViewById(R.id.pic_num_tv);
		// Only three picture slots exist, so the total is shown when there are more: for example,
		// 5 pictures gives "共5张".
		if (status.getPicNum() > 3)
		{
			pic_num_tv.setVisibility(View.VISIBLE);
			pic_num_tv.setText("共" + status.getPicNum() + "张");
		}
		else
		{
			pic_num_tv.setVisibility(View.GONE);
		}
		
		/************************** 清除imageView的图像 ****************************/
		ImageLoader.getInstance().cancelDisplayTask(holder.img2);
		// All three slots have pending loads cancelled and their images cleared. This stops a
		// recycled row from keeping, or later receiving, pictures of the item it showed before.
		ImageLoader.getInstance().cancelDisplayTask(holder.img3);
		ImageLoader.getInstance().cancelDisplayTask(holder.img4);
		holder.img2.setImageDrawable(null);
		holder.img3.setImageDrawable(null);
		holder.img4.setImageDrawable(null);
		
		
		/************************** 图片加载异步操作 ****************************/
		String[] bmiddle_pic = status.getBmiddle_pic();
		// Hidden by default and shown only when the picture array has at least one entry.
		convertView.findViewById(R.id.multiple_line).setVisibility(View.GONE);
		if (bmiddle_pic != null && bmiddle_pic.length > 0)
		{
			convertView.findViewById(R.id.multiple_line).setVisibility(View.VISIBLE);
			// Entries 0, 1 and 2 go to img2, img3 and img4, and any later entries are skipped. A
			// null or empty URL leaves its slot blank but still sized.
			for (int i = 0; i < bmiddle_pic.length; i++)
			{
				if (i == 0)
				{
					
					String url = bmiddle_pic[i];
					// 异步显示图片
					if (url != null && !url.equals(""))
					{
					    ImageLoader.getInstance().displayImage(url, holder.img2, options);
					}
					setParams(holder.img2);
				}
				else if (i == 1)
				{
					String url = bmiddle_pic[i];
					// 异步显示图片
					if (url != null && !url.equals(""))
					{
					    ImageLoader.getInstance().displayImage(url, holder.img3, options);
					}
					setParams(holder.img3);
				}
				else if (i == 2)
				{
					String url = bmiddle_pic[i];
					// 异步显示图片
					if (url != null && !url.equals(""))
					{
					    ImageLoader.getInstance().displayImage(url, holder.img4, options);
					}
					setParams(holder.img4);
				}
			}
		}

		holder.content.setText(status.getText());
		holder.reply_num.setText(status.getComments_count() + "");
		holder.circle.setText(status.getGtitle());
		// created_at must be a decimal integer string, or parseInt throws NumberFormatException
		// and the row is not built.
		holder.createTime.setText(Util.ParseDate(Integer.parseInt(status
		        .getCreated_at())));
		return convertView;
	}

	private void setParams(ImageView iv)
	{

		ViewGroup.LayoutParams para;
		para = iv.getLayoutParams();
		// Each slot is square, one third of the width left after subtracting Util.dip2px(context,
		// 70), minus 5. For example, with width 1080 and dip2px giving 210: (1080 - 210) / 3 - 5 =
		// 285.
		para.height = (width - Util.dip2px(context, 70)) / 3 - 5;
		para.width = (width - Util.dip2px(context, 70)) / 3 - 5;
		iv.setLayoutParams(para);
	}

	/**
	 * Holds the child views found when a row is inflated and is kept as that row's tag.
	 */
	class ViewHolder
	{
		ImageView img1;

		ImageView img2;

		ImageView img3;

		ImageView img4;

		TextView title;

		TextView content;

		ImageView imageMore;

		TextView reply_num;

		TextView circle;

		TextView createTime;

		RelativeLayout rl_imageMore;

	}


}
