/*
 * Shows a grid of local photos for one of two jobs, chosen by the "from" intent extra, which is
 * also copied to MyApplication.FormType. In modes 1 and 3 the user ticks up to nine photos for a
 * post. In mode 2 the user picks or shoots a single photo that goes straight to the system crop
 * screen. The grid's list gets two marker strings, "cameraState" at position 0 and "pathState" at
 * position 1, so clicks there open the camera or the folder dialog instead of toggling a photo.
 * The selection lives in filelist, which is seeded from MyApplication.pictures and copied back on
 * confirm or after a camera shot; a cropped path is handed back through MyApplication.EditPicture.
 * A broadcast with ACTION_NAME swaps in another folder's file list, and mHandler then rebuilds the
 * adapter.
 */
package com.sylenex.choicepicture;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.dialog.ImageListDialog;
import com.sylenex.util.Constant;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册Activity
 */
public class ImgsActivity extends Activity implements View.OnClickListener{
	/**
	 * Broadcast action carrying a new FileTraversal under the "data" extra;
	 * mImageListStateReceiver handles it.
	 */
	public static String ACTION_NAME = "change_imagelist_action";
	private String tag = "ImgsActivity";
	public Context mContext;
	private GridView imgGridView;
	private FileTraversal fileTraversal;
	private ArrayList<String> filelist;
	private ImgsAdapter imgsAdapter;
	private Button num_button;

	private Bundle bundle;
	private com.sylenex.util.Util util;

	/**
	 * Request codes for onActivityResult: a plain camera shot, a crop result, and a camera shot
	 * that must be cropped next.
	 */
	private final int SELECT_CAMER = 0x1001;
	private final int SELECT_EDIT = 0x1002;
	private final int SELECT_CAMER_EDIT = 0x1003;
	/**
	 * Picker mode from the "from" extra: 1 and 3 select several photos and post them, 2 picks one
	 * photo and crops it, and 0 closes the screen.
	 */
	private int from = 1;
	
	/**
	 * Path of the last camera output file or of the photo being cropped; onActivityResult reads it
	 * back to know which file to report.
	 */
	private String mEditPath = "";
	private LinearLayout back_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photogrally);
		this.mContext = this;
		from = getIntent().getIntExtra("from", 0);
		MyApplication.FormType = from;
		num_button = (Button) findViewById(R.id.num_button);
		imgGridView = (GridView) findViewById(R.id.gridView1);		
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		bundle = getIntent().getExtras();
		// When the extras hold no FileTraversal, the full local image list from Util is used
		// instead.
		if (bundle.getParcelable("data") == null) {
			mUtil = new Util(this);
			fileTraversal = mUtil.LocalImgFileList_All();
		} else {
			fileTraversal = bundle.getParcelable("data");
		}
		// Working copy of the selection, so ticking and unticking leaves MyApplication.pictures
		// unchanged until addPic2Post or a camera result writes it back.
		filelist = new ArrayList<String>();
		filelist.addAll(MyApplication.pictures);

		// Cleared so that an earlier crop path isn't read as this visit's result.
		MyApplication.EditPicture = "";
		mEditPath = "";

		// The button label shows count/9; for example, two photos already chosen gives " 确定(2/9)
		// ".
		switch (from) {
		case 0:
			finish();
			break;
		case 1://发布照片
			num_button.setText(" " + "确定" + "(" + filelist.size()+ "/9) " );
			break;
		case 2:
			num_button.setVisibility(View.INVISIBLE);			
			break;
		case 3:
			num_button.setText(" " + "确定" + "(" + filelist.size()+ "/9) " );
			break;
		}

		// The marker entries take grid cells 0 and 1; the click handler relies on these positions
		// for the camera and folder actions, and the adapter draws them with their own layouts.
		fileTraversal.filecontent.add(0, "cameraState");
		fileTraversal.filecontent.add(1, "pathState");
		imgsAdapter = new ImgsAdapter(ImgsActivity.this,fileTraversal.filecontent, filelist,
				onItemClickClass, from);
		// The stored count includes the two marker entries, so a folder of 40 photos gives 42.
		MyApplication.ImageNums = fileTraversal.filecontent.size();
		imgGridView.setAdapter(imgsAdapter);
		num_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (from) {
				case 0:
					ImgsActivity.this.finish();
					break;
				case 1:
					addPic2Post();
					ImgsActivity.this.finish();
					break;
				case 2:					
					break;
				case 3:
					addPic2Post();
					ImgsActivity.this.finish();
					break;
				}
			}
		});
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// Registered here and unregistered in onDestroy.
		registerReceiver(mImageListStateReceiver, myIntentFilter);

	}

	/**
	 * 添加图片到的发布贴
	 */
	private void addPic2Post() {
		// Replaces the shared selection wholesale with filelist, so paths unticked here are
		// dropped from it too.
		MyApplication.pictures.clear();
		MyApplication.pictures.addAll(filelist);
	}

	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap result) {
			imageView.setImageBitmap(result);
		}
	};

	private Util mUtil;
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {					
			// Modes other than 2 keep a multi-selection; mode 2 goes to the crop flow below.
			if (from != 2) {
				if (Position == 0) {
					// The camera is only offered while fewer than nine photos are chosen, because
					// the shot is added to the selection when it comes back.
					if (checkPicCount()) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(Constant.imageDir1);
						if (!file.exists()) 
							 file.mkdir();
						// A timestamped file under imageDir1; the camera is told to write there
						// through EXTRA_OUTPUT, and the path is kept in mEditPath so
						// onActivityResult can find the picture.
						Constant.camer_imageDir = Constant.imageDir1+"/"+System.currentTimeMillis()+".jpg";
						mEditPath = Constant.camer_imageDir;
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.camer_imageDir)));
						startActivityForResult(intent, SELECT_CAMER);
					}else {
						Toast.makeText(ImgsActivity.this, "最多选择9张照片", Toast.LENGTH_SHORT).show();
					}
				} else if (Position == 1) {
					ImageListDialog ild = new ImageListDialog(ImgsActivity.this,R.style.dialogTheme);
					ild.show();
					WindowManager.LayoutParams lp = ild.getWindow().getAttributes();
					lp.width = com.sylenex.util.Util.GetScreenWidth(ImgsActivity.this.mContext);
					ild.getWindow().setAttributes(lp);
				} else {
					String filapath = fileTraversal.filecontent.get(Position);
					//选中状态
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						filelist.remove(filapath);
						num_button.setText(" " + "确定" + "(" + filelist.size()	+ "/9) " );
					} else {
						if (checkPicCount()) {
							checkBox.setChecked(true);
							filelist.add(filapath);
							num_button.setText(" " + "确定" + "(" + filelist.size() + "/9) ");
						}else {
							Toast.makeText(ImgsActivity.this, "最多选择9张照片", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {//选择后直接进入剪切
				// Mode 2 keeps no selection list: a chosen photo goes straight to cropping, and a
				// camera shot is cropped after it returns.
				if (from == 2) {
					if (Position == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(Constant.imageDir1);
						if (!file.exists()) 
							 file.mkdir();
						Constant.camer_imageDir = Constant.imageDir1+"/"+System.currentTimeMillis()+".jpg";
						mEditPath = Constant.camer_imageDir;
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.camer_imageDir)));						
						startActivityForResult(intent, SELECT_CAMER_EDIT);
					} else if (Position == 1) {
						ImageListDialog ild = new ImageListDialog(ImgsActivity.this,R.style.dialogTheme);
						ild.show();
						WindowManager.LayoutParams lp = ild
								.getWindow().getAttributes();
						lp.width = com.sylenex.util.Util
								.GetScreenWidth(ImgsActivity.this.mContext);
						ild.getWindow().setAttributes(lp);
					} else {
						mEditPath = fileTraversal.filecontent.get(Position);
						startPhotoZoom(Uri.fromFile(new File(fileTraversal.filecontent.get(Position))));
					}
				}
			}

		}
	};

	/**
	 * Asks the system crop activity for a 1:1 aspect crop with output size 600 by 500. The result
	 * is written back over the source file because output is the same URI, and return-data is
	 * false, so no bitmap comes back in the result intent.
	 */
	public void startPhotoZoom(Uri paramUri) {
		Intent localIntent = new Intent("com.android.camera.action.CROP");
		localIntent.setDataAndType(paramUri, "image/*");
		localIntent.putExtra("crop", "true");
		localIntent.putExtra("aspectX", 1);
		localIntent.putExtra("aspectY", 1);
		localIntent.putExtra("outputX", 600);
		localIntent.putExtra("outputY", 500);		
		localIntent.putExtra("orientation", 0);
		localIntent.putExtra("output", paramUri);
		localIntent.putExtra("return-data", false);		
		localIntent.putExtra("noFaceDetection", true);
		startActivityForResult(localIntent, SELECT_EDIT);
	}
	
	/**
	 * True while fewer than nine paths are selected: 8 gives true and 9 gives false.
	 */
	private boolean checkPicCount(){
		if (filelist.size()<9) {
			return true;
		}
		return false;
	}
		
	class BottomImgIcon implements AdapterView.OnItemClickListener {
		int index = 0;

		public BottomImgIcon(int _index) {
			index = _index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	public void tobreak(View view) {
		ImgsActivity.this.finish();
	}

	public void sendfiles(View view) {

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered and resets the static
		// ImageListDialog.msindex to 0.
		filelist.clear();
		super.onDestroy();
		unregisterReceiver(mImageListStateReceiver);
		filelist.clear();
		ImageListDialog.msindex = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the screen stays open.
		if (resultCode==RESULT_OK) {
			Uri uri = null;
			switch (requestCode) {
				// The new shot is announced to the media scanner, added to the selection and
				// published to MyApplication.pictures before the screen closes.
				case SELECT_CAMER:
					uri = Uri.parse("file:///" +mEditPath);		
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					filelist.add(mEditPath);
					MyApplication.pictures.clear();
					MyApplication.pictures.addAll(filelist);
					ImgsActivity.this.finish();
					return;
				// The crop wrote over mEditPath, so that same path is reported through
				// MyApplication.EditPicture.
				case SELECT_EDIT:
					uri = Uri.parse("file:///" +mEditPath);		
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					MyApplication.EditPicture = mEditPath;						
					ImgsActivity.this.finish();
					return;
				// Camera then crop: after scanning, the new file goes to startPhotoZoom, and its
				// SELECT_EDIT result is what closes the screen.
				case SELECT_CAMER_EDIT:
					uri = Uri.parse("file:///" +mEditPath);		
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					startPhotoZoom(Uri.fromFile(new File(mEditPath)));
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		}
		
	}

    /** 收到新的图片目录后刷新列表 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The receiver sends what 0 after replacing fileTraversal; the new list needs the two
            // marker entries again and a new adapter built on it.
            case 0:
            	fileTraversal.filecontent.add(0, "cameraState");
            	fileTraversal.filecontent.add(1, "pathState");
            	ImgsAdapter imgsAdapter1 = new ImgsAdapter(getApplicationContext(),fileTraversal.filecontent, filelist, onItemClickClass, from);
            	imgGridView.setAdapter(imgsAdapter1);
            	break;
            }
            super.handleMessage(msg);
        }
    };
    
    
	 private BroadcastReceiver mImageListStateReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (action.equals(ACTION_NAME)) {
	            	Bundle bundle = intent.getExtras();
	            	// Falls back to the full local image list when the broadcast carries no
	            	// FileTraversal; the grid update is posted through mHandler.
	            	fileTraversal = bundle.getParcelable("data") != null ? (FileTraversal) bundle.getParcelable("data") : new Util(context).LocalImgFileList_All();
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
	            }
	        };
	    };

}
