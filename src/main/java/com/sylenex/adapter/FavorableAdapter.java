/*
 * Backs a list whose row 0 is a fixed header of eight clickable tiles and whose later rows are
 * drawn from the Status entries in list, read at position-1. getView picks one of three layouts
 * per row, and getItemViewType must map each row to the same layout so that a recycled convertView
 * always has the holder and views that branch expects. Type 0 is the header, status types 1 and 2
 * share my_faver_item1 with a different left icon, and every other status uses my_faver_item2 with
 * avatar, text and up to four thumbnails. Images load through the Universal Image Loader
 * singleton, and thumbnails are sized by setParams from the width field.
 */
package com.sylenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.Groupon;
import com.sylenex.bean.GrouponItem;
import com.sylenex.bean.Status;
import com.sylenex.util.Util;

import java.util.ArrayList;

public class FavorableAdapter extends BaseAdapter  implements OnClickListener{

	private DisplayImageOptions options;
	private DisplayImageOptions avataroptions;
	private SharedPreferences mSharedPreferences;
	int count;
	private Context context;
	private ArrayList<Status> list;
	private ArrayList<Groupon> grouponArrayList;
	private ArrayList<GrouponItem> grouponItemArrayList;

	@SuppressWarnings("deprecation")
	public FavorableAdapter(Context _context,
			ArrayList<Groupon> _grouponArrayList,
			ArrayList<GrouponItem> _grouponItemArrayList) {
		context = _context;
		 grouponArrayList = _grouponArrayList;
		grouponItemArrayList = _grouponItemArrayList;
		// Loading, empty-URI and failed thumbnails all show icon_loading1. Images are cached in
		// memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel instead of 4
		// for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1)
				.showImageOnFail(R.drawable.icon_loading1).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	 private int SELECT_CAMER = 0x1001;
	    private int SELECT_PIC = 0x1002;
	@Override
	public int getCount() {		
		// The row count is the groupon item count plus two, so 5 items give 7 rows, of which row 0
		// is the header.
		return grouponItemArrayList.size()+2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private int width;
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header keeps its view lookups in a TopViewHolder stored as the view's tag, so
		// findViewById runs only when the view is first inflated.
		if(position==0){
			TopViewHolder holder=null;
			if(convertView==null){
				holder=new TopViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.my_faver_item_top, null);
				holder.iv1=(ImageView) convertView.findViewById(R.id.imageview1);
				holder.iv2=(ImageView) convertView.findViewById(R.id.imageview2);
				holder.iv3=(ImageView) convertView.findViewById(R.id.imageview3);
				holder.iv4=(ImageView) convertView.findViewById(R.id.imageview4);
				holder.iv5=(ImageView) convertView.findViewById(R.id.imageview5);
				holder.iv6=(ImageView) convertView.findViewById(R.id.imageview6);				
				holder.iv7=(ImageView) convertView.findViewById(R.id.imageview7);				
				holder.iv8=(ImageView) convertView.findViewById(R.id.imageview8);
				
				
				holder.tv1=(TextView) convertView.findViewById(R.id.textview1);
				holder.tv2=(TextView) convertView.findViewById(R.id.textview2);
				holder.tv3=(TextView) convertView.findViewById(R.id.textview3);
				holder.tv4=(TextView) convertView.findViewById(R.id.textview4);
				holder.tv5=(TextView) convertView.findViewById(R.id.textview5);
				holder.tv6=(TextView) convertView.findViewById(R.id.textview6);
				holder.tv7=(TextView) convertView.findViewById(R.id.textview7);
				holder.tv8=(TextView) convertView.findViewById(R.id.textview8);
				
				holder.ll1=(LinearLayout) convertView.findViewById(R.id.linearLayout1);
				holder.ll2=(LinearLayout) convertView.findViewById(R.id.linearLayout2);
				holder.ll3=(LinearLayout) convertView.findViewById(R.id.linearLayout3);
				holder.ll4=(LinearLayout) convertView.findViewById(R.id.linearLayout4);
				holder.ll5=(LinearLayout) convertView.findViewById(R.id.linearLayout5);
				holder.ll6=(LinearLayout) convertView.findViewById(R.id.linearLayout6);
				holder.ll7=(LinearLayout) convertView.findViewById(R.id.linearLayout7);
				holder.ll8=(LinearLayout) convertView.findViewById(R.id.linearLayout8);
				convertView.setTag(holder);
			}else{
				holder=(TopViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, for fresh and recycled views alike, so each of the
			// eight tiles sends its clicks to this adapter's onClick.
			holder.ll1.setOnClickListener(this);
			holder.ll2.setOnClickListener(this);
			holder.ll3.setOnClickListener(this);
			holder.ll4.setOnClickListener(this);
			holder.ll5.setOnClickListener(this);
			holder.ll6.setOnClickListener(this);
			holder.ll7.setOnClickListener(this);
			holder.ll8.setOnClickListener(this);		
		
		}else{			
			// Row 0 is the header, so statuses are offset by one. For example, position 3 reads
			// list index 2.
			Status status=list.get(position-1);
			int statusTyp=status.getStatusType();
			// Types 1 and 2 inflate the same layout and differ only in the drawable. Reusing a
			// convertView across them works because getItemViewType gives both type 1.
			if(statusTyp==1){
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.my_faver_item1,null);					
				} 				
				TextView textView=(TextView) convertView.findViewById(R.id.title_textview);
				Drawable img=context.getResources().getDrawable(R.drawable.icon_announcement);
				// setCompoundDrawables draws using the drawable's current bounds, so they are set
				// to its minimum size first; without that it would not show at its natural size.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				textView.setCompoundDrawables(img, null, null, null);
				textView.setText(status.getTitle());
			}else if(statusTyp==2){
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.my_faver_item1,null);
					
				} 
				TextView textView=(TextView) convertView.findViewById(R.id.title_textview);
				textView.setText(status.getTitle());
				Drawable img=context.getResources().getDrawable(R.drawable.icon_stick);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				textView.setCompoundDrawables(img, null, null, null);
				
			}else{
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.my_faver_item2, null);
					holder.userName = (TextView) convertView.findViewById(R.id.poster);
					holder.subject = (TextView) convertView.findViewById(R.id.subject);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					holder.reply_num = (TextView) convertView.findViewById(R.id.reply_count);
					holder.user_avatar = (ImageView) convertView.findViewById(R.id.iv_poster);
					holder.last_update_time = (TextView) convertView.findViewById(R.id.last_update_time);
					holder.gTitle=(TextView) convertView.findViewById(R.id.from);
					holder.iv1=(ImageView) convertView.findViewById(R.id.iv1);
					holder.iv2=(ImageView) convertView.findViewById(R.id.iv2);
					holder.iv3=(ImageView) convertView.findViewById(R.id.iv3);
					holder.iv4=(ImageView) convertView.findViewById(R.id.iv4);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// A recycled row may still hold another post's pictures, so all four slots are
				// cleared before binding. Otherwise a post with fewer pictures would show stale
				// ones.
				holder.iv1.setImageDrawable(null);
				holder.iv2.setImageDrawable(null);
				holder.iv3.setImageDrawable(null);
				holder.iv4.setImageDrawable(null);
				// created_at is held as a numeric string. Integer.parseInt throws
				// NumberFormatException if it is not a plain integer.
				holder.last_update_time.setText(Util.ParseDate( Integer.parseInt( status.getCreated_at()) ));
				holder.userName.setText(status.getUser().getScreen_name());
				
				holder.subject.setText(status.getTitle());
				holder.content.setText(status.getText());		
				holder.reply_num.setText(status.getComments_count() + "");
				
				holder.gTitle.setText(status.getGtitle());
				ImageLoader.getInstance().displayImage(status.getUser().getProfile_image_url(),holder.user_avatar);
				String[] picUrls= status.getBmiddle_pic();
				// The picture strip is hidden first and shown again only when at least one URL
				// exists, so a recycled row never keeps the strip of an earlier post.
				convertView.findViewById(R.id.multiple_line).setVisibility(View.GONE);
				if(picUrls!=null&&picUrls.length>0){
					convertView.findViewById(R.id.multiple_line).setVisibility(View.VISIBLE);
					// Only indices 0 to 3 have slots, so URLs beyond the fourth are ignored. A
					// null or empty URL skips loading but the slot is still sized.
					for(int i=0;i<picUrls.length;i++){
						if(i==0){
							String url=picUrls[0];							
							if(url!=null&&!url.equals("")){
								ImageLoader.getInstance().displayImage(url, holder.iv1,options);
								}
							setParams(holder.iv1);
						}else if(i==1){
							String url=picUrls[1];
							if(url!=null&&!url.equals("")){
								ImageLoader.getInstance().displayImage(url, holder.iv2,options);
								}
							setParams(holder.iv2);
						}else if(i==2){
							String url=picUrls[2];
							if(url!=null&&!url.equals("")){
								ImageLoader.getInstance().displayImage(url, holder.iv3,options);
							}
							setParams(holder.iv3);
					}else if(i==3){
							String url=picUrls[3];
							if(url!=null&&!url.equals("")){
								ImageLoader.getInstance().displayImage(url, holder.iv4,options);
								}
							setParams(holder.iv4);
					}
			}
				}
		}
		}		
		return convertView;
	}
	/**
	 * Sets each thumbnail to a square with side (width-60)/4. For example, a width of 720 gives
	 * (720-60)/4 = 165 pixels.
	 */
	private void setParams(ImageView iv){
		ViewGroup.LayoutParams para;
		para = iv.getLayoutParams();	
	 para.height =  (width-60)/4;
	 para.width =  (width-60)/4;
		iv.setLayoutParams(para);
	}
	/**
	 * Holds the view lookups of a my_faver_item2 row and is kept as the row view's tag.
	 */
	class ViewHolder {
		ImageView user_avatar;
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		RelativeLayout rl_imageMore;
		TextView userName;
		TextView subject;
		TextView content;
		TextView reply_num;
		TextView like_num;
		TextView gTitle;
		TextView last_update_time;
		TextView createTime;

	}
	
	/**
	 * Holds the eight image, text and layout triples of the header row, matched by number to the
	 * ids in my_faver_item_top.
	 */
	class TopViewHolder{
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		
		ImageView iv5;
		ImageView iv6;
		ImageView iv7;
		ImageView iv8;
		
		TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
		LinearLayout ll1,ll2,ll3,ll4,ll5,ll6,ll7,ll8;
	}

	@Override
	public int getItemViewType(int position) {	
		// Row 0 returns 0, status types 1 or 2 return 1, and anything else returns 2. Every result
		// stays within the three types declared by getViewTypeCount.
		return position==0?0:(list.get(position-1).getStatusType()==1||list.get(position-1).getStatusType()==2)?1:2;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public void onClick(View v) {
		
	}

}
