/*
 * Shows full-size images from a string list passed under "list" in a swipeable pager, opening at
 * the "position" extra and labelling the page as current/total. onCreate reads the extras, empties
 * the image loader's memory cache, builds the ImagePagerAdapter and wires back, share and
 * page-change listeners that each receive this activity. The label is built from the position
 * field. Saving goes through saveCurrentImage, which checks imageIndex against the list before
 * starting SaveImageTask.
 */
package com.sylenex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.ImagePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 浏览大图片，上一页和下一页列表
 * 
 */
public class ImageListBrowseActivity extends BaseActivity2 {

    ViewPager viewPager;
    private ImageButton backButton;
    private ImageView shareButton;
    TextView pageText;


    ArrayList<String> imageList;
    /**
     * Zero-based page index from the intent, defaulting to 0; the label shows it plus one.
     */
    private int position;
    int imageIndex = 0;
    String TAG = "ImageListBrowseActivity";
    boolean showTitle =true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_list_browser);

        imageList  = (ArrayList<String>) this.getIntent().getSerializableExtra("list");
        position = this.getIntent().getIntExtra("position", 0);
        showTitle = this.getIntent().getBooleanExtra("isShowTitle", true);
        backButton = (ImageButton) findViewById(R.id.listBrowserBackBtn);
        pageText = (TextView) findViewById(R.id.listBrowserPageTxt);
        shareButton = (ImageView) findViewById(R.id.listBrowserShareBtn);
        viewPager = (ViewPager) findViewById(R.id.listBrowserViewpager);

        // Empties the loader's memory cache and requests a garbage collection before the pager
        // starts decoding these images.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();

        viewPager.setAdapter(new ImagePagerAdapter(imageList, this));
        viewPager.setCurrentItem(position);

        backButton.setOnClickListener(new BackClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        // Called after setCurrentItem so the first label matches the opening page; for example
        // position 2 in a list of 5 shows "3/5".
        updatePageText();
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    private void updatePageText(){
        pageText.setText((position + 1) + "/" + imageList.size());
    }

    final  void saveCurrentImage(){
        // Any index outside the list, negative values included, starts no task.
        if(imageIndex>=0&& imageIndex < imageList.size()) {
            new SaveImageTask(this).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng session tracking; this call and the one in onResume must stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDataAcquiredSuccess(int what, int code, String msg, String response){

    }
}
