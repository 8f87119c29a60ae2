/*
 * Runs when the address book loading task finishes, whatever its state. It reads the contacts into
 * contactList, marks them loaded, closes the loading dialog and binds the list. The contactsLoaded
 * flag gates ContactScrollListener and LetterButtonTouchListener, so both stay inert until this
 * has run.
 */
package com.sylenex.activity;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.framework.core.task.ITask;
import com.framework.core.task.ThreadTask;
import com.sylenex.R;

/**
 * 通讯录读取任务的监听：任务完成时读出联系人，显示在列表里并标出第一个联系人的首字母
 */
public class ContactLoadListener implements ThreadTask.ITaskListener {

	private final PhoneBookActivity activity;

	public ContactLoadListener(PhoneBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskRuning(int progress) {
	}

	@Override
	public void onTaskFinished(ThreadTask.State state, ITask task) {
		activity.readContacts();
		activity.contactsLoaded = true;
		activity.dismissLoadDialog();
		ListView listView = (ListView) activity.findViewById(R.id.contact_list);
		// Each row shows the "cname" and "cphone" entries of its contact map.
		listView.setAdapter(new SimpleAdapter(activity, activity.contactList, R.layout.contact_item,
				new String[] { "cname", "cphone" },
				new int[] { R.id.textView_contact_name, R.id.textView_contact_num }));
		if (activity.contactList.isEmpty()) {
			activity.showToast("通讯录里没有联系人");
		} else {
			// Highlights the first contact's "ckey" letter to match the list's starting scroll
			// position.
			activity.highlightLetter(activity.contactList.get(0).get("ckey"));
		}
	}
}
