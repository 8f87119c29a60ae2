/*
 * Shows the phone's contacts that have a number in a list with a # and A to Z index column and a
 * search box, and opens an SMS composer with an invite text when a contact is tapped. onResume
 * clears the shared list mlist, refills it from the contacts provider with # entries first, and
 * installs a new adapter that reads mlist directly. Index button presses and an emptied search box
 * post messages to mHandler, which recolors the buttons and scrolls to the first entry whose key
 * matches. While the user drags the list, the scroll listener instead highlights the button for
 * the first visible entry, gated by mboolTouch.
 */
package com.sylenex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.util.HanZiToPinYin;
import com.sylenex.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles only the back row's clicks itself; every other control gets its own listener in
 * onCreate.
 */
public class InviteActivity extends Activity implements OnClickListener {
	private String tag="InviteActivity";
	private ListView mListView = null;
	private Context mContext = null;
	private EditText mEditTextSearch = null;
	private OnTouchListenerChar mOnTouchCharlistener = null;
	private OnTouchListenerList mOnTouchListlistener = null;
	private LinearLayout back_ll;
	/**
	 * Column order matters: positions 0 and 1 are read through the two index constants below, and
	 * position 3, the sort key, is read by literal index in getPhoneContacts; contact_id is
	 * queried but not read.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		"display_name", "data1", "contact_id", "sort_key"};
	/**
	 * Shared by the adapter, the search box and the index. Entries are cleared and refilled in
	 * onResume, so a position is only valid until the next resume.
	 */
	private ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	/**
	 * Set true by any touch on the list and false by an index button press, so the scrolling that
	 * setSelection causes after a button press does not move the highlight away from the pressed
	 * button.
	 */
	private boolean mboolTouch = false;
	/**
	 * First visible list position, refreshed on every scroll callback; GetArrayIndex falls back to
	 * it so that a letter with no contacts leaves the list where it is.
	 */
	private int mListviewPosition = 0;
	
	private Button mbutton_ = null; //特殊的 #
	/**
	 * The A to Z buttons map to char_type 1 to 26 in OnTouchListenerChar and mHandler, with # at
	 * 0.
	 */
	private Button mbutton_A = null;
	private Button mbutton_B = null;
	private Button mbutton_C = null;
	private Button mbutton_D = null;
	private Button mbutton_E = null;
	private Button mbutton_F = null;
	private Button mbutton_G = null;
	private Button mbutton_H = null;
	private Button mbutton_I = null;
	private Button mbutton_J = null;
	private Button mbutton_K = null;
	private Button mbutton_L = null;
	private Button mbutton_M = null;
	private Button mbutton_N = null;
	private Button mbutton_O = null;
	private Button mbutton_P = null;
	private Button mbutton_Q = null;
	private Button mbutton_R = null;
	private Button mbutton_S = null;
	private Button mbutton_T = null;
	private Button mbutton_U = null;
	private Button mbutton_V = null;
	private Button mbutton_W = null;
	private Button mbutton_X = null;
	private Button mbutton_Y = null;
	private Button mbutton_Z = null;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's looper; messages are handled after the sending touch or text callback returns, not
	 * inside it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// what 1 highlights one index button and scrolls. char_type 0 goes straight to
				// position 0 because getPhoneContacts puts all # entries first; 1 to 26 look up
				// the first entry with that letter, e.g. char_type 3 scrolls to
				// GetArrayIndex("C").
				case 1:
					// Resets all 27 buttons to black first so that only the chosen one ends up
					// red.
					InitButtonsColor();
					Resources resource = getBaseContext().getResources();
					Bundle bundle = msg.getData();
					// A char_type outside 0 to 26 matches no branch, so the buttons are only reset
					// to black and the list does not scroll.
					if (bundle.getInt("char_type") == 0) {
						mbutton_.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(0);
					} else if (bundle.getInt("char_type") == 1) {
						mbutton_A.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("A"));
					} else if (bundle.getInt("char_type") == 2) {
						mbutton_B.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("B"));
					} else if (bundle.getInt("char_type") == 3) {
						mbutton_C.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("C"));
					} else if (bundle.getInt("char_type") == 4) {
						mbutton_D.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("D"));
					} else if (bundle.getInt("char_type") == 5) {
						mbutton_E.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("E"));
					} else if (bundle.getInt("char_type") == 6) {
						mbutton_F.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("F"));
					} else if (bundle.getInt("char_type") == 7) {
						mbutton_G.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("G"));
					} else if (bundle.getInt("char_type") == 8) {
						mbutton_H.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("H"));
					} else if (bundle.getInt("char_type") == 9) {
						mbutton_I.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("I"));
					} else if (bundle.getInt("char_type") == 10) {
						mbutton_J.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("J"));
					} else if (bundle.getInt("char_type") == 11) {
						mbutton_K.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("K"));
					} else if (bundle.getInt("char_type") == 12) {
						mbutton_L.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("L"));
					} else if (bundle.getInt("char_type") == 13) {
						mbutton_M.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("M"));
					} else if (bundle.getInt("char_type") == 14) {
						mbutton_N.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("N"));
					} else if (bundle.getInt("char_type") == 15) {
						mbutton_O.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("O"));
					} else if (bundle.getInt("char_type") == 16) {
						mbutton_P.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("P"));
					} else if (bundle.getInt("char_type") == 17) {
						mbutton_Q.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("Q"));
					} else if (bundle.getInt("char_type") == 18) {
						mbutton_R.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("R"));
					} else if (bundle.getInt("char_type") == 19) {
						mbutton_S.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("S"));
					} else if (bundle.getInt("char_type") == 20) {
						mbutton_T.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("T"));
					} else if (bundle.getInt("char_type") == 21) {
						mbutton_U.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("U"));
					} else if (bundle.getInt("char_type") == 22) {
						mbutton_V.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("V"));
					} else if (bundle.getInt("char_type") == 23) {
						mbutton_W.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("W"));
					} else if (bundle.getInt("char_type") == 24) {
						mbutton_X.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("X"));
					} else if (bundle.getInt("char_type") == 25) {
						mbutton_Y.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("Y"));
					} else if (bundle.getInt("char_type") == 26) {
						mbutton_Z.setTextColor(resource.getColorStateList(R.color.title_red));
						mListView.setSelection(GetArrayIndex("Z"));
					}
					break;
				// what 2 rebuilds the adapter over the current mlist, the same step onResume
				// performs after reloading.
				case 2:
					 MyCustomAdapter mAdapter = new MyCustomAdapter();
					 mListView.setAdapter(mAdapter);
					 break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	//获取联系人信息
 	private void getPhoneContacts() {
 		// Reads every phone row, one per number, so a contact with two numbers yields two entries,
 		// ordered by the provider's sort_key. Each kept entry is a map of cname, cphone and ckey,
 		// where ckey is the single index letter from getSortKey.
 		ContentResolver resolver = mContext.getContentResolver();
 		// 获取手机联系人
 		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, "sort_key");
 		// A null cursor adds nothing, so after the clear in onResume the list shows no rows.
 		if (phoneCursor != null) {
 			// Two buckets so that all # keyed entries come before the lettered ones in mlist,
 			// while each bucket keeps the sort_key order of the query.
 			ArrayList<HashMap<String, String>> mlist_spe = new ArrayList<HashMap<String, String>>();
 			ArrayList<HashMap<String, String>> mlist_char = new ArrayList<HashMap<String, String>>();
 			HashMap<String, String> item = null;
	    	String contactName = "";
	    	String contactPhone = "";
	    	while (phoneCursor.moveToNext()) {
	    		//得到手机号码
	    		String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	    		//当手机号码为空的或者为空字段 跳过当前循环
	    		if (TextUtils.isEmpty(phoneNumber)) {
	    			// Rows with an empty number produce no entry, so they never appear in the list
	    			// and cannot be texted.
	    			continue;
	    		} else {
	    			//得到联系人名称
	    			contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
	    			contactPhone = phoneNumber;
	    			item = new HashMap<String, String>();
	    			item.put("cname", contactName);
	    			item.put("cphone", contactPhone);
	    			// Column 3 is sort_key from PHONES_PROJECTION.
	    			item.put("ckey", getSortKey(phoneCursor.getString(3)));
	    			if (item.get("ckey").equals("#")) {
	    				mlist_spe.add(item);
	    			} else {
	    				mlist_char.add(item);
	    			}
	    		}
	    	}
	    	// Appends rather than replaces. Without the clear in onResume, every resume would add
	    	// the contacts again.
	    	mlist.addAll(mlist_spe);
	    	mlist.addAll(mlist_char);
	    	phoneCursor.close();
 		}
 	}
	 
	 /**
	  * Reduces a sort key to one index letter from its first character: an ASCII letter is
	  * uppercased, e.g. "mike" gives "M"; any other single-byte character, e.g. "7" or "@", gives
	  * "#"; a character that encodes to more than one byte in the default charset goes through
	  * HanZiToPinYin.toPinYin and the first character of the result is uppercased.
	  */
	 private String getSortKey(String sortKeyString) {
		 String key = sortKeyString.substring(0,1);
		 // a multi-byte first character is treated as a Chinese character
		 if (key.getBytes().length != key.length()) {
			 String g=HanZiToPinYin.toPinYin(key.charAt(0));
			 // The key from this branch is not matched against [A-Z]; ButtonsChange leaves every
			 // button black for a key that is neither # nor A to Z.
			 key = g.substring(0,1).toUpperCase();
		 } else {
			 key = key.toUpperCase();
		 	if (!key.matches("[A-Z]")) {
		 		key = "#";
		 	}
		 }
		 return key;
     }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitControl must run right after setContentView because every later line uses the views
		// it looks up; the contacts themselves are loaded in onResume, not here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		InitControl();
		back_ll.setOnClickListener(this);
		Resources resource = getBaseContext().getResources();
		// The starting highlight on # matches the list opening at its top, where the # entries
		// sit.
		mbutton_.setTextColor(resource.getColorStateList(R.color.title_red));
		mOnTouchCharlistener = new OnTouchListenerChar();
		mOnTouchListlistener = new OnTouchListenerList();
		mListView.setOnTouchListener(mOnTouchListlistener);
		// One shared listener serves all 27 index buttons and tells them apart by view id.
		mbutton_.setOnTouchListener(mOnTouchCharlistener);
		mbutton_A.setOnTouchListener(mOnTouchCharlistener);
		mbutton_B.setOnTouchListener(mOnTouchCharlistener);
		mbutton_C.setOnTouchListener(mOnTouchCharlistener);
		mbutton_D.setOnTouchListener(mOnTouchCharlistener);
		mbutton_E.setOnTouchListener(mOnTouchCharlistener);
		mbutton_F.setOnTouchListener(mOnTouchCharlistener);
		mbutton_G.setOnTouchListener(mOnTouchCharlistener);
		mbutton_H.setOnTouchListener(mOnTouchCharlistener);
		mbutton_I.setOnTouchListener(mOnTouchCharlistener);
		mbutton_J.setOnTouchListener(mOnTouchCharlistener);
		mbutton_K.setOnTouchListener(mOnTouchCharlistener);
		mbutton_L.setOnTouchListener(mOnTouchCharlistener);
		mbutton_M.setOnTouchListener(mOnTouchCharlistener);
		mbutton_N.setOnTouchListener(mOnTouchCharlistener);
		mbutton_O.setOnTouchListener(mOnTouchCharlistener);
		mbutton_P.setOnTouchListener(mOnTouchCharlistener);
		mbutton_Q.setOnTouchListener(mOnTouchCharlistener);
		mbutton_R.setOnTouchListener(mOnTouchCharlistener);
		mbutton_S.setOnTouchListener(mOnTouchCharlistener);
		mbutton_T.setOnTouchListener(mOnTouchCharlistener);
		mbutton_U.setOnTouchListener(mOnTouchCharlistener);
		mbutton_V.setOnTouchListener(mOnTouchCharlistener);
		mbutton_W.setOnTouchListener(mOnTouchCharlistener);
		mbutton_X.setOnTouchListener(mOnTouchCharlistener);
		mbutton_Y.setOnTouchListener(mOnTouchCharlistener);
		mbutton_Z.setOnTouchListener(mOnTouchCharlistener);
		mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is used directly as an index into mlist, so list positions and mlist
					// positions must stay equal. A SENDTO intent with an smsto: URI opens a
					// messaging app addressed to that number, with the invite text and download
					// link from ShareUtil as sms_body.
					Intent sendIntent=new Intent("android.intent.action.SENDTO");
					sendIntent.setData(Uri.parse("smsto:"+mlist.get(arg2).get("cphone")));
					sendIntent.putExtra("sms_body", ShareUtil.APP_INVITE+"  " +ShareUtil.APP_DOWN_URI);
					mContext.startActivity(sendIntent);
				}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Updated on every scroll, touched or not, so the fallback in GetArrayIndex always
				// reflects what is on screen.
				mListviewPosition = view.getFirstVisiblePosition();
				// The bound check covers the empty list, where the first visible position is 0
				// while mlist has no entries.
				if (mboolTouch && mListviewPosition < mlist.size()) {
					ButtonsChange(GetCharacter(mListviewPosition));
				}
			}
		});
		mEditTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text scrolls to the first entry whose name contains the text as a
				// case-sensitive substring, e.g. "an" matches a name containing "an" but not "AN";
				// with no match the list stays put. The index highlight is not changed here.
				if (s.toString().length() != 0) {
					int len = mlist.size();
					for (int i = 0; i < len; i++) {
						if ((mlist.get(i).get("cname")).contains(s.toString())) {
							mListView.setSelection(i);
							break;
						}
					}
				} else {
					// Emptied box: the same message a # press sends, so the list returns to the
					// top and # is highlighted.
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("char_type", 0);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}
	   });
	}
	
	/**
	 * Looks up the list, search box, back row and the 27 index buttons; it must run after
	 * setContentView, and the fields it sets are used without null checks afterwards.
	 */
	private void InitControl() {
		mListView = (ListView) findViewById(R.id.listView_contacts);
		mEditTextSearch = (EditText) findViewById(R.id.edittext_invite_searchname);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		mbutton_ = (Button) findViewById(R.id.button_index_special);
		mbutton_A = (Button) findViewById(R.id.button_index_A);
		mbutton_B = (Button) findViewById(R.id.button_index_B);
		mbutton_C = (Button) findViewById(R.id.button_index_C);
		mbutton_D = (Button) findViewById(R.id.button_index_D);
		mbutton_E = (Button) findViewById(R.id.button_index_E);
		mbutton_F = (Button) findViewById(R.id.button_index_F);
		mbutton_G = (Button) findViewById(R.id.button_index_G);
		mbutton_H = (Button) findViewById(R.id.button_index_H);
		mbutton_I = (Button) findViewById(R.id.button_index_I);
		mbutton_J = (Button) findViewById(R.id.button_index_J);
		mbutton_K = (Button) findViewById(R.id.button_index_K);
		mbutton_L = (Button) findViewById(R.id.button_index_L);
		mbutton_M = (Button) findViewById(R.id.button_index_M);
		mbutton_N = (Button) findViewById(R.id.button_index_N);
		mbutton_O = (Button) findViewById(R.id.button_index_O);
		mbutton_P = (Button) findViewById(R.id.button_index_P);
		mbutton_Q = (Button) findViewById(R.id.button_index_Q);
		mbutton_R = (Button) findViewById(R.id.button_index_R);
		mbutton_S = (Button) findViewById(R.id.button_index_S);
		mbutton_T = (Button) findViewById(R.id.button_index_T);
		mbutton_U = (Button) findViewById(R.id.button_index_U);
		mbutton_V = (Button) findViewById(R.id.button_index_V);
		mbutton_W = (Button) findViewById(R.id.button_index_W);
		mbutton_X = (Button) findViewById(R.id.button_index_X);
		mbutton_Y = (Button) findViewById(R.id.button_index_Y);
		mbutton_Z = (Button) findViewById(R.id.button_index_Z);
	}

	@Override
	public void onClick(View view) {
		// Only back_ll is registered with this listener, so any other id falls through to the
		// default.
		switch (view.getId()) {
			case R.id.back_ll:
				InviteActivity.this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Records that the user has touched the list and returns false so the list still scrolls and
	 * delivers item clicks.
	 */
	private class OnTouchListenerList implements OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			mboolTouch = true;
			return false;
		}
	}
	
	/**
	 * Acts on ACTION_DOWN only, so a press jumps as soon as the finger lands rather than on
	 * release. Returning true for every event consumes the whole gesture, so the button's own
	 * press and click handling does not run.
	 */
	private class OnTouchListenerChar implements OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				// Cleared before the message is posted so that the scroll caused by setSelection
				// does not override the pressed button's highlight.
				mboolTouch = false;
				switch (view.getId()) {
					case R.id.button_index_special:
						bundle.putInt("char_type", 0);  // #
						message.setData(bundle);
						mHandler.sendMessage(message);	
						break;
					case R.id.button_index_A:
						bundle.putInt("char_type", 1);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_B:
						bundle.putInt("char_type", 2);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_C:
						bundle.putInt("char_type", 3);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_D:
						bundle.putInt("char_type", 4);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_E:
						bundle.putInt("char_type", 5);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_F:
						bundle.putInt("char_type", 6);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_G:
						bundle.putInt("char_type", 7);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_H:
						bundle.putInt("char_type", 8);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_I:
						bundle.putInt("char_type", 9);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_J:
						bundle.putInt("char_type", 10);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_K:
						bundle.putInt("char_type", 11);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					// M is listed before L, which changes nothing because cases match by id, not
					// by order.
					case R.id.button_index_M:
						bundle.putInt("char_type", 13);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_L:
						bundle.putInt("char_type", 12);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_N:
						bundle.putInt("char_type", 14);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_O:
						bundle.putInt("char_type", 15);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_P:
						bundle.putInt("char_type", 16);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_Q:
						bundle.putInt("char_type", 17);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_R:
						bundle.putInt("char_type", 18);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_S:
						bundle.putInt("char_type", 19);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_T:
						bundle.putInt("char_type", 20);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_U:
						bundle.putInt("char_type", 21);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_V:
						bundle.putInt("char_type", 22);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_W:
						bundle.putInt("char_type", 23);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_X:
						bundle.putInt("char_type", 24);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_Y:
						bundle.putInt("char_type", 25);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					case R.id.button_index_Z:
						bundle.putInt("char_type", 26);
						message.setData(bundle);
						mHandler.sendMessage(message);
						break;
					default:
						break;
				}
			}
			return true;
		}
	}

	/**
	 * Highlights the button for a key from GetCharacter after resetting all of them; a key that is
	 * neither # nor A to Z leaves every button black.
	 */
	private void ButtonsChange(String str) {
		InitButtonsColor();
		Resources resource = getBaseContext().getResources();
		if (str.equals("#")) {
			mbutton_.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("A")) {
			mbutton_A.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("B")) {
			mbutton_B.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("C")) {
			mbutton_C.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("D")) {
			mbutton_D.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("E")) {
			mbutton_E.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("F")) {
			mbutton_F.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("G")) {
			mbutton_G.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("H")) {
			mbutton_H.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("I")) {
			mbutton_I.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("J")) {
			mbutton_J.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("K")) {
			mbutton_K.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("L")) {
			mbutton_L.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("M")) {
			mbutton_M.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("N")) {
			mbutton_N.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("O")) {
			mbutton_O.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("P")) {
			mbutton_P.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("Q")) {
			mbutton_Q.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("R")) {
			mbutton_R.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("S")) {
			mbutton_S.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("T")) {
			mbutton_T.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("U")) {
			mbutton_U.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("V")) {
			mbutton_V.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("W")) {
			mbutton_W.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("X")) {
			mbutton_X.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("Y")) {
			mbutton_Y.setTextColor(resource.getColorStateList(R.color.title_red));
		} else if (str.equals("Z")) {
			mbutton_Z.setTextColor(resource.getColorStateList(R.color.title_red));
		}
	}
	
	/**
	 * Called by ButtonsChange and mHandler before they redden one button, so at most one button is
	 * red at a time.
	 */
	private void InitButtonsColor() {
		Resources resource = getBaseContext().getResources();
		mbutton_.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_A.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_B.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_C.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_D.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_E.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_F.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_G.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_H.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_I.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_J.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_K.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_L.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_M.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_N.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_O.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_P.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_Q.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_R.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_S.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_T.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_U.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_V.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_W.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_X.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_Y.setTextColor(resource.getColorStateList(R.color.black));
		mbutton_Z.setTextColor(resource.getColorStateList(R.color.black));
	}
	
	/**
	 * Linear search for the first entry whose ckey equals str, e.g. with keys [#, A, A, B]
	 * GetArrayIndex("B") gives 3. When nothing matches it returns mListviewPosition, so
	 * setSelection keeps the current view instead of jumping to 0.
	 */
	private int GetArrayIndex(String str) {
		int result = 0;
		int len = mlist.size();
		boolean boolhave = false;
		for (int i = 0; i < len; i++) {
			if ((mlist.get(i).get("ckey")).equals(str)) {
				result = i;
				boolhave = true;
				break;
			}
		}
		if (!boolhave) {
			result = mListviewPosition;
		}
		return result;
	}
	
	/**
	 * Callers must pass an index below mlist.size(); the scroll listener checks this before
	 * calling.
	 */
	private String GetCharacter(int index) {
		return mlist.get(index).get("ckey");
	}
	
	/**
	 * Caches the two TextViews of a row in the row's tag so getView does not look them up again
	 * each time the row is reused.
	 */
	public final class ViewHolder
	{
		public TextView tvName;
		public TextView tvNum;
	}
	
	/**
	 * Holds no data of its own: every method reads the activity's mlist, so clearing or refilling
	 * mlist changes what it reports on the next layout pass.
	 */
	private class MyCustomAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public MyCustomAdapter() {
			// Obtained once per adapter; onResume builds a new adapter each time.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Adds to the shared mlist, which the search box, the index and item clicks also read,
		 * then tells the list to redraw.
		 */
		public void addItem(final HashMap<String, String> item) {
			mlist.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		/**
		 * 获得某一位置的数据
		 */
		@Override
		public HashMap<String, String> getItem(int position) {
			return mlist.get(position);
		}

		/**
		 * 获得唯一标识
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids do not stay tied to a contact across a
			// reload.
			return position;
		}

		// 创建View方法
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so contact_item is inflated and
			// gets a new holder; otherwise the holder stored in the recycled row's tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.textView_contact_name);
				holder.tvNum = (TextView) convertView.findViewById(R.id.textView_contact_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both fields are reset on every call because a recycled row still shows the text of
			// the entry it held before.
			holder.tvName.setText(mlist.get(position).get("cname"));
			holder.tvNum.setText(mlist.get(position).get("cphone"));
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		// mContext must be set before getPhoneContacts, which takes its content resolver from it;
		// the item click listener also starts the SMS activity through it.
		mContext = InviteActivity.this;
		mlist.clear();
		getPhoneContacts();
		// Setting a new adapter makes the list lay itself out again from the reloaded mlist.
		MyCustomAdapter mAdapter = new MyCustomAdapter();
		mListView.setAdapter(mAdapter);
		// super.onResume runs last here, after the contacts are loaded and the adapter is set.
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// mlist stays filled while paused. onResume empties it before reloading, so entries
		// are not duplicated.
		super.onPause();
	}

}
