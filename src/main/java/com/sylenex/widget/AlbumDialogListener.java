package com.sylenex.widget;

import java.util.List;

/**
 * 相册目录对话框的选择回调
 */
public interface AlbumDialogListener {

	/** 选中了一个目录，imagePaths是其中的图片 */
	void onDialogItemClick(List<String> imagePaths);

	/** 选中了第一行“全部图片” */
	void onDialogTopItemClick();
}
