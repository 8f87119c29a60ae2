/*
 * Screen for composing a reply to a thread, or to one of its replies, chosen by the "from" extra
 * (1, 2 or 3). Selected image paths live in the shared MyApplication.pictures list, which the grid
 * adapter renders along with an add tile. The list is cleared when the screen is created and when
 * it is destroyed. Sending first checks the text; mode 1 with images goes to SendMsgService and
 * waits for its broadcasts, and every other case is posted directly with AsyncHttpClient. Either
 * success path returns the new reply's fields through setResult with code 0 and then finishes.
 */
package com.sylenex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.bean.Pictrue;
import com.sylenex.choicepicture.FileTraversal;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.service.SendMsgService;
import com.sylenex.util.LocalImageLoader;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
	private EditText content;
	private Button send;
	/**
	 * Reply mode: 1 sends only tid, 2 also sends pid, and 3 sends pid and fpid; only mode 1 shows
	 * the image button.
	 */
	private int from;
	private String tid;
	private String pid;
	private String hintText;
	/**
	 * Stays -1 in mode 1; modes 2 and 3 read it from the intent and hand it back in the result.
	 */
	private int position = -1;
	private String fpid;
	private JSONArray jsonArray;
	private GridView pictrue_bar_gridview;
	private ImageButton input_pic;

	private String picJson;
	private AsyncHttpClient client;
	private FileTraversal mFileTraversal;
	private com.sylenex.choicepicture.Util util;
	private Dialog loadingDialog;
	private Context mContext;
	private int isWeb;

	@Override
	public void onResume() {
		super.onResume();
		if (pictrue_bar_gridview != null && MyApplication.pictures.size() > 0) {
			pictrue_bar_gridview.setAdapter(gridViewAdapter);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		content = (EditText) findViewById(R.id.content);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		// Starts from an empty shared list so images left from an earlier screen are not attached
		// to this reply.
		MyApplication.pictures.clear();
		pictrue_bar_gridview = (GridView) findViewById(R.id.pictrue_bar_gridview);
		pictrue_bar_gridview.setAdapter(gridViewAdapter);
		mContext=this;
		pictrue_bar_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// mPictureadd is set by getCount, so the add tile exists only with 1 to 8
						// images, at position == size.
						if (mPictureadd == true
								&& position >= MyApplication.pictures.size()) {
							if (MyApplication.pictures.size() >= 9) {
								Toast.makeText(ReplyActivity.this, "最多选择9张图片",
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(
										ReplyActivity.this, ImgsActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("from", 1);

								intent.putExtras(bundle);
								startActivity(intent);
							}

						} else {
							// Any other tile is an image, so tapping it removes that path from the
							// shared list and redraws the grid.
							MyApplication.pictures.remove(position);
							gridViewAdapter.notifyDataSetChanged();
						}
					}
				});
		localImageLoader = new LocalImageLoader(this);
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		top_ll.setOnClickListener(this);
		input_pic = (ImageButton) findViewById(R.id.input_pic);
		input_pic.setOnClickListener(this);
		// A missing extra falls back to mode 1.
		from = getIntent().getIntExtra("from", 1);
		isWeb = getIntent().getIntExtra("isWeb", 0);
		IntentFilter filter_message = new IntentFilter();
		filter_message.addAction("reply_msg_success");
		filter_message.addAction("reply_msg_failed");
		filter_message.addAction("send_image_num");
		// From API 33 a receiver registered at runtime must state whether it is exported;
		// NOT_EXPORTED accepts only this app's broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter_message,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter_message);
		}
		// Any other mode value leaves tid and the hint unset.
		switch (from) {
		case 1:
			tid = getIntent().getStringExtra("tid");
			hintText = "回复楼主";
			input_pic.setVisibility(View.VISIBLE);
			break;

		case 2:
			position = getIntent().getIntExtra("position", -1);
			tid = getIntent().getStringExtra("tid");
			pid = getIntent().getStringExtra("pid");
			hintText = "回复" + getIntent().getStringExtra("replyname");
			input_pic.setVisibility(View.GONE);
			break;
		case 3:
			position = getIntent().getIntExtra("position", -1);
			tid = getIntent().getStringExtra("tid");
			pid = getIntent().getStringExtra("pid");
			fpid = getIntent().getStringExtra("fpid");
			hintText = "回复" + getIntent().getStringExtra("replyname");
			input_pic.setVisibility(View.GONE);
			break;
		}
		content.setHint(hintText);
		client = new AsyncHttpClient();
		content.requestFocus();

	}

	/**
	 * Shows a toast and stops if the text is empty or scores under 4 in Util.GetStrNum; otherwise
	 * starts a send and disables the button.
	 */
	private void send() {
		if (Util.isNull(content.getText().toString())) {
			Toast.makeText(this, "回复不能为空", Toast.LENGTH_SHORT).show();
		} else if (Util.GetStrNum(content.getText().toString()) < 4) {
			Toast.makeText(this, "回复长度至少需2个汉字或4个字符", Toast.LENGTH_SHORT).show();
		} else {
			jsonArray = new JSONArray();
			successPicCount = 0;
			// Blocks double sending; the failure paths re-enable it, and the success paths finish
			// the screen.
			send.setClickable(false);
			if (from == 1) {
				if (MyApplication.pictures.size() > 0) {

					imageNumView = LayoutInflater.from(this).inflate(
							R.layout.loading_dialog, null);
					// A non-cancelable full-screen dialog holds the screen until the receiver gets
					// a success or failure broadcast. Its progress line starts at "0/N", for
					// example "0/3" for three images.
					loadingDialog = new Dialog(this, R.style.loading_dialog);

					TextView textView = (TextView) imageNumView
							.findViewById(R.id.tipTextView);
					if (MyApplication.pictures.size() > 0) {
						textView.setText("数据加载中…… " + 0 + "/"
								+ MyApplication.pictures.size());
					}

					/* 让Dialog填满屏幕 */
					loadingDialog.setContentView(imageNumView,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
					loadingDialog.setCancelable(false);
					loadingDialog.show();

					Intent intent = new Intent(ReplyActivity.this,
							SendMsgService.class);
					// The service is told mode 2 here even though this screen is in mode 1.
					intent.putExtra("from", 2);
					intent.putExtra("tid", tid);
					intent.putExtra("content", content.getText().toString());
					intent.putStringArrayListExtra("pictures",
							MyApplication.pictures);
					startService(intent);
				} else {
					reply();
				}
			} else {
				reply();
			}
		}
	}

	/**
	 * Handles the service's broadcasts. Success copies its reply fields and pictures into the
	 * result and finishes, failure closes the dialog and re-enables send, and progress rewrites
	 * the dialog text.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("reply_msg_success")) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();

				}
				Toast.makeText(getApplicationContext(), "回复成功",
						Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("tid", intent.getStringExtra("tid"));
				data.putExtra("content", intent.getStringExtra("content"));
				data.putExtra("unickname", intent.getStringExtra("unickname"));
				data.putExtra("avatar", intent.getStringExtra("avatar"));
				data.putExtra("addtime", intent.getStringExtra("addtime"));
				data.putExtra("pid", intent.getStringExtra("pid"));
				data.putExtra("uid", intent.getStringExtra("uid"));
				@SuppressWarnings("unchecked")
				ArrayList<Pictrue> pictrues = (ArrayList<Pictrue>) intent
						.getSerializableExtra("pictures");
				data.putExtra("pictures", pictrues);
				// Result code 0 is the same code the direct-post path uses.
				ReplyActivity.this.setResult(0, data);
				finish();

			} else if (intent.getAction().equals("reply_msg_failed")) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "回复失败",
						Toast.LENGTH_SHORT).show();
				send.setClickable(true);
			} else if (intent.getAction().equals("send_image_num")) {
				String number = intent.getStringExtra("num");
				if (imageNumView != null) {
					TextView textView = (TextView) imageNumView
							.findViewById(R.id.tipTextView);
					// The "num" extra is shown exactly as sent, with no formatting added here.
					textView.setText("数据加载中…… " + number);

				}
			}
		}
	};
	private View imageNumView;

	/**
	 * Posts the text straight to the server with the user and site ids, adding pid or fpid to
	 * match the mode. A response Code of 100 counts as success; its Data object fills the result
	 * and the screen finishes.
	 */
	private void reply() {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		params.put("uid", Util.getUid(this));
		params.put("siteid", Util.getSiteId(this));
		params.put("content", content.getText().toString());
		params.put("source", "2");
		params.put("isweb", 0);
		switch (from) {
		case 1:
			break;
		case 2:
			params.put("pid", pid);
			break;
		case 3:
			params.put("pid", pid);
			params.put("fpid", fpid);
			break;
		}

		client.post("http://w.app.example/port.php/Group/setPostInsert", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						try {
							JSONObject response = new JSONObject(responseString);
							// Code arrives as a string and is parsed to an int; a non-numeric
							// value lands in the NumberFormatException catch.
							int code = Integer.parseInt(response
									.getString("Code"));
							if (code == 100) {
								// The extras differ by mode: mode 1 carries avatar and uid, mode 2
								// position, pmid and reid, and mode 3 adds renickname and uid to
								// those.
								JSONObject dataJSONObject = response
										.getJSONObject("Data");
								Intent data = new Intent();
								switch (from) {
								case 1:
									data.putExtra("tid",
											dataJSONObject.getString("tid"));
									data.putExtra("content",
											dataJSONObject.getString("content"));
									data.putExtra("unickname",
											dataJSONObject.getString("unickname"));
									data.putExtra("avatar",
											dataJSONObject.getString("uavatar"));
									data.putExtra("addtime",
											dataJSONObject.getString("addtime"));
									data.putExtra("pid",
											dataJSONObject.getString("pid"));
									data.putExtra("uid",
											dataJSONObject.getString("uid"));
									break;

								case 2:
									data.putExtra("tid",
											dataJSONObject.getString("tid"));
									data.putExtra("position", position);
									data.putExtra("content",
											dataJSONObject.getString("content"));
									data.putExtra("unickname",
											dataJSONObject.getString("unickname"));
									data.putExtra("addtime",
											dataJSONObject.getString("addtime"));
									data.putExtra("pid",
											dataJSONObject.getString("pid"));
									data.putExtra("pmid",
											dataJSONObject.getString("pmid"));
									data.putExtra("reid",
											dataJSONObject.getString("reid"));
									break;
								case 3:
									data.putExtra("tid",
											dataJSONObject.getString("tid"));
									data.putExtra("position", position);
									data.putExtra("content",
											dataJSONObject.getString("content"));
									data.putExtra("unickname",
											dataJSONObject.getString("unickname"));
									data.putExtra("renickname", dataJSONObject
											.getString("renickname"));
									data.putExtra("uid",
											dataJSONObject.getString("uid"));
									data.putExtra("reid",
											dataJSONObject.getString("reid"));
									data.putExtra("addtime",
											dataJSONObject.getString("addtime"));
									data.putExtra("pid",
											dataJSONObject.getString("pid"));
									data.putExtra("pmid",
											dataJSONObject.getString("pmid"));
									break;
								}
								Toast.makeText(getApplicationContext(), "回复成功",
										Toast.LENGTH_SHORT).show();
								setResult(0, data);
								finish();
							} else {
								Toast.makeText(ReplyActivity.this, "回复失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							send.setClickable(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(ReplyActivity.this, "回复失败",
								Toast.LENGTH_SHORT).show();
						send.setClickable(true);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			send();
			break;
		case R.id.back_ll:
			finish();
			break;
		case R.id.input_pic:
			// The image picker opens only while fewer than 9 images are chosen; it gets mode 3
			// here, while the grid's add tile sends 1.
			if (MyApplication.pictures.size() >= 9) {
				Toast.makeText(ReplyActivity.this, "最多选择9张图片",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(ReplyActivity.this, ImgsActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("from", 3);

				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.top_ll:
			finish();
			break;
		}
	}

	/**
	 * Written by getCount and read by getView and the click listener, so it reflects the last
	 * count the grid asked for.
	 */
	private boolean mPictureadd = true;
	private int successPicCount = 0;
	private LocalImageLoader localImageLoader;
	private LinearLayout top_ll;
	/**
	 * Draws one square tile per chosen image path, plus a trailing add tile when there are 1 to 8
	 * images.
	 */
	BaseAdapter gridViewAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			// The recycled view is discarded, so each call inflates a fresh tile.
			convertView = null;
			if (mPictureadd == true
					&& position >= MyApplication.pictures.size()) {
				convertView = LayoutInflater.from(ReplyActivity.this).inflate(
						R.layout.pictrue_bar_gridview_item, null);
				// Tiles are square at one fifth of the screen width; on a 1080-pixel-wide screen
				// that is 216 by 216.
				convertView.setLayoutParams(new AbsListView.LayoutParams(Util
						.GetScreenWidth(mContext) / 5, Util
						.GetScreenWidth(mContext) / 5));
				((ImageView) convertView.findViewById(R.id.imamge_content))
						.setImageResource(R.drawable.add_picture);
				((ImageView) convertView.findViewById(R.id.imamge_cancel))
						.setVisibility(View.INVISIBLE);
			} else {
				convertView = LayoutInflater.from(ReplyActivity.this).inflate(
						R.layout.pictrue_bar_gridview_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(Util
						.GetScreenWidth(ReplyActivity.this) / 5, Util
						.GetScreenWidth(ReplyActivity.this) / 5));
				final ImageView view = (ImageView) convertView
						.findViewById(R.id.imamge_content);

				final String localImagePath = MyApplication.pictures
						.get(position);
				// The tag records which path this view should show, so a late load for another
				// path can be ignored.
				view.setTag(localImagePath);
				Bitmap bm = localImageLoader.loadImage(view, localImagePath,
						new LocalImageLoader.ImageDownloadCallBack() {

							@Override
							public void onImageDownloaded(ImageView imageView,
									Bitmap bitmap) {
								// Sets the bitmap only if the view still carries this path.
								if (imageView.getTag() != null
										&& imageView.getTag().equals(
												localImagePath)) {
									Bitmap mBitmap;
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									// The top-left square with side min(width, height) is kept; an
									// 800x600 image becomes 600x600 starting at (0,0).
									if (height > width) {
										mBitmap = Bitmap.createBitmap(bitmap, 0,
												0, width, width);
									} else {
										mBitmap = Bitmap.createBitmap(bitmap, 0,
												0, height, height);
									}
									imageView.setImageBitmap(mBitmap);
								}

							}
						});
				// A bitmap returned at once is cropped and shown right away instead of waiting for
				// the callback.
				if (bm != null) {
					Bitmap mBitmap;
					int width = bm.getWidth();
					int height = bm.getHeight();
					if (height > width) {
						mBitmap = Bitmap.createBitmap(bm, 0, 0, width, width);
					} else {
						mBitmap = Bitmap.createBitmap(bm, 0, 0, height, height);
					}
					view.setImageBitmap(mBitmap);
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0 and each item is just its position; the grid is driven through the
			// shared list instead.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Sets mPictureadd as a side effect. For example, 0 images gives 0 tiles, 3 gives 4
			// with the add tile at 3, and 9 gives 9 with no add tile.
			int pictrueCount = 0;
			if (MyApplication.pictures.size() < 9
					&& MyApplication.pictures.size() != 0) {
				pictrueCount = MyApplication.pictures.size() + 1;
				mPictureadd = true;
			} else {
				pictrueCount = MyApplication.pictures.size();
				mPictureadd = false;
			}
			return pictrueCount;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.pictures.clear();
		unregisterReceiver(messageReceiver);
	}
}
