/*
 * Shows a grid of circles from the "circles" serializable extra so the user can pick one to
 * publish in. onCreate filters that list, then posts message 0 to mhandler, which builds the
 * adapter and attaches it to the grid. A tap routes by the tapped item's id: "-100" opens
 * AllCircleActivity with enter set to true, "-1" does nothing, and any other id opens
 * PublishActivity with that circle's id and title. Both of those launches also finish this screen.
 */
package com.sylenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.sylenex.adapter.ImgCricleAdapter;
import com.sylenex.bean.Circle;

import java.util.ArrayList;

public class CircleChooseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private String tag = "CircleChooseActivity";
	private AsyncHttpClient client;

	private Context mContext = null;
	private GridView mGridView = null;
	private LinearLayout mLinearLayout = null;
	private ImgCricleAdapter mlistAdapter = null;
	private ArrayList<Circle> circleArrayList;
	private LinearLayout back_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);

		// The caller must supply the "circles" extra, because the loop below calls size() on it
		// directly.
		ArrayList<Circle> AllCircleArrayList = (ArrayList<Circle>) getIntent().getSerializableExtra("circles");
		this.circleArrayList = new ArrayList<Circle>();
		// keep at most 16 circles, skipping the one with id "0"
		for(int i = 0; i < AllCircleArrayList.size(); i++){
			Circle pCircle = AllCircleArrayList.get(i);
			if(!pCircle.getId().trim().equals("0")){
				// Ids are trimmed first, so " 0" is skipped as well. The cap counts only kept
				// circles and keeps input order: with 20 non-zero circles, the first 16 are kept
				// and the last 4 are dropped.
				if(circleArrayList.size() < 16){
					circleArrayList.add(pCircle);
				}
			}
		}

		if (client == null) {
			client = new AsyncHttpClient();
		}

		mContext = this;
		mGridView = (GridView) this.findViewById(R.id.gridView_circle);
		mLinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout_cirlce_exit);
		mLinearLayout.setOnClickListener(this);

		mGridView.setOnItemClickListener(this);

		back_ll = (LinearLayout) findViewById(R.id.LinearLayout_cirlce_exit);
		back_ll.setOnClickListener(this);
		mhandler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout_cirlce_exit:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long id) {
		// Position indexes the adapter's own list, which is the list the grid displays, not
		// circleArrayList.
		if (mlistAdapter.Getlistdata().get(position).getId().equals("-100")) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("enter", true);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(mContext, AllCircleActivity.class);
			startActivity(intent);
			finish();
		}else if(mlistAdapter.Getlistdata().get(position).getId().equals("-1")){}
		else {
			Bundle bundle = new Bundle();
			bundle.putString("id", mlistAdapter.Getlistdata().get(position)
					.getId());
			bundle.putString("title", mlistAdapter.Getlistdata().get(position)
					.getTitle());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(mContext, PublishActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mlistAdapter = new ImgCricleAdapter(mContext, circleArrayList);
				// A ColorDrawable of 0 is fully transparent, so cells show no selection highlight
				// when pressed.
				mGridView.setSelector(new ColorDrawable(0));
				mGridView.setAdapter(mlistAdapter);
			}
		}
	};
}
