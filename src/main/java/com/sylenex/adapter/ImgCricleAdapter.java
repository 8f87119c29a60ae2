/*
 * Supplies circle tiles: the constructor copies at most 15 circles from the given list and always
 * adds one entry with id "-100" at the end. Each tile is inflated from circle_imgs, its lookups
 * are kept in a Holder tag, and loadViewHolder fills it by checking the circle's id. Every newly
 * inflated view is also kept in holderlist.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.Circle;

import java.util.ArrayList;
import java.util.List;

public class ImgCricleAdapter extends BaseAdapter{
	private String tag="ImgCricleAdapter";
	Context context;
	List<View> holderlist;
	List<Circle> mlistdata;
	/**
	 * With 16 or more circles, the loop copies indices 0 to 14 and stops at 15 to add the extra
	 * entry, so 20 circles give 16 tiles. Fewer give all of them plus one, so 3 give 4 and an
	 * empty list gives 1.
	 */
	public ImgCricleAdapter(Context context,List<Circle> listdata)
	{
		this.context=context;
		mlistdata=new ArrayList<Circle>();
		int len=listdata.size();
		if(len>=16)
		{
			for(int i=0;i<16;i++)
			{
				if(i==15)
				{
					Circle c=new Circle();
					c.setId("-100");
					c.setIcon("-1");
					c.setTitle("更多");
					mlistdata.add(c);
					break;
				}
				mlistdata.add(listdata.get(i));
			}
		}else{
			for(int i=0;i<len;i++)
			{
				mlistdata.add(listdata.get(i));
			}
			Circle c=new Circle();
			c.setId("-100");
			c.setIcon("-1");
			c.setTitle("更多");
			mlistdata.add(c);
		}
		holderlist=new ArrayList<View>();
	}
	/**
	 * Returns the adapter's own list, so changes made through it alter what getView shows.
	 */
	public List<Circle> Getlistdata()
	{
		return mlistdata;
	}
	@Override
	public int getCount() {
		return mlistdata.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlistdata.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		View view;
		// Each new view is bound and stored in holderlist. A recycled view is rebound to the
		// data at the requested position.
		if(arg1==null)
		{
			Holder viewHolder=new Holder();
			view=LayoutInflater.from(context).inflate(R.layout.circle_imgs, null);
			viewHolder.circle_imgview=(ImageView)view.findViewById(R.id.imageView_circle);
			viewHolder.circle_textview=(TextView)view.findViewById(R.id.textView_circle);
			
			view.setTag(viewHolder);
			loadViewHolder(viewHolder,mlistdata.get(arg0));
			holderlist.add(view);
		}else{
			Holder viewHolder=(Holder) arg1.getTag();
			view=arg1;
			loadViewHolder(viewHolder,mlistdata.get(arg0));
		}
		return view;
	}
	class Holder
	{
		public ImageView circle_imgview;
		public TextView circle_textview;
	}
	
	private void loadViewHolder(Holder viewHolder,Circle circle)
	{
		// An id of "-1" clears the text and leaves the image view untouched. "-100" shows the
		// more_circle drawable, and any other id loads getIcon as a URL.
		if(circle.getId().equals("-1"))
		{
			viewHolder.circle_textview.setText("");
		}else if(circle.getId().equals("-100"))
		{
			viewHolder.circle_textview.setText(circle.getTitle());
			viewHolder.circle_imgview.setImageResource(R.drawable.more_circle);//更多
		}else
		{
			viewHolder.circle_textview.setText(circle.getTitle());
			ImageLoader.getInstance().displayImage(circle.getIcon(), viewHolder.circle_imgview);
		}
	}
}
