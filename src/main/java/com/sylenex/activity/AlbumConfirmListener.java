/*
 * Passes the title bar's confirm tap to the album screen, which returns the picked pictures.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 多选相册标题栏的“确定”：把选中的图片交回给打开相册的界面
 */
public class AlbumConfirmListener implements View.OnClickListener {

	private final PhoneAlbumActivity activity;

	public AlbumConfirmListener(PhoneAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.returnSelectedResult();
	}
}
