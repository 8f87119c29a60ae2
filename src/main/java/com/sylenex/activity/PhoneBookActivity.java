/*
 * Lists the device's phone contacts with an A–Z and '#' index bar, a search box and a scrolling
 * list, and loads the contacts off the screen's own flow. onCreate binds the views, hangs shared
 * listener objects on them and then starts a ListenerTask whose listener drives readContacts.
 * readContacts fills contactList with one map per numbered contact, holding a name, a number and a
 * one-character index key. The index bar and list listeners then use findPositionByKey to map a
 * letter to a list row, and highlightLetter to recolour the bar.
 */
package com.sylenex.activity;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.core.task.ListenerTask;
import com.framework.core.task.TaskExecutor;
import com.framework.core.task.ThreadTask;
import com.sylenex.R;
import com.sylenex.util.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneBookActivity extends BaseActivity2{
	private TextView tipText;
	private ListView contactListView;
	/**
	 * 要读取的手机通讯录字段投影
	 */
	private static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
    };
	/**
	 * 搜索框
	 */
	private EditText searchEditText;
	/**
	 * 字母索引按钮
	 */
	private Button letterButtonA, letterButtonB, letterButtonC, letterButtonD, letterButtonE, letterButtonF;
	private Button letterButtonG, letterButtonH, letterButtonI, letterButtonJ, letterButtonK, letterButtonL;
	private Button letterButtonM, letterButtonN, letterButtonO, letterButtonP, letterButtonQ, letterButtonR;
	private Button letterButtonS, letterButtonT, letterButtonU, letterButtonV, letterButtonW, letterButtonX;
	private Button letterButtonY, letterButtonZ, letterButtonHash;	
	private ImageView searchIcon;
	/**
	 * 联系人数据加载完成标记
	 */
	boolean contactsLoaded = false;
	int currentIndex = 0;
	/**
	 * 存储联系人数据的List
	 */
	ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
	/**
	 * 未找到首字母时返回的位置
	 */
	private int defaultPosition = 0;

	/**
	 * Order matters: the layout must be set before bindViews looks up its views, and bindViews
	 * must run before bindListeners, which calls methods on those views and would fail on null
	 * fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phonebook);
		initTitleView(this, R.layout.titlebar_back, "邀请通讯录好友");
        addActivity(this);
		// 绑定视图
		bindViews();
		bindListeners();
		// 开始加载数据
		startLoading();
	}
	
	/**启动读取线程
	 */
	private void startLoading() {
		showLoadDialog(false);
		// 启动读取线程
		ListenerTask task = new ListenerTask();
		// The task's work is delegated to contactLoadListener, so that listener, not this method,
		// decides when readContacts runs and what happens after the list is filled.
		task.setListener(contactLoadListener);
		TaskExecutor.getInstance().execute(task);
	}
	
	/**
	 * Built while the activity object is constructed, before onCreate, so it already exists when
	 * startLoading hands it to the task.
	 */
	private ThreadTask.ITaskListener contactLoadListener = new ContactLoadListener(this);
	
	
	/**
	 * Reads every phone-number row from the contacts provider and appends it to contactList as a
	 * map with the keys cname, cphone and ckey. Rows with an empty number are dropped. Rows whose
	 * key is '#' are collected apart and added first, so the list holds all '#' contacts, then the
	 * lettered ones in provider sort-key order.
	 */
	final void readContacts() {
		ContentResolver cr = getContentResolver();
		// Sorting on the sort key keeps contacts that share a first letter next to each other,
		// which findPositionByKey relies on to land on the start of a letter group.
		String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY ;
		
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI , CONTACT_PROJECTION, null, null, sortOrder);
		
		// A null cursor leaves contactList unchanged, so the screen simply shows no contacts.
		if (cursor != null) {
			
	    	//姓名
	    	String cname = "";
	    	//手机号码
	    	String cphone = "";
			ArrayList<HashMap<String, String>> conList = new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> poundList = new ArrayList<HashMap<String, String>>();
			
			while (cursor.moveToNext()) {
				// Column indexes follow CONTACT_PROJECTION: 0 is the display name, 1 the number, 3
				// the sort key; reordering that array would shift these reads.
				cphone = cursor.getString(1);
				if (TextUtils.isEmpty(cphone)) continue;
				cname = cursor.getString(0);
				HashMap<String, String> contactHashMap = new HashMap<String, String>();
				contactHashMap.put("cname", cname);
				contactHashMap.put("cphone", cphone);
				// The key comes from the sort key, not the display name; for example, sort key
				// "abc" gives "A" and "3com" gives "#".
				contactHashMap.put("ckey", getIndexLetter(cursor.getString(3)));
				
				// Keeping '#' rows in a separate list puts them ahead of all lettered rows,
				// matching the '#' button at the top of the index.
				if (contactHashMap.get("ckey").equals("#")) {
					poundList.add(contactHashMap);
				} else {
					conList.add(contactHashMap);
				}
			}
			
			// addAll appends without clearing, so running readContacts a second time on the same
			// activity would list every contact twice.
			contactList.addAll(poundList);
			contactList.addAll(conList);

			cursor.close();
		}
		
	}
	
	/**
	 * Returns the index key for one sort key by looking only at its first character. An empty sort
	 * key makes substring throw, and a null one throws too.
	 */
	private String getIndexLetter(String orignLetter) {
		String indexLetter = "";
		//SORT_KEY_PRIMARY 取前1个字符作为最原始的首字符
		String firstLetter = orignLetter.substring(0, 1);

		//若此首字符为非ASCII码，调用拼音工具获取首字母
		if (firstLetter.getBytes().length != firstLetter.length()) {
			// A character whose default-charset encoding is longer than one byte is sent to
			// PinyinUtils, and the first character of its result, upper-cased, is used; the '#'
			// fallback below is applied only in the single-byte branch.
			indexLetter = PinyinUtils.toPinYin(firstLetter.charAt(0)).substring(0, 1).toUpperCase();
		} else {
			// Single-byte characters are upper-cased and anything outside A–Z, such as digits or
			// punctuation, becomes "#"; "m" gives "M", "+" gives "#".
			indexLetter = firstLetter.toUpperCase();
		//若此首字符不是字母,设置为默认字符"#"
		if (!indexLetter.matches("[A-Z]")) {
				indexLetter = "#";
			}
			
		}
		return indexLetter;
	}
	
	/**
	 * Must run after setContentView, since findViewById searches the layout set there.
	 */
	private void bindViews() {
		searchEditText = (EditText) findViewById(R.id.contact_search_edittext);
		letterButtonA = (Button) findViewById(R.id.letter_button_a);
		letterButtonB = (Button) findViewById(R.id.letter_button_b);
		letterButtonC = (Button) findViewById(R.id.letter_button_c);
		letterButtonD = (Button) findViewById(R.id.letter_button_d);
		letterButtonE = (Button) findViewById(R.id.letter_button_e);
		letterButtonF = (Button) findViewById(R.id.letter_button_f);
		letterButtonG = (Button) findViewById(R.id.letter_button_g);
		letterButtonH = (Button) findViewById(R.id.letter_button_h);
		letterButtonI = (Button) findViewById(R.id.letter_button_i);
		letterButtonJ = (Button) findViewById(R.id.letter_button_j);
		letterButtonK = (Button) findViewById(R.id.letter_button_k);
		letterButtonM = (Button) findViewById(R.id.letter_button_m);
		letterButtonL = (Button) findViewById(R.id.letter_button_l);
		letterButtonN = (Button) findViewById(R.id.letter_button_n);
		letterButtonO = (Button) findViewById(R.id.letter_button_o);
		letterButtonP = (Button) findViewById(R.id.letter_button_p);
		letterButtonQ = (Button) findViewById(R.id.letter_button_q);
		letterButtonR = (Button) findViewById(R.id.letter_button_r);
		letterButtonS = (Button) findViewById(R.id.letter_button_s);
		letterButtonT = (Button) findViewById(R.id.letter_button_t);
		letterButtonU = (Button) findViewById(R.id.letter_button_u);
		letterButtonV = (Button) findViewById(R.id.letter_button_v);
		letterButtonW = (Button) findViewById(R.id.letter_button_w);
		letterButtonX = (Button) findViewById(R.id.letter_button_x);
		letterButtonY = (Button) findViewById(R.id.letter_button_y);
		letterButtonZ = (Button) findViewById(R.id.letter_button_z);
		letterButtonHash = (Button) findViewById(R.id.letter_button_hash);
		tipText = (TextView) findViewById(R.id.letter_tip_text);
		contactListView = (ListView) findViewById(R.id.contact_list);
		
		searchIcon = (ImageView) findViewById(R.id.search_icon);
	}
	
	private void bindListeners() {
		// One shared instance handles all 27 index buttons and another the list touches, so both
		// listeners keep any per-gesture state across every view they are attached to.
		letterTouchListener = new LetterButtonTouchListener(this);
		listTouchListener = new ContactListTouchListener(this);
		contactListView.setOnTouchListener(listTouchListener);
		letterButtonHash.setOnTouchListener(letterTouchListener);
		letterButtonA.setOnTouchListener(letterTouchListener);
		letterButtonB.setOnTouchListener(letterTouchListener);
		letterButtonC.setOnTouchListener(letterTouchListener);
		letterButtonD.setOnTouchListener(letterTouchListener);
		letterButtonE.setOnTouchListener(letterTouchListener);
		letterButtonF.setOnTouchListener(letterTouchListener);
		letterButtonG.setOnTouchListener(letterTouchListener);
		letterButtonH.setOnTouchListener(letterTouchListener);
		letterButtonI.setOnTouchListener(letterTouchListener);
		letterButtonJ.setOnTouchListener(letterTouchListener);
		letterButtonK.setOnTouchListener(letterTouchListener);
		letterButtonL.setOnTouchListener(letterTouchListener);
		letterButtonM.setOnTouchListener(letterTouchListener);
		letterButtonN.setOnTouchListener(letterTouchListener);
		letterButtonO.setOnTouchListener(letterTouchListener);
		letterButtonP.setOnTouchListener(letterTouchListener);
		letterButtonQ.setOnTouchListener(letterTouchListener);
		letterButtonR.setOnTouchListener(letterTouchListener);
		letterButtonS.setOnTouchListener(letterTouchListener);
		letterButtonT.setOnTouchListener(letterTouchListener);
		letterButtonU.setOnTouchListener(letterTouchListener);
		letterButtonV.setOnTouchListener(letterTouchListener);
		letterButtonW.setOnTouchListener(letterTouchListener);
		letterButtonX.setOnTouchListener(letterTouchListener);
		letterButtonY.setOnTouchListener(letterTouchListener);
		letterButtonZ.setOnTouchListener(letterTouchListener);
		
		// Scrolling, search text and item taps each get their own listener built around this
		// activity, so they read its fields such as contactList directly.
		contactListView.setOnScrollListener(new ContactScrollListener(this));
		
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		contactListView.setOnItemClickListener(new ContactItemClickListener(this));
	}
	
	
	private ContactListTouchListener listTouchListener;
	private LetterButtonTouchListener letterTouchListener;
	
	/**索引条项所表示首字母对应List中的位置
	 * @param keyLetter
	 * @return
	 */
	final int findPositionByKey(String keyLetter) {
		int result = defaultPosition;
		int size = contactList.size();
		int i = 0;
		
		for (i=0; i<size; i++) {
			if (contactList.get(i).get("ckey").equals(keyLetter)) {
				return i;
			}
		}
		
		return result ;
	}
	
	/**索引条项所对应的首字母
	 * @param position
	 * @return
	 */
	private String getKeyAt(int position) {
		// The position must lie within contactList; an out-of-range index throws.
		return contactList.get(position).get("ckey");
	}
	
	/**重置所有字母索引文字颜色为默认值
	 */
	final void resetLetterColors() {
		// Restores the default colour on all 27 index buttons so that at most one stays
		// highlighted after highlightLetter.
		Resources res = getBaseContext().getResources();
		letterButtonB.setTextColor(res.getColor(R.color.letter_list));
		letterButtonA.setTextColor(res.getColor(R.color.letter_list));
		letterButtonC.setTextColor(res.getColor(R.color.letter_list));
		letterButtonD.setTextColor(res.getColor(R.color.letter_list));
		letterButtonE.setTextColor(res.getColor(R.color.letter_list));
		letterButtonF.setTextColor(res.getColor(R.color.letter_list));
		letterButtonG.setTextColor(res.getColor(R.color.letter_list));
		letterButtonH.setTextColor(res.getColor(R.color.letter_list));
		letterButtonI.setTextColor(res.getColor(R.color.letter_list));
		letterButtonJ.setTextColor(res.getColor(R.color.letter_list));
		letterButtonK.setTextColor(res.getColor(R.color.letter_list));
		letterButtonL.setTextColor(res.getColor(R.color.letter_list));
		letterButtonM.setTextColor(res.getColor(R.color.letter_list));
		letterButtonN.setTextColor(res.getColor(R.color.letter_list));
		letterButtonO.setTextColor(res.getColor(R.color.letter_list));
		letterButtonP.setTextColor(res.getColor(R.color.letter_list));
		letterButtonQ.setTextColor(res.getColor(R.color.letter_list));
		letterButtonR.setTextColor(res.getColor(R.color.letter_list));
		letterButtonS.setTextColor(res.getColor(R.color.letter_list));
		letterButtonT.setTextColor(res.getColor(R.color.letter_list));
		letterButtonU.setTextColor(res.getColor(R.color.letter_list));
		letterButtonV.setTextColor(res.getColor(R.color.letter_list));
		letterButtonW.setTextColor(res.getColor(R.color.letter_list));
		letterButtonX.setTextColor(res.getColor(R.color.letter_list));
		letterButtonY.setTextColor(res.getColor(R.color.letter_list));
		letterButtonZ.setTextColor(res.getColor(R.color.letter_list));
		letterButtonHash.setTextColor(res.getColor(R.color.letter_list));
	}
	
	/**更改索引文字颜色
	 * @param keyLetter
	 */
	final void highlightLetter(String keyLetter) {
		// Clears every highlight first, then colours only the button that matches keyLetter; a key
		// outside '#' and A–Z leaves every button in the default colour.
		resetLetterColors();
		Resources res = getResources();
		if (keyLetter.equals("#")) {
			letterButtonHash.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("A")) {
			letterButtonA.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("B")) {
			letterButtonB.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("C")) {
			letterButtonC.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("D")) {
			letterButtonD.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("E")) {
			letterButtonE.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("F")) {
			letterButtonF.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("G")) {
			letterButtonG.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("H")) {
			letterButtonH.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("I")) {
			letterButtonI.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("J")) {
			letterButtonJ.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("K")) {
			letterButtonK.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("L")) {
			letterButtonL.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("M")) {
			letterButtonM.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("N")) {
			letterButtonN.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("O")) {
			letterButtonO.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("P")) {
			letterButtonP.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("Q")) {
			letterButtonQ.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("R")) {
			letterButtonR.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("S")) {
			letterButtonS.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("T")) {
			letterButtonT.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("U")) {
			letterButtonU.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("V")) {
			letterButtonV.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("W")) {
			letterButtonW.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("X")) {
			letterButtonX.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("Y")) {
			letterButtonY.setTextColor(res.getColor(R.color.letter_selected));
		} else if (keyLetter.equals("Z")) {
			letterButtonZ.setTextColor(res.getColor(R.color.letter_selected));
		} 
	}

	/**
	 * Left empty because this screen makes no getDataFromServer calls, so there are no server
	 * responses for it to handle.
	 */
	@Override
	public void onDataAcquiredSuccess(int actionId, int resultCode,
			String errorMsg, String json) {
	}
}
