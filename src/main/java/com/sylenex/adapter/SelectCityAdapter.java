/*
 * Shows a list of AddressCity entries, one city name per address_select_city_item row. It reuses
 * recycled rows but looks up the text view on every bind.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.bean.AddressCity;

import java.util.ArrayList;

public class SelectCityAdapter extends BaseAdapter{
	
	private Context context;

	/**
	 * Held by reference, so getCount and getView follow changes made to this list.
	 */
	private ArrayList<AddressCity> addressCities;
	
	public SelectCityAdapter(Context mContext, ArrayList<AddressCity> addressCities) {
		this.context = mContext;
		this.addressCities = addressCities;
	}
	
	@Override
	public int getCount() {
		return addressCities.size();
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
		
		AddressCity addressCity = addressCities.get(position);
		// Only a missing row is inflated; a recycled row is reused as it is, and its text is
		// overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
			        R.layout.address_select_city_item, null);
		}
		// There is no holder, so the view is found again on each call, which is cheap for a single
		// child.
		TextView textView = (TextView) convertView
		        .findViewById(R.id.city);
		textView.setText(addressCity.getName());
		return convertView;
	}

}
