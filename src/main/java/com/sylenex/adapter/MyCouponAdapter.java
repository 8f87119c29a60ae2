/*
 * Binds collected coupon items to rows of picture, title, discounted price and original price,
 * both prices prefixed with "￥". Rows are recycled through a ViewHolder stored in the view's tag.
 * The picture loads through the shared ImageLoader, with one loading image also used for empty
 * addresses and failures.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.GrouponItem;

import java.util.ArrayList;

/**
 * 我收藏的优惠券：图片、标题、现价和划掉的原价
 */
public class MyCouponAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView nowPrice;
		TextView oldPrice;
	}

	private Context context;
	private ArrayList<GrouponItem> list;
	private DisplayImageOptions options;

	public MyCouponAdapter(Context _context, ArrayList<GrouponItem> _list) {
		context = _context;
		list = _list;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GrouponItem item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.coupon_img);
			holder.title = (TextView) convertView.findViewById(R.id.coupon_title);
			holder.nowPrice = (TextView) convertView.findViewById(R.id.coupon_now_price);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.coupon_old_price);
			// Set once when the row is made; the flag belongs to the TextView's paint, so recycled
			// rows keep it. setFlags replaces every paint flag, which is why anti-aliasing is
			// given again next to strike-through.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, options);
		holder.title.setText(item.getTitle());
		// Values are joined as they come: a discount price of 9.9 shows "￥9.9".
		holder.nowPrice.setText("￥" + item.getDiscountPrice());
		holder.oldPrice.setText("￥" + item.getOriginalPrice());
		return convertView;
	}
}
