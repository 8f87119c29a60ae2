/*
 * Lets the user pick local JPEG and PNG images, grouped by parent folder, in one of two modes
 * taken from the "openStyle" extra. Mode 1 crops a single chosen or camera image; mode 2 selects
 * several images up to a maximum. onCreate reads the extras, makes sure the edit and image
 * directories exist, and calls scanLocalImg, which clears the collections and starts
 * ScanImagesTask. getPhotosByDir fills allImagePaths and folderImageMap from MediaStore, and
 * updateAdapter binds them to the grid for the current mode. Results go back with result code 2,
 * as "path" in mode 1 and as the "hasSelects" list in mode 2.
 */
package com.sylenex.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.common.lib.util.Logger;
import com.base.lib.util.StorageConfig;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.PhotoAdapter;
import com.sylenex.widget.AlbumDialogListener;
import com.sylenex.widget.FolderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地图片查看
 */
public class PhoneAlbumActivity extends BaseActivity2 implements AlbumDialogListener {

	/**
	 * 如果编辑相机拍照时需要编辑的图片的路径
	 */
	private String cropOutputPath = null;

	/**
	 * 所有图片路径的集合
	 */
	List<String> allImagePaths = new ArrayList<String>();

	/** 表明当前界面Tag */
	String logTag = PhoneAlbumActivity.class.getSimpleName();
	/**
	 * 标示被启动的方式 1:相机拍照之后 2:多张图片的批量操作
	 */
	int openStyle = 1;

	private GridView gridView;
	/**
	 * Set from the screen width in onCreate and passed to every PhotoAdapter.
	 */
	private int columnWidth;
	private PhotoAdapter photoAdapter = null;

	// 以下是单张或多张
	boolean needCrop = true;

	// 以下是图片选择
	/** 选择的图片个数 */
	private int hasSelectCount;
	/** 最多可选择的图片个数 */
	private int maxSelectCount;
	/** 当前拍照的图片路径 */
	String currentImagePath;
	/** 包含的图片文件的路径 */
	ArrayList<String> selectedPaths;
	/**
	 * Keyed by the parent folder's name alone, so two directories with the same name share one
	 * list.
	 */
	HashMap<String, List<String>> folderImageMap = new HashMap<String, List<String>>();
	
	/**
	 * Makes a new output file under the edit directory, named with the current millis. It asks the
	 * system crop action for a 1:1 crop scaled to 150x150, written to that file rather than
	 * returned in the intent. The result comes back under request code 1.
	 */
	void startCrop(Uri outputUri) {
		cropOutputPath = StorageConfig.ROOT_PATH + StorageConfig.EDIT_IMAGE_PATH +System.currentTimeMillis() + ".png";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(outputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropOutputPath)));
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 1);
	}
	
	/**
	 * 提交数据给发布的信息界面
	 */
	final void returnSelectedResult() {
    	// Uses the same key and result code 2 as the camera and crop returns in mode 2.
    	Intent i = new Intent();
    	i.putStringArrayListExtra("hasSelects", selectedPaths);
		setResult(2, i);
    	finish();
	}
	
	/**
	 * 更新标题栏
	 */
	final void updateTitle() {
		// Shows the count as selected over maximum, for example "确定(3/9)" with three paths chosen
		// and a limit of 9; a null list counts as 0.
		initTitleWithRightText(this, R.mipmap.base_back_btn_bg, "选择图片", 
				"确定(" + (selectedPaths == null ? 0 : selectedPaths.size()) + "/"+maxSelectCount+")", R.color.bg_title_strong);
	}
	
	private void initGrid() {
		gridView = (GridView) findViewById(R.id.upload_photo_image_grid);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * 显示目录的对话框
	 */
	final void showFolderDialog() {
		// The dialog gets the folder map and the total image count. Its width is set to the screen
		// width after show, once its window exists.
		final FolderDialog dialog = new FolderDialog(
				PhoneAlbumActivity.this, R.style.Theme_Dialog,
				folderImageMap, allImagePaths.size(), this);
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = app.getScreenWidth(PhoneAlbumActivity.this);
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * 根据不同的模式配置adapter
	 */
	final void updateAdapter() {
		// Mode 1 gets only the paths; mode 2 also gets the current selection and the limits. Any
		// other openStyle leaves photoAdapter unchanged, which is still null on a first call.
		switch (openStyle) {
		case 1:
			photoAdapter = new PhotoAdapter(PhoneAlbumActivity.this,
					allImagePaths, columnWidth, openStyle);
			Logger.e(logTag, "onScanFinished1 = " + allImagePaths.size());
			break;
		case 2:
			photoAdapter = new PhotoAdapter(PhoneAlbumActivity.this,
					allImagePaths, selectedPaths, hasSelectCount, maxSelectCount, columnWidth, openStyle);
			Logger.e(logTag, "onScanFinished2 = " + allImagePaths.size());
			break;
		}
		gridView.setAdapter(photoAdapter);
		photoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 遍历所有的图片,按目录区分
	 */
	public void getPhotosByDir() {
        // Queries JPEG and PNG images, newest first by DATE_ADDED. It skips empty paths and
        // entries whose file no longer exists or has no parent.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (!StringUtils.isEmpty(path)) {
            	 File file = new File(path);
	            if (file.exists() && file.getParentFile() != null) {
	                String parentName = file.getParentFile().getName();
	            	allImagePaths.add(path);
	            	// The first image seen in a folder creates its list; later images are
	            	// appended, so each list keeps the newest-first order.
	            	if (!folderImageMap.containsKey(parentName)) {
	                	List<String> imagePaths = new ArrayList<String>();
	                    imagePaths.add(path);
	                	folderImageMap.put(parentName, imagePaths);
	                } else {
	                	folderImageMap.get(parentName).add(path);
	                }
	            }
            }
        }
        if (cursor != null) {
        	cursor.close();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    // Result of startCrop. A null intent is treated as cancelled and leaves this screen open.
	    case 1:
	    	if (data == null) {
	    		return;
	    	}
	    	try {
	    		switch (openStyle) {
	    		case 1:
	    			// Mode 1 returns the crop's output path inside the crop activity's own result
	    			// intent.
	    			data.putExtra("path", cropOutputPath);
			    	setResult(2, data);
	    			break;
	    		case 2:
	    			if (selectedPaths == null) {
	    				selectedPaths = new ArrayList<String>();
	    			}
	    			selectedPaths.add(cropOutputPath);
	    			Logger.e(logTag, "mEditPath = " + cropOutputPath);
	    			Intent i = new Intent();
	    	    	i.putStringArrayListExtra("hasSelects", selectedPaths);
	    			setResult(2, i);
	    			break;
	    		}
				// Both modes finish after setting the result; any exception while doing so is
				// swallowed.
				finish();
	    	} catch (Exception e) {
			}
	    	break;
	    // Camera result. A media scan broadcast is sent for the photo path before resultCode is
	    // checked.
	    case 2:
	    	try {
		    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(currentImagePath))));
	    		// Mode 1 goes on to crop only on RESULT_OK. Mode 2 adds the photo only if the file
	    		// exists and is non-empty, and finishes either way.
	    		if (openStyle == 1) {
		    		if (resultCode == RESULT_OK) {
		    			startCrop(Uri.fromFile(new File(currentImagePath)));
		    		}
		    	} else {
		    		File temp = new File(currentImagePath);
		    		if (temp.exists() && temp.isFile() && temp.length() > 0) {
		    			if (selectedPaths == null) {
		    				selectedPaths = new ArrayList<String>();
		    			}
		    			selectedPaths.add(currentImagePath);
		    			Logger.e(logTag, "mEditPath = " + currentImagePath);
		    			Intent i = new Intent();
		    	    	i.putStringArrayListExtra("hasSelects", selectedPaths);
		    			setResult(2, i);
		    		}
		    		finish();
		    	}
	    	} catch (Exception e) {
			}
	    	break;
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_pictures);
		
		initGrid();
		
		// If the cached screen width is 0, it is read from the display metrics and stored back in
		// app for later use.
		columnWidth = app.getScreenWidth(this);
		if (columnWidth == 0) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			app.setScreenWidth(dm.widthPixels);
			columnWidth = dm.widthPixels;
		}
		
		openStyle = getIntent().getIntExtra("openStyle", 1);
		
		needCrop = getIntent().getBooleanExtra("isNeedCrop", true);
		
		// Both directories are created up front so that crop output and camera files have
		// somewhere to be written.
		File dir = new File(StorageConfig.ROOT_PATH + StorageConfig.EDIT_IMAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File directory = new File(StorageConfig.ROOT_PATH + StorageConfig.IMAGE_PATH);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		switch (openStyle) {
		case 1:
			initTitleView(this, R.mipmap.base_back_btn_bg, "选择图片");
			initTitleEvents(this);
			break;
		case 2:
			// 获取传递过来的值
			selectedPaths = getIntent().getStringArrayListExtra("hasSelects");
			hasSelectCount = getIntent().getIntExtra("hasSelect", 0);
			maxSelectCount = getIntent().getIntExtra("maxSelect", 9);
			initTitleWithRightText(this, R.mipmap.base_back_btn_bg, "选择图片", 
					"确定(" + (selectedPaths == null ? 0 : selectedPaths.size()) 
					+ "/" + maxSelectCount + ")", R.color.bg_title_strong);
			initTitleEvents(this);
			// In mode 2 the right title text acts as the confirm button.
			getRightTv(this).setOnClickListener(new AlbumConfirmListener(this));
			break;
		}
		// The image loader's memory cache is cleared before the grid loads thumbnails.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		
		scanLocalImg();
	}

	@Override
	public void onDataAcquiredSuccess(int interfaceCode, int code, String msg,
			String dataString) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both collections when the activity is destroyed.
		if (folderImageMap != null) {
			folderImageMap.clear();
		}
		
		if (allImagePaths != null) {
			allImagePaths.clear();
		}
		
		folderImageMap = null;
		allImagePaths = null;
	}

	@Override
	public void onDialogItemClick(List<String> imagePaths) {
		// A folder entry shows only that folder's images; the top entry restores the full list.
		photoAdapter.setData(imagePaths);
	}

	@Override
	public void onDialogTopItemClick() {
		photoAdapter.setData(allImagePaths);
	}
	
	/** 扫描本地图片 */
	public void scanLocalImg() {
		// Both collections are cleared first so a rescan does not add duplicates; a loading dialog
		// is shown while the task runs.
		folderImageMap.clear();
		allImagePaths.clear();
		showLoadDialog(false);
		Logger.e(logTag, ">>>>>>>>>>>>>>>>>>>>>>>>>>开始扫描");
		new ScanImagesTask(this).execute(new Void[] {});
	}

	/**
	 * 图片点击监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new PhotoItemClickListener(this);
}
