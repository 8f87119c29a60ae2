/*
 * Backs a chat message list, choosing one of four row layouts by whether a message is incoming
 * (isComMeg 1) or outgoing (0) and whether it is text (msgType 1) or an image (msgType 2).
 * Alongside the messages it keeps mPicList, the getDataImg value of every image message in list
 * order, rebuilt in the constructor and on every notifyDataSetChanged. Tapping an image opens the
 * gallery with that whole list and an index from GetImgIndex, which counts earlier image messages
 * so the index matches mPicList order. Callers change data through setMessageList or upDateMsg,
 * both of which route through notifyDataSetChanged to keep mPicList in step.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.MyInfoActivity;
import com.sylenex.MySelfInfoActivity;
import com.sylenex.PhotoGalleryActivity;
import com.sylenex.R;
import com.sylenex.bean.MessageItem;
import com.sylenex.dialog.CopyDialog;
import com.sylenex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter{
	private String tag = "MessageAdapter";
	/**
	 * Matches the shortest bracketed run of non-whitespace characters, so in "hi [smile] [wave]"
	 * group(0) is first "[smile]", then "[wave]".
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	private Context mContext;
	private List<MessageItem> mMsgList;
	private LayoutInflater mInflater;
	/**
	 * Image URLs of msgType 2 messages in list order; handed whole to the gallery activity.
	 */
	private ArrayList<String> mPicList = new ArrayList<String>();
	/**
	 * Avatar options show the default male drawable while loading, for an empty URI and on
	 * failure; RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions avataroptions;
	/**
	 * Chat image options use the loading drawable for all three placeholder states.
	 */
	private DisplayImageOptions imageont;
	/**
	 * The list is held by reference, not copied, so later additions through upDateMsg also land in
	 * the caller's list.
	 */
	public MessageAdapter(Context context, List<MessageItem> msgList){
		mContext = context;
		mMsgList = msgList;
		mPicList.clear();
		mInflater = LayoutInflater.from(context);
		// Built here directly because notifyDataSetChanged, which normally rebuilds the list, is
		// not called during construction.
		for ( int i=0; i<mMsgList.size(); i++ ){
			if ( mMsgList.get(i).getMsgType() == 2)
				mPicList.add(mMsgList.get(i).getDataImg());
		}
		avataroptions = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.ic_default_male)
		  .showImageForEmptyUri(R.drawable.ic_default_male)
		  .showImageOnFail(R.drawable.ic_default_male) 
		  .cacheInMemory(true)
		  .cacheOnDisk(true).considerExifParams(true)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
	
		imageont = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.detail_loading)
				.showImageOnFail(R.drawable.detail_loading)
				.showImageForEmptyUri(R.drawable.detail_loading)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();		
	}
	/**
	 * Swaps the backing list; notifyDataSetChanged then rebuilds mPicList from the new list.
	 */
	public void setMessageList(List<MessageItem> msgList){
		mMsgList = msgList;
		notifyDataSetChanged();
	}
	
	public void upDateMsg(MessageItem msg){
		mMsgList.add(msg);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when messages are inserted before a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and the view is still returned, possibly unbound.
		try{
			MessageItem item = mMsgList.get(position);
			int isComMeg = item.isComMeg();
			int msgType = item.getMsgType();
			// Captured for the gallery click listener, which runs later.
			final int itemp = position;
			if (isComMeg == 1 && msgType == 1) {
				final ViewHolder holder;//此处是一个内部类，下面有这个类，主要用来加快你复用的这个view的速度
	
				// The holder is stored under the layout's resource id as the tag key, so a
				// recycled view inflated for a different layout has no tag under this key and a
				// fresh row is inflated.
				if (convertView == null || convertView.getTag(R.layout.chat_item_left) == null) {
					// 根据item的内容加载不同的布局文件
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_left, null);
					holder.msg = (TextView) convertView.findViewById(R.id.textView2);
					holder.head = (ImageView)convertView.findViewById(R.id.icon);
					holder.time = (TextView)convertView.findViewById(R.id.datetime);
					convertView.setTag(R.layout.chat_item_left,holder);
				} else {
					holder = (ViewHolder) convertView.getTag(R.layout.chat_item_left);
				}
				final String temp1 = item.getName();
				// The listener is replaced on every bind so a recycled row opens the profile of
				// the current message's sender, passing its name as "uid".
				holder.head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MyInfoActivity.class);
						intent.putExtra("uid", temp1);
						mContext.startActivity(intent);
					}
				});
				
				holder.time.setText(item.getDate());
				holder.time.setVisibility(View.VISIBLE);
				
				ImageLoader.getInstance().displayImage(item.getHeadImg(),holder.head,avataroptions);
				holder.msg.setText(item.getMessage(),TextView.BufferType.SPANNABLE);
				final String str = item.getMessage();
				holder.msg.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View arg0) {
						CopyDialog cDialog = new CopyDialog(mContext, R.style.dialogTheme,str);
						cDialog.show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
					
				});
			}else if(isComMeg == 1 && msgType == 2){
				final ViewHolder holder;//此处是一个内部类，下面有这个类，主要用来加快你复用的这个view的速度
						
					if (convertView == null || convertView.getTag(R.layout.chat_item_left1) == null) {
						// 根据item的内容加载不同的布局文件
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.chat_item_left1, null);
						holder.pic = (ImageView) convertView.findViewById(R.id.imageView2);
						holder.head = (ImageView)convertView.findViewById(R.id.icon);
						holder.time = (TextView)convertView.findViewById(R.id.datetime);
						convertView.setTag(R.layout.chat_item_left1,holder);
					} else {
						
						holder = (ViewHolder) convertView.getTag(R.layout.chat_item_left1);
					}
					
					final String temp1 = item.getName();
					holder.head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, MyInfoActivity.class);
							intent.putExtra("uid", temp1);
							mContext.startActivity(intent);
						}
					});
					
					holder.time.setText(item.getDate());
					holder.time.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.getHeadImg(),holder.head,avataroptions);
					// The thumbnail comes from getImg, while the gallery list is built from
					// getDataImg.
					ImageLoader.getInstance().displayImage(item.getImg(),holder.pic,imageont);
					holder.pic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mContext,PhotoGalleryActivity.class);
							// Example: types [1, 2, 1, 2] and a tap on position 3 count one image
							// before it, so the gallery opens at index 1, the second entry of
							// mPicList.
							it.putExtra("index",GetImgIndex(itemp));
							it.putStringArrayListExtra("images", mPicList);
							mContext.startActivity(it);
						}
					});
			
			}else if (isComMeg == 0 && msgType == 1) {
				final ViewHolder holder;//此处是一个内部类，下面有这个类，主要用来加快你复用的这个view的速度
				if (convertView == null || convertView.getTag(R.layout.chat_item_right) == null) {
					// 根据item的内容加载不同的布局文件
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right, null);
					holder.msg = (TextView) convertView.findViewById(R.id.textView2);
					holder.head = (ImageView)convertView.findViewById(R.id.icon);
					holder.time = (TextView)convertView.findViewById(R.id.datetime);
					convertView.setTag(R.layout.chat_item_right,holder);
				} else {
					holder = (ViewHolder) convertView.getTag(R.layout.chat_item_right);
				}
				// Outgoing rows always open the user's own profile, with the uid taken from Util
				// rather than from the message.
				holder.head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MySelfInfoActivity.class);
						intent.putExtra("uid", Util.getUid(mContext));
						mContext.startActivity(intent);
					}
				});
				holder.time.setText(item.getDate());
				holder.time.setVisibility(View.VISIBLE);
				
				ImageLoader.getInstance().displayImage(item.getHeadImg(),holder.head,avataroptions);
				holder.msg.setText(item.getMessage(),TextView.BufferType.SPANNABLE);
				final String str = item.getMessage();
				holder.msg.setOnLongClickListener(new View.OnLongClickListener(){
										
					@Override
					public boolean onLongClick(View arg0) {
						CopyDialog cDialog = new CopyDialog(mContext, R.style.dialogTheme,str);
						cDialog.show();
						return false;
					}
									
				});
			}else if(isComMeg == 0 && msgType == 2){
				final ViewHolder holder;//此处是一个内部类，下面有这个类，主要用来加快你复用的这个view的速度
				if (convertView == null || convertView.getTag(R.layout.chat_item_right1) == null) {
					// 根据item的内容加载不同的布局文件
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.chat_item_right1, null);
					holder.pic = (ImageView) convertView.findViewById(R.id.imageView2);
					holder.head = (ImageView)convertView.findViewById(R.id.icon);
					holder.time = (TextView)convertView.findViewById(R.id.datetime);
					
					convertView.setTag(R.layout.chat_item_right1,holder);
				} else {
					holder = (ViewHolder) convertView.getTag(R.layout.chat_item_right1);
				}
				holder.head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MySelfInfoActivity.class);
						intent.putExtra("uid", Util.getUid(mContext));
						mContext.startActivity(intent);
					}
				});
				holder.time.setText(item.getDate());
				holder.time.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.getHeadImg(),holder.head,avataroptions);
				ImageLoader.getInstance().displayImage(item.getImg(),holder.pic,imageont);
				holder.pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,PhotoGalleryActivity.class);
						it.putExtra("index",GetImgIndex(itemp));
						it.putStringArrayListExtra("images", mPicList);
						mContext.startActivity(it);	
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Maps incoming text to 0, incoming image to 1, outgoing text to 2 and every other combination
	 * to 3; each value must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if(mMsgList.get(position).isComMeg() == 1 && mMsgList.get(position).getMsgType() == 1){
			return 0;
		}else if(mMsgList.get(position).isComMeg() == 1 && mMsgList.get(position).getMsgType() == 2){
			return 1;
		}else if(mMsgList.get(position).isComMeg() == 0 && mMsgList.get(position).getMsgType() == 1){
			return 2;
		}else{
			return 3;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 4;
	}

	private CharSequence convertNormalStringToSpannableString(
			String message) {
		String hackTxt;
		// A message that is entirely bracketed, such as "[smile]", gets a trailing space, becoming
		// "[smile] ".
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);

		Matcher localMatcher = EMOTION_URL.matcher(value);
		// Walks each bracketed match and reads its text and bounds; no spans are set, so the value
		// comes back unstyled.
		while (localMatcher.find()) {
				String str2 = localMatcher.group(0);
				int k = localMatcher.start();
				int m = localMatcher.end();
		}
		return value;
	}
	
	/**
	 * Counts image messages strictly before pos; position 0 short-circuits to 0, the same result
	 * the loop would give.
	 */
	private int GetImgIndex(int pos){
		if(pos == 0){
			return 0; 
		}else{
			int j = 0;
			for ( int i=0;i<pos;i++ ){
				if(mMsgList.get(i).getMsgType() == 2){
					j++;
				}
			}
			return j; 
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The base call notifies observers first; mPicList is then cleared and refilled from the
		// current list so gallery indices match the messages.
		super.notifyDataSetChanged();
		mPicList.clear();
		for ( int i=0; i<mMsgList.size(); i++ ){
			if ( mMsgList.get(i).getMsgType() == 2)
				mPicList.add(mMsgList.get(i).getDataImg());
		}	
	}
	
	/**
	 * Caches a row's child views; the four layouts fill only time, head and either msg or pic.
	 */
	public static class ViewHolder{
		TextView time;
		ImageView pic;
		TextView msg;
		ImageView head;
		ImageView imageView;
		EditText mes;
		ProgressBar progressBar;

	}
}
