/*
 * Runs a two-level choice on one ListView. province holds -1 while provinces are listed and the
 * index of the chosen REGIONS row while its cities are listed, and that value decides what a tap
 * means. Back, from the title bar or the hardware key, first goes up one level and only then
 * closes the screen.
 */
package com.sylenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.adapter.SelectCityAdapter;
import com.sylenex.bean.AddressCity;

import java.util.ArrayList;

/**
 * 收货地址的省市选择：先选省，再选市。选好后回到AddAddressActivity（onNewIntent），
 * 带回citynum（"省代码,市代码"）和citystr（"省 市"）。
 */
public class SelectProvinceActivity extends BaseActivity implements View.OnClickListener {

	/** 省：名称、代码，后面是它的市（名称、代码交替），代码为行政区划代码 */
	private static final String[][] REGIONS = {
			{ "北京", "110000", "北京市", "110100" },
			{ "天津", "120000", "天津市", "120100" },
			{ "河北", "130000", "石家庄", "130100", "唐山", "130200", "保定", "130600" },
			{ "山西", "140000", "太原", "140100", "大同", "140200" },
			{ "辽宁", "210000", "沈阳", "210100", "大连", "210200" },
			{ "上海", "310000", "上海市", "310100" },
			{ "江苏", "320000", "南京", "320100", "无锡", "320200", "苏州", "320500" },
			{ "浙江", "330000", "杭州", "330100", "宁波", "330200", "温州", "330300" },
			{ "安徽", "340000", "合肥", "340100" },
			{ "福建", "350000", "福州", "350100", "厦门", "350200" },
			{ "江西", "360000", "南昌", "360100" },
			{ "山东", "370000", "济南", "370100", "青岛", "370200" },
			{ "河南", "410000", "郑州", "410100", "洛阳", "410300" },
			{ "湖北", "420000", "武汉", "420100", "宜昌", "420500" },
			{ "湖南", "430000", "长沙", "430100" },
			{ "广东", "440000", "广州", "440100", "深圳", "440300", "珠海", "440400", "东莞", "441900" },
			{ "重庆", "500000", "重庆市", "500100" },
			{ "四川", "510000", "成都", "510100" },
			{ "陕西", "610000", "西安", "610100" } };

	private ListView listView;
	private TextView title;
	/**
	 * Rebuilt in place for each level, so list position n is always the n-th name of the level on
	 * screen.
	 */
	private ArrayList<AddressCity> items = new ArrayList<AddressCity>();
	/** 正在选市的省在REGIONS里的位置，-1表示在选省 */
	private int province = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province);
		LinearLayout back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.region_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One listener serves both levels; province decides whether position names a
				// province or a city.
				if (province == -1) {
					showCities(position);
				} else {
					selectCity(position);
				}
			}
		});
		showProvinces();
	}

	private void showProvinces() {
		province = -1;
		title.setText("选择省份");
		items.clear();
		for (String[] region : REGIONS) {
			items.add(newItem(region[0]));
		}
		listView.setAdapter(new SelectCityAdapter(this, items));
	}

	private void showCities(int provinceIndex) {
		province = provinceIndex;
		title.setText("选择城市");
		items.clear();
		String[] region = REGIONS[provinceIndex];
		// City names sit at the even indexes from 2 on, so a row with three cities has length 8
		// and yields indexes 2, 4 and 6.
		for (int i = 2; i < region.length; i += 2) {
			items.add(newItem(region[i]));
		}
		listView.setAdapter(new SelectCityAdapter(this, items));
	}

	private void selectCity(int cityIndex) {
		String[] region = REGIONS[province];
		Intent intent = new Intent(this, AddAddressActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back the existing address screen, which receives the
		// result through onNewIntent instead of a new instance being created; finishing here drops
		// the picker either way.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// City i has its name at 2 + 2i and its code at 3 + 2i; for the 河北 row and i = 1 this
		// gives "130000,130200" and "河北 唐山".
		intent.putExtra("citynum", region[1] + "," + region[3 + 2 * cityIndex]);
		intent.putExtra("citystr", region[0] + " " + region[2 + 2 * cityIndex]);
		startActivity(intent);
		finish();
	}

	private static AddressCity newItem(String name) {
		AddressCity city = new AddressCity();
		city.setName(name);
		return city;
	}

	/** 在选市时返回到选省，在选省时关闭 */
	private void back() {
		if (province == -1) {
			finish();
		} else {
			showProvinces();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_ll) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the system does not close the screen while
			// cities are listed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
