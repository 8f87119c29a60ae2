/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, starting at a
 * given index, with a position counter and a save button. The URL list is copied into
 * newListImage, which both the pager adapter and the save button read. The current field tracks
 * the page on screen, so a save always targets the visible image. Pages load a "!yuan" variant of
 * each URL, while saving fetches the plain URL and writes it as a PNG to external storage. A tap
 * on the pager, an image or the back area closes the screen.
 */
package com.sylenex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sylenex.util.FileUtil;
import com.sylenex.util.HackyViewPager;
import com.sylenex.util.TouchView;
import com.sylenex.util.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图显示
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class PhotoGalleryActivity extends BaseActivity {
	private DisplayImageOptions options;
	private TextView tv_nums;
	private String tag = "PhotoGalleryActivity";
	private LinearLayout back_ll;// 返回
	private ImageView download_iv;// 下载，保存图片
	// Created when the activity's fields are set up, with this activity as its context; here it
	// only writes downloaded bitmaps.
	private FileUtil fileUtil = new FileUtil(this);
	private boolean isLoaded = false;
	private String photopath = "";
	private List<String> tempListImage;
	private List<String> newListImage;
	// Index of the page on screen; it starts from the index extra (0 if absent) and onPageSelected
	// keeps it updated.
	private int current;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_pager);
		// Every page shares these options: loading, an empty URL and a failed load all show the
		// same placeholder, and RGB_565 decoding uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading2) // 默认显示的图片
				.showImageForEmptyUri(R.drawable.icon_loading2) // 图片链接为空时显示的图片
				.showImageOnFail(R.drawable.icon_loading2) // 下载出错显示的图片
				.cacheInMemory(true) // 是否缓冲到内存中
				.cacheOnDisk(true) // 是否缓冲到硬盘中
				.considerExifParams(true)// 图片的倾斜
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		// 获取图片url
		tempListImage = getIntent().getStringArrayListExtra("images");
		newListImage = new ArrayList<String>();
		current = getIntent().getIntExtra("index", 0);
		// Copies the entries one by one, so newListImage holds its own list of the URLs.
		for (String listString : tempListImage) {
			newListImage.add(listString);
		}
		final HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		// Read once for the counter text; the shown code never changes the list after this point.
		final int size = newListImage.size();
		mViewPager.setAdapter(new SamplePagerAdapter());
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		download_iv = (ImageView) findViewById(R.id.download_iv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		download_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = Util.getLoadDialog(PhotoGalleryActivity.this);
				dialog.show();
				// 下载显示图片到本地
				ImageLoader.getInstance().loadImage(newListImage.get(current), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						dialog.dismiss();
						Toast.makeText(PhotoGalleryActivity.this, R.string.save_failure, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Writes into a sylenex folder on external storage, names the file after
						// System.currentTimeMillis(), and passes the loading dialog to saveBitmap
						// along with the bitmap.
						fileUtil.saveBitmap(Environment.getExternalStorageDirectory() + "/sylenex/" + System.currentTimeMillis() + ".png",
								loadedImage, dialog);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		});

		mViewPager.setCurrentItem(current);
		// The counter is 1-based: an index extra of 2 with five images shows "3 /5".
		tv_nums.setText((current + 1) + " /" + size);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_nums.setText((position + 1) + " /" + size);
				// Keeping current in step here is what makes the save button act on the page being
				// viewed.
				current = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void save(String strurl) {
	}

	@SuppressLint("HandlerLeak")
	Handler handlerToast = new Handler() {
		public void handleMessage(Message msg) {
			// Shows msg.obj as a long toast, then writes the current time in seconds since the
			// epoch into photopath's DateTime EXIF tag; I/O errors are only printed.
			Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
			ExifInterface exif;
			try {
				exif = new ExifInterface(photopath);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				exif.setAttribute(ExifInterface.TAG_DATETIME, String.valueOf(System.currentTimeMillis() / 1000));
				exif.saveAttributes();
			} catch (IOException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows newListImage, which does not change after onCreate.
			return newListImage.size();
		}

		@SuppressLint("HandlerLeak")
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Each page is inflated fresh, and the returned view itself is the page key that
			// isViewFromObject compares.
			View view = getLayoutInflater().inflate(R.layout.photo_loading, null);
			TouchView img = (TouchView) view.findViewById(R.id.img_ico);
			img.setDrawingCacheEnabled(true);
			img.setOnPhotoTapListener(new TouchView.OnPhotoTapListener() {

				@Override
				public void onPhotoTap() {
					finish();
				}
			});
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Appends "!yuan" to the URL, so pages show that variant while the save button fetches
			// the plain URL.
			ImageLoader.getInstance().displayImage(newListImage.get(position) + "!yuan", img, options);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchView img = (TouchView) ((View) object).findViewById(R.id.img_ico);
			// Drops the page's reference to its image before the view leaves the container.
			img.setImageBitmap(null);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
