/*
 * Handles taps in the album grid. Cell 0 launches the camera. Any other cell yields a file path,
 * which is returned, sent to cropping, or toggled in a multi-selection whose list is then copied
 * back to the activity.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.base.lib.util.StorageConfig;
import com.sylenex.adapter.PhotoAdapter;

import java.io.File;

/**
 * 相册格子的点击：第一格拍照；单张模式下选中的图片需要时先裁剪，再交回；多选模式下切换选中状态。
 */
public class PhotoItemClickListener implements AdapterView.OnItemClickListener {

	private final PhoneAlbumActivity activity;

	public PhotoItemClickListener(PhoneAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast means the grid must use a PhotoAdapter.
		PhotoAdapter adapter = (PhotoAdapter) parent.getAdapter();
		if (position == 0) {
			// 拍照，结果是请求码2
			activity.currentImagePath = StorageConfig.ROOT_PATH + StorageConfig.IMAGE_PATH
					+ System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.currentImagePath)));
			activity.startActivityForResult(intent, 2);
			return;
		}
		String path = adapter.getItem(position);
		// openStyle 1 is the single pick; any other value toggles the multi-selection.
		if (activity.openStyle == 1) {
			if (activity.needCrop) {
				activity.startCrop(Uri.fromFile(new File(path)));
			} else {
				Intent data = new Intent();
				data.putExtra("path", path);
				// Result code 2 carries the chosen path under the "path" key.
				activity.setResult(2, data);
				activity.finish();
			}
		} else if (adapter.toggleSelect(position)) {
			activity.selectedPaths = adapter.getSelectedPaths();
			activity.updateTitle();
		} else {
			activity.showToast("最多只能选择" + adapter.getSelectedPaths().size() + "张图片");
		}
	}
}
