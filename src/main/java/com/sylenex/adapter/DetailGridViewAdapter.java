/*
 * Feeds a grid of pictures, one cell per Pictrue, sizing every cell from the width given at
 * construction. Each cell becomes a square of width/2 minus 10 pixels, and the image URL gets a
 * size query asking for a width/2 by width/2 version. Images load through the shared ImageLoader,
 * with icon_loading1 shown while loading, for an empty URI and on failure.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.Pictrue;

import java.util.ArrayList;

public class DetailGridViewAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<Pictrue> pics;
    private int width;
    private DisplayImageOptions options;//头像配置
    
    public DetailGridViewAdapter(Context mContext,ArrayList<Pictrue> pics,int width) {
        super();
        this.mContext=mContext;
        this.pics=pics;
        this.width=width;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_loading1)
        .showImageForEmptyUri(R.drawable.icon_loading1)
        .showImageOnFail(R.drawable.icon_loading1)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    
    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Pictrue at this position, so a click handler can reach the picture through
        // getItem.
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Pictrue pic = pics.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_gridview_item, null);
        }
        ImageView imageView=(ImageView) convertView.findViewById(R.id.imageview);
        // Size and image are reapplied on every bind, so a recycled cell always matches the
        // current picture.
        setParams(imageView);
        // Integer division: with width 720 the URL gets "?imageView2/1/w/360/h/360" appended,
        // while setParams sizes the view to 350 by 350; an odd width such as 721 rounds down to
        // the same values.
        ImageLoader.getInstance().displayImage(pic.getUrl()+"?imageView2/1/w/"+width/2+"/h/"+width/2, imageView, options);
        
        return convertView;
    }
    
    
    // 设置布局参数
    private void setParams(ImageView iv) {
        ViewGroup.LayoutParams para;
        para = iv.getLayoutParams();
        
        // The view's existing layout params are edited and set back, so its other settings are
        // kept; for example, width 720 gives a 350 by 350 pixel cell.
        para.height = width/2-10;
        para.width = width/2-10;
        
        iv.setLayoutParams(para);
    }
    
}
