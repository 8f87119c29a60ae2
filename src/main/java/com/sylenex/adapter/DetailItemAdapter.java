/*
 * Feeds a list that shows one comment thread: row 0 is the top comment with its avatar, time,
 * author, text, floor label and an optional picture grid, and each later row is one reply taken
 * from the top comment's reply list at position minus one. Reply rows are built as styled text,
 * where spans make the names, the body and the trailing time look and act differently. Tapping a
 * picture opens a gallery at that index. Tapping a reply body tells the hosting DetailItemActivity
 * which comment is being answered, focuses its reply box and toggles the soft keyboard.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.DetailItemActivity;
import com.sylenex.MyInfoActivity;
import com.sylenex.PhotoGalleryActivity;
import com.sylenex.R;
import com.sylenex.bean.Comment;
import com.sylenex.bean.Pictrue;
import com.sylenex.bean.Status;
import com.sylenex.util.Util;
import com.sylenex.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class DetailItemAdapter extends BaseAdapter{
	private AsyncHttpClient client;
	/**
	 * Label written as given into the top row's floor_num text.
	 */
	private String floor;
	private List<Status> list;
	
	private InputMethodManager inputMethodManager;
	private DisplayImageOptions options;
	private DisplayImageOptions avataroptions;
	/**
	 * Same object as context, cast once; taps on a reply body write the reply target into it.
	 */
	private DetailItemActivity detailItemActivity;
	/**
	 * Caches the top row's views in the inflated view's tag so a recycled header skips
	 * findViewById; reply rows don't use it.
	 */
	class ViewHolder{
		NoScrollGridView detail_item_gridview;  
		  ImageView user_avatar;
		  TextView createTime;
		  TextView userName;
		  TextView content;
		  TextView floor_num;
	}
	private Context context;
	/**
	 * Root comment: its own fields fill row 0 and getArrayList holds the replies shown from row 1
	 * onward.
	 */
	private Comment comment;
	/**
	 * Window width in pixels, read once here and used to size the picture grid.
	 */
	private int width;
	/**
	 * The context must be a DetailItemActivity, since it is cast both to that type and to
	 * Activity; any other context throws ClassCastException here.
	 */
	public DetailItemAdapter(Context _context, Comment _comment,String floor)
	{
		this.floor = floor;
		this.context =_context;
		this.comment = _comment;
		detailItemActivity = (DetailItemActivity) _context;
		if(client == null){
			client = new  AsyncHttpClient();
		}
		width = Util.getWindowWidth((Activity)_context);
		avataroptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_male) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_default_male) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_default_male) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();// 构建完成
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading1) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_loading1) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_loading1) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();// 构建完成

	}
	@Override
	public int getCount() {
		// One extra row for the top comment, so a comment with 3 replies gives 4 rows, and an
		// empty reply list still gives the header.
		return comment.getArrayList().size()+1;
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
		 
		// getItemViewType keeps the two layouts apart, so a convertView handed in here was
		// inflated from the top layout and carries a ViewHolder tag.
		if (position==0) {
			 ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				  
				convertView = LayoutInflater.from(context).inflate(R.layout.detail_item_item_top, null);
				holder.detail_item_gridview = (NoScrollGridView) convertView.findViewById(R.id.detail_item_gridview);
				holder.user_avatar =(ImageView) convertView.findViewById(R.id.iv_poster);
				holder.createTime = (TextView) convertView.findViewById(R.id.postdate);
				holder.userName = (TextView) convertView.findViewById(R.id.poster);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.floor_num = (TextView) convertView.findViewById(R.id.floor_num);
				convertView.setTag(holder);
			} else {
				holder =  (ViewHolder) convertView.getTag();
			}
			 
			ImageLoader.getInstance().displayImage(
					comment.getAvatar(), holder.user_avatar, avataroptions);
			
			// addTime must be a decimal integer string, or parseInt throws NumberFormatException
			// and the row fails to bind.
			holder.createTime.setText(Util.ParseDate(Integer.parseInt(comment.getAddTime())));
			holder.userName.setText(comment.getUserName());
			holder.content.setText(comment.getContent());
			holder.floor_num.setText(floor);
			final ArrayList<Pictrue> pictrues =comment.getPictrues();
			// Hidden first because the view may be recycled; it is shown again only when there is
			// at least one picture, so an empty list keeps it gone while still getting an adapter.
			holder.detail_item_gridview.setVisibility(View.GONE);
				if (pictrues!=null) {
					if (pictrues.size() > 0)
						holder.detail_item_gridview.setVisibility(View.VISIBLE);
					// The grid gets the window width less 65dp, converted to pixels, as its
					// available width.
					final DetailGridViewAdapter detailGridViewAdapter = new DetailGridViewAdapter(context, pictrues,width-Util.dip2px(context, 65));
					holder.detail_item_gridview.setAdapter(detailGridViewAdapter);
					holder.detail_item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// Here position is the tapped cell, not the list row; the full URL list is
						// passed so the gallery can page through all pictures starting from that
						// one.
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							//设置viewpager的数据
							ArrayList<String> images = new ArrayList<String>();
							for(int i=0;i<pictrues.size();i++){
								images.add(pictrues.get(i).getUrl());
							}
							Intent intent = new Intent(context,PhotoGalleryActivity.class);
							intent.putExtra("index", position);
							intent.putStringArrayListExtra("images", images);
							context.startActivity(intent);
						}
					});
					
				}
			 
		}else{
			
		 
			// Reply rows are offset by one because row 0 is the header.
			final Comment comment2 = (Comment)comment.getArrayList().get(position-1);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.detail_item_item, null);
			}
			TextView content = (TextView) convertView.findViewById(R.id.content);
			// LinkMovementMethod routes touches to the ClickableSpans below; without it the spans
			// render but never fire, and the transparent highlight hides the pressed-span
			// background.
			content.setMovementMethod(LinkMovementMethod.getInstance()); 
			   content.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); 
			   String time = Util.ParseDate(Integer.parseInt(comment2.getAddTime()));
				   // A non-null, non-empty second user name means the reply answers another user
				   // and gets the name1回复name2 form; otherwise the plain name：content form is
				   // used.
				   if(!"".equals(comment2.getUserName1())&&comment2.getUserName1()!=null)
				   {
					   final String name1 =comment2.getUserName();
					   final String name2 =comment2.getUserName1();
					   
					   // Layout is name1, the two-character 回复, name2, a full-width colon, the
					   // content, two spaces and the time, which fixes the span offsets that
					   // follow.
					   String contentString =name1+"回复"+name2+"："+comment2.getContent()+"  "  +Util.ParseDate(Integer.parseInt(comment2.getAddTime()));
					   SpannableStringBuilder ssb = new SpannableStringBuilder();
					   ssb.append(contentString);
					   // First name span covers [0, name1.length()); tapping it only shows that
					   // user's id in a toast.
					   ssb.setSpan(new ClickableSpan() { 
				    		  
				  	            @Override 
				  	            public void onClick(View widget) { 
				  	            	Toast.makeText(context, comment2.getUserId(), Toast.LENGTH_SHORT).show();
				  	            	
				  	            } 
				  	 
				  	            public void updateDrawState(TextPaint ds) 
				  	            { 
				  	                super.updateDrawState(ds); 
				  	                ds.setColor(context.getResources().getColor(R.color.detail_username)); 
				  	                ds.setUnderlineText(false); 
				  	            } 
				  	        }, 0, name1.length(), 0); 
					   // Offsets skip the two characters of 回复: with name1 of length 3 and name2
					   // of length 2, this span is [5, 7).
					   ssb.setSpan(new ClickableSpan() { 
				    		  
				  	            @Override 
				  	            public void onClick(View widget) { 
				  	            	Toast.makeText(context, comment2.getUserId1(), Toast.LENGTH_SHORT).show();
				  	            	
				  	            } 
				  	 
				  	            public void updateDrawState(TextPaint ds) 
				  	            { 
				  	                super.updateDrawState(ds); 
				  	                ds.setColor(context.getResources().getColor(R.color.detail_username)); 
				  	                ds.setUnderlineText(false); 
				  	            } 
				  	        }, name1.length()+2, name1.length()+name2.length()+2, 0); 
						 // Runs from the colon right after name2 to the end, [7, end) in the
						 // example above; tapping it sets the reply hint and child id on the
						 // activity, focuses the reply box, sets the from value to 3 and toggles
						 // the keyboard.
						 ssb.setSpan(new ClickableSpan() { 
							   
					  	            @Override 
					  	            public void onClick(View widget) { 
					  	            	detailItemActivity.getReply_edittext().setHint("回复"+comment2.getUserName());
					  	          	    detailItemActivity.setChildID(comment2.getCommentId());
					  	            	detailItemActivity.getReply_edittext().requestFocus();
					  	            	detailItemActivity.setFrom(3);
					  	            	showSoftKeyBorad();
					  	            	
					  	            } 
					  	 
					  	            public void updateDrawState(TextPaint ds) 
					  	            { 
					  	                super.updateDrawState(ds); 
					  	                ds.setColor(context.getResources().getColor(R.color.color_777777)); 
					  	                ds.setUnderlineText(false); 
					  	            } 
					  	        }, name1.length()+name2.length()+2, contentString.length(), 0); 
					 
						 // Click does nothing; the span only recolors the trailing time, starting
						 // at the text length minus the time's length, and overlaps the end of the
						 // previous span.
						 ssb.setSpan(new ClickableSpan() { 
						  
					  	            @Override 
					  	            public void onClick(View widget) { 
					  	            } 
					  	 
					  	            public void updateDrawState(TextPaint ds) 
					  	            { 
					  	                super.updateDrawState(ds); 
					  	                ds.setColor(context.getResources().getColor(R.color.color_B9B9B9)); 
					  	                ds.setUnderlineText(false); 
					  	            } 
					  	        }, contentString.length()-time.length(), contentString.length(), 0); 
					
						// BufferType.SPANNABLE keeps the spans attached when the text is set.
						content.setText(ssb, TextView.BufferType.SPANNABLE);
				   }
				   else
				   {
					   final String name =comment2.getUserName();
					   // Layout is name, full-width colon, content, two spaces, time; with a
					   // 3-character name the name span is [0, 3), the colon at index 3 is left
					   // unstyled and the body span begins at 4.
					   String contentString =name+"："+comment2.getContent()+"  "+time;
					   SpannableStringBuilder ssb = new SpannableStringBuilder();
					   ssb.append(contentString);
					   // Tapping the name opens MyInfoActivity with the author's id under the uid
					   // extra.
					   ssb.setSpan(new ClickableSpan() { 
				    		  
				  	            @Override 
				  	            public void onClick(View widget) { 
				  	            	Intent intent  = new Intent(context,MyInfoActivity.class);
			  	                    intent.putExtra("uid", comment2.getUserId());
			  	                    context.startActivity(intent);
				  	            	
				  	            } 
				  	 
				  	            public void updateDrawState(TextPaint ds) 
				  	            { 
				  	                super.updateDrawState(ds); 
				  	                ds.setColor(context.getResources().getColor(R.color.detail_username)); 
				  	                ds.setUnderlineText(false); 
				  	            } 
				  	        }, 0, name.length(), 0); 
				 
					 // Same reply-target steps as in the form above, answering this reply's
					 // author.
					 ssb.setSpan(new ClickableSpan() { 
					  
				  	            @Override 
				  	            public void onClick(View widget) { 
				  	            	detailItemActivity.getReply_edittext().setHint("回复"+comment2.getUserName());
				  	          	    detailItemActivity.setChildID(comment2.getCommentId());
				  	            	detailItemActivity.getReply_edittext().requestFocus();
				  	            	showSoftKeyBorad();
				  	            	detailItemActivity.setFrom(3);
				  	            } 
				  	 
				  	            public void updateDrawState(TextPaint ds) 
				  	            { 
				  	                super.updateDrawState(ds); 
				  	                ds.setColor(context.getResources().getColor(R.color.color_777777)); 
				  	                ds.setUnderlineText(false); 
				  	            } 
				  	        }, name.length()+1, contentString.length(), 0); 
					 // Grey span over the time whose click does nothing, set up the same way as in
					 // the form above.
					 ssb.setSpan(new ClickableSpan() { 
						  
					  	            @Override 
					  	            public void onClick(View widget) { 
					  	            } 
					  	 
					  	            public void updateDrawState(TextPaint ds) 
					  	            { 
					  	                super.updateDrawState(ds); 
					  	                ds.setColor(context.getResources().getColor(R.color.color_B9B9B9)); 
					  	                ds.setUnderlineText(false); 
					  	            } 
					  	        }, contentString.length()-time.length(), contentString.length(), 0); 
					   
						content.setText(ssb, TextView.BufferType.SPANNABLE);
				   }
		}
			return convertView;
	}
	
	
    /**
     * Fetches the InputMethodManager once and reuses it; toggleSoftInput shows the keyboard if
     * hidden and hides it if already shown, so a second tap while it is open closes it.
     */
    private void showSoftKeyBorad(){
  	   if(inputMethodManager==null){
  		 inputMethodManager =  (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
  	   }
  	   inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  }
    
    

	@Override
	public int getItemViewType(int position) {
		// Two view types, 0 for the header and 1 for replies, matching getViewTypeCount, so the
		// list only recycles a view into a row of the same layout.
		return position == 0 ? 0 : 1;
	}

	/**
	 * Sizes an image as a square whose side is a quarter of width less 150 pixels, e.g. 1080 gives
	 * (1080 - 150) / 4 = 232 with integer division.
	 */
	private void setParams(ImageView iv) {
		ViewGroup.LayoutParams para;

		para = iv.getLayoutParams();
		para.height = (width - 150) / 4;
		para.width = para.height;
		iv.setLayoutParams(para);
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
