/*
 * Builds the row texts from the folder map once in the constructor and records the folder names in
 * the same order as their rows. Row 0 is the all-pictures row, so a click at position p maps to
 * folderNames at p - 1, and that folder's image list goes to the listener.
 */
package com.sylenex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sylenex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册目录对话框：第一行是全部图片，其后每行一个目录（目录名和图片张数），点一行后关闭并回调。
 */
public class FolderDialog extends Dialog implements AdapterView.OnItemClickListener {

	private final AlbumDialogListener listener;
	/**
	 * Holds the names in the map's iteration order; a HashMap promises no fixed order, but this
	 * list records it so positions and names stay matched.
	 */
	private final List<String> folderNames = new ArrayList<String>();
	private final HashMap<String, List<String>> folderImageMap;

	public FolderDialog(Context context, int theme, HashMap<String, List<String>> folderImageMap, int allCount,
			AlbumDialogListener listener) {
		super(context, theme);
		this.listener = listener;
		this.folderImageMap = folderImageMap;
		setContentView(R.layout.dialog_album_folder);

		List<String> rows = new ArrayList<String>();
		rows.add("全部图片（" + allCount + "张）");
		for (String name : folderImageMap.keySet()) {
			folderNames.add(name);
			rows.add(name + "（" + folderImageMap.get(name).size() + "张）");
		}
		ListView listView = (ListView) findViewById(R.id.album_folder_list);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_album_folder_item, R.id.album_folder_name, rows));
		listView.setOnItemClickListener(this);
		getWindow().setWindowAnimations(R.style.dialogAnimat);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (position == 0) {
			listener.onDialogTopItemClick();
		} else {
			listener.onDialogItemClick(folderImageMap.get(folderNames.get(position - 1)));
		}
	}
}
