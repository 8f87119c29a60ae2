/*
 * Feeds the photo grid from a list of paths in which the strings "cameraState" and "pathState"
 * stand for the camera and folder cells. Each getView call inflates a new cell from one of three
 * layouts, sized to about a third of the screen width. Photo cells get a checkbox, ticked when the
 * path is in the caller's selection list, and a thumbnail loaded asynchronously through Universal
 * Image Loader. Clicks go, with their position and the checkbox, to the OnItemClickClass the owner
 * supplies, which holds the selection rules; in mode 2 the checkboxes are hidden.
 */
package com.sylenex.choicepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sylenex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册GridView的数据Adapter
 */
public class ImgsAdapter extends BaseAdapter {
	
	com.sylenex.util.Util util;
	private String tag = "ImgsAdapter";
	private int mFrom = 1;
	Context context;
	List<String> data;
	List<View> holderlist;
	OnItemClickClass onItemClickClass;
	/**
	 * One slot per data entry, filled by ImgClallBackLisner; it is sized once in the constructor
	 * and does not grow with data.
	 */
	public Bitmap[] bitmaps;
	/**
	 * Holds the caller's selection list itself, so JudgeSelect sees ticks made by the owner
	 * without a refresh.
	 */
	List<String> mdataselect;
	private DisplayImageOptions avataroptions;
	public ImgsAdapter(Context context, List<String> data, List<String> data_select,
			OnItemClickClass onItemClickClass, int _from) {
		this.context = context;
		this.data = data;
		mFrom = _from;
		this.mdataselect = data_select;
		this.onItemClickClass = onItemClickClass;
		bitmaps = new Bitmap[data.size()];
		holderlist = new ArrayList<View>();
		// The loading, empty-URI and failure placeholders all use icon_loading1; RGB_565 stores
		// two bytes per pixel, against four for ARGB_8888.
		avataroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1)
				.showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Linear scan using equals; with a non-empty list, a null str throws inside the try, the trace
     * is printed, and the result is false.
     */
    public boolean JudgeSelect(String str){
      boolean state = false;
      try {
    	  int len = mdataselect.size();
    	  for (int i = 0; i < len; i++) {
			if (str.equals(mdataselect.get(i))) {
				state = true;
				break;
			}
		}
      } catch (Exception e) {
		e.printStackTrace();
      }
      return state;
    }
	
	class Holder{
		ImageView imageView;
		CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: a new cell and holder are inflated on every call, so each
		// listener below writes only to its own cell's views.
		final Holder holder = new Holder();
		String localImagePath = data.get(position);
		View retView = null;
		if (localImagePath.equals("cameraState")) {
			retView = LayoutInflater.from(context).inflate(R.layout.imgfileheadercamera, null);
			// Width is a third of the screen minus 7 and height a third minus 6; on a
			// 1080-pixel-wide screen that gives 353 by 354.
			retView.setLayoutParams(new AbsListView.LayoutParams(com.sylenex.util.Util.GetScreenWidth(context)/3-7, com.sylenex.util.Util.GetScreenWidth(context)/3-6));			
			holder.imageView = (ImageView)retView.findViewById(R.id.imageView1);
			// Header cells pass a null checkbox to the click handler.
			retView.setOnClickListener(new OnPhotoClick(position, null));
		}else{
			if (localImagePath.equals("pathState")) {
				retView = LayoutInflater.from(context).inflate(R.layout.imgfileheaderpath, null);
				retView.setLayoutParams(new AbsListView.LayoutParams(com.sylenex.util.Util.GetScreenWidth(context)/3-7, com.sylenex.util.Util.GetScreenWidth(context)/3-6));
				holder.imageView = (ImageView)retView.findViewById(R.id.imageView1);
				retView.setOnClickListener(new OnPhotoClick(position, null));
			} else {
				retView = LayoutInflater.from(context).inflate(R.layout.imgsitem, null);			
				retView.setLayoutParams(new AbsListView.LayoutParams(com.sylenex.util.Util.GetScreenWidth(context)/3-7, com.sylenex.util.Util.GetScreenWidth(context)/3-6));			
				holder.imageView = (ImageView)retView.findViewById(R.id.imageView1);
				holder.checkBox = (CheckBox)retView.findViewById(R.id.checkBox1);
			}
		}
		// Only photo cells have holder.checkBox set, so the two markers must skip this block.
		if (!localImagePath.equals("cameraState") && !localImagePath.equals("pathState") ) {//拍照和路径不需要
				holder.checkBox.setChecked(JudgeSelect(localImagePath));
				ImageLoadingListener  imageLoadingListener = new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.imageView.setImageDrawable(null);
						holder.imageView.setImageResource(R.drawable.icon_loading1);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						holder.imageView.setImageResource(R.drawable.icon_loading1);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						holder.imageView.setImageBitmap(loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				};
				ImageLoader.getInstance().loadImage("file://"+localImagePath,new ImageSize(100, 100), imageLoadingListener);
				// In mode 2 the checkbox stays in the layout but is invisible, and clicks still
				// pass it to the handler.
				if (mFrom == 2) {
					holder.checkBox.setVisibility(View.INVISIBLE);
				}
				retView.setOnClickListener(new OnPhotoClick(position, holder.checkBox));
		}
		return retView;
	}
	
	@Override
    /**
    * 0代表拍照，1代表路径，2代表图片
    */
    public int getItemViewType(int position) {
        if (data.get(position).equals("cameraState")) {
            return 0;
        }else if(data.get(position).equals("pathState")){
        	return 1;
        }else{
            return 2;
        }
    }
 
    /**
    * 共有三种类型
    */
    @Override
    public int getViewTypeCount() {
        return 3;
    }
	
	
	class OnPhotoClick implements View.OnClickListener{
		int position;
		CheckBox checkBox;
		public OnPhotoClick(int _position,CheckBox _checkBox){
			position = _position;
			checkBox = _checkBox;
		}
		
		
		@Override
		public void onClick(View v) {
			// A click is dropped when no listener was supplied.
			if (data!=null && onItemClickClass!=null) {
				onItemClickClass.OnItemClick(v,position,checkBox);				
			}
		}
		
	}
	
	/**
	 * Stores the bitmap at its index in bitmaps before showing it; the index must be below
	 * bitmaps.length, which was fixed when the adapter was built.
	 */
	public class ImgClallBackLisner implements ImgCallBack{
		
		int num;
		
		public ImgClallBackLisner(int _num) {
			num = _num;
		}
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap result) {
			bitmaps[num] = result;
			imageView.setImageBitmap(result);
		}
		
	}
	
	
	/**
	 * Implemented by the owning screen; Position indexes the data list, including the two marker
	 * cells, and checkBox is null for those.
	 */
	public interface OnItemClickClass{
		void OnItemClick(View v,int Position,CheckBox checkBox);
	}

}
