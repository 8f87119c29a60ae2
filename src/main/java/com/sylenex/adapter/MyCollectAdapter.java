/*
 * Binds a list of Status posts to rows of the my_attention_item layout. The constructor reads the
 * window width and builds two image-loader option sets, one for post pictures and one for avatars.
 * getView reuses each row's ViewHolder and first clears everything a recycled row may still show.
 * It then refills the text, badges and up to three thumbnails from the Status at that position.
 * Tapping an avatar opens one of two profile screens, chosen by whether the poster is the
 * logged-in user, and setParams sizes each thumbnail as a square from the stored width.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sylenex.MyInfoActivity;
import com.sylenex.MySelfInfoActivity;
import com.sylenex.R;
import com.sylenex.bean.Status;
import com.sylenex.util.Util;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter
{

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated; fields that getView never assigns stay null.
	 */
	class ViewHolder
	{
		TextView userName;
		TextView subject;
		TextView createTime;
		TextView content;
		TextView reply_num;
		TextView last_update_time;
		ImageView user_avatar;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		RelativeLayout rl_imageMore;
		TextView like_num;
		ImageView level_iv;
		TextView tag;
	}

	ViewHolder holder = null;
	private Context context;
	private List<Status> list;
	private DisplayImageOptions options;
	private DisplayImageOptions avataroptions;
	/**
	 * Screen width in pixels, read once; setParams derives every thumbnail size from it.
	 */
	private int width;

	public MyCollectAdapter(Context _context, List<Status> _list)
	{
		context = _context;
		list = _list;
		// Because of this cast the adapter must be built with an Activity context; any other
		// Context throws ClassCastException here.
		width = Util.getWindowWidth((Activity) _context);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Avatars fall back to the default male drawable while loading, for an empty URI and on
		// failure, where post pictures fall back to the loading icon.
		avataroptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_male)
				.showImageForEmptyUri(R.drawable.ic_default_male).showImageOnFail(R.drawable.ic_default_male)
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Status status = list.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_attention_item, null);
			holder.userName = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.title);
			holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
			holder.user_avatar = (ImageView) convertView.findViewById(R.id.iv_poster);
			holder.last_update_time = (TextView) convertView.findViewById(R.id.postdate);
			holder.like_num = (TextView) convertView.findViewById(R.id.like_num);
			holder.level_iv = (ImageView) convertView.findViewById(R.id.level_iv);
			holder.tag = (TextView) convertView.findViewById(R.id.tag);

			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the content text is emptied before the badge and body are
		// appended; otherwise append would add to the previous post's text.
		holder.content.setText("");
		// Hidden first so a recycled row never keeps the previous post's tag; it is shown again
		// only for a non-empty tag string.
		holder.tag.setVisibility(View.GONE);
		if (status.getTags().length() != 0)
		{
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText(status.getTags());
		}
		String level_url = status.getLevel_url();
		if (!Util.isNull(level_url))
		{
			holder.level_iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(level_url, holder.level_iv, options);
		}
		else
		{
			holder.level_iv.setVisibility(View.GONE);
		}
		// A nonzero type adds an inline badge: the four characters of "icon" are covered by an
		// ImageSpan of post_fine, and two spaces follow before the body text.
		if (status.getCType() != 0)// 精贴
		{
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_fine);
			ImageSpan imgSpan = new ImageSpan(context, b);
			SpannableString spanString = new SpannableString("icon");
			spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.append(spanString);
			holder.content.append("  ");
		}
		holder.content.append(status.getText());
		// The count label appears only when the post has more than three pictures, since at most
		// three thumbnails are shown; for example, 5 pictures shows "共5张".
		TextView pic_num_tv = (TextView) convertView.findViewById(R.id.pic_num_tv);
		if (status.getPicNum() > 3)
		{
			pic_num_tv.setVisibility(View.VISIBLE);
			pic_num_tv.setText("共" + status.getPicNum() + "张");
		}
		else
		{
			pic_num_tv.setVisibility(View.GONE);
		}
		// Cancelling pending loads and clearing the drawables stops a slow download for the row's
		// previous post from landing in a thumbnail that now shows another post.
		ImageLoader.getInstance().cancelDisplayTask(holder.iv2);
		ImageLoader.getInstance().cancelDisplayTask(holder.iv3);
		ImageLoader.getInstance().cancelDisplayTask(holder.iv4);
		holder.iv2.setImageDrawable(null);
		holder.iv3.setImageDrawable(null);
		holder.iv4.setImageDrawable(null);

		// created_at must hold an integer string; Integer.parseInt throws NumberFormatException
		// otherwise and the row fails to bind.
		holder.last_update_time.setText(Util.ParseDate(Integer.parseInt(status.getCreated_at())));
		holder.userName.setText(status.getUser().getScreen_name());
		holder.reply_num.setText(status.getComments_count() + "");
		holder.like_num.setText(status.getFavorite_count() + "");
		// The avatar URL is taken from the user's getDescription value.
		ImageLoader.getInstance().displayImage(status.getUser().getDescription(), holder.user_avatar, avataroptions);
		// A new listener is set on every bind and captures this call's final status, so a recycled
		// avatar always opens the profile of the post it currently shows.
		holder.user_avatar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A match with Util.getUid(context) opens MySelfInfoActivity, anything else opens
				// MyInfoActivity, and both receive the poster's id under the "uid" extra.
				if (status.getUser().getId().equals(Util.getUid(context)))
				{
					Intent intent = new Intent(context, MySelfInfoActivity.class);
					intent.putExtra("uid", status.getUser().getId());
					context.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(context, MyInfoActivity.class);
					intent.putExtra("uid", status.getUser().getId());
					context.startActivity(intent);
				}
			}
		});
		String[] bmiddle_pic = status.getBmiddle_pic();
		// Hidden by default and shown only when the post carries at least one picture URL.
		convertView.findViewById(R.id.multiple_line).setVisibility(View.GONE);
		if (bmiddle_pic != null && bmiddle_pic.length > 0)
		{
			convertView.findViewById(R.id.multiple_line).setVisibility(View.VISIBLE);
			int i = 0;
			// Only indexes 0 to 2 are bound, to iv2, iv3 and iv4, and further URLs are skipped; a
			// null or empty URL leaves its slot blank but still sized.
			for (i = 0; i < bmiddle_pic.length; i++)
			{
				if (i == 0)
				{
					String url2 = bmiddle_pic[i];
					if (url2 != null && !url2.equals(""))
						ImageLoader.getInstance().displayImage(url2, holder.iv2, options);
					setParams(holder.iv2);

				}
				else if (i == 1)
				{
					String url3 = bmiddle_pic[i];
					if (url3 != null && !url3.equals(""))
						ImageLoader.getInstance().displayImage(url3, holder.iv3, options);
					setParams(holder.iv3);
				}
				else if (i == 2)
				{
					String url4 = bmiddle_pic[i];
					if (url4 != null && !url4.equals(""))
						ImageLoader.getInstance().displayImage(url4, holder.iv4, options);
					setParams(holder.iv4);
				}
			}
		}

		return convertView;
	}

	private void setParams(ImageView iv)
	{
		ViewGroup.LayoutParams para = iv.getLayoutParams();
		// Side of a square thumbnail: three per row after 70dp of margins, less 5px. For a 1080px
		// window where dip2px returns 210, (1080 - 210) / 3 - 5 = 285.
		para.height = (width - Util.dip2px(context, 70)) / 3 - 5;
		para.width = para.height;
		iv.setLayoutParams(para);
	}
}
