/*
 * Builds a post for one circle from typed text plus up to nine local pictures, whose paths live in
 * the shared list MyApplication.pictures. The grid shows an add tile followed by thumbnails;
 * tapping the add tile opens ImgsActivity, and tapping a thumbnail removes that path from the
 * list. The send button checks the text, shows a loading dialog, and passes the text, circle id
 * and picture paths to SendMsgService. Broadcasts named send_image_num, send_msg_failed and
 * send_msg_success then update the dialog's counter, dismiss it, and on success close the screen.
 * onDestroy clears the shared list and unregisters the receiver that onCreate registered.
 */
package com.sylenex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.choicepicture.FileTraversal;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.service.SendMsgService;
import com.sylenex.util.Constant;
import com.sylenex.util.LocalImageLoader;
import com.common.lib.util.NetworkUtils;
import com.sylenex.util.Util;

import java.io.File;

import org.json.JSONArray;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "PublishActivity";

    private TextView mTextViewTitle = null;

    private LocalImageLoader localImageLoader;

    private Context mContext = null;

    private LinearLayout back_ll;

    private Button button;
    private ImageButton input_pic;
    private EditText input_edit;

    private FileTraversal mFileTraversal;
    private SharedPreferences mSharedPreferences;

    private JSONArray jsonArray;

    private String picJson;

    private Dialog loadingDialog;

    private View imageNumView;

    private GridView pictrue_bar_gridview;

    private String tid;

    private String mCircleId, mCircleTitle;

    private int publishMSGCount = 0;

    /**
     * Request code that onActivityResult treats as a camera result; a successful one leads into
     * the crop step.
     */
    private int SELECT_CAMER = 4097;

    /**
     * Request code that startPhotoZoom passes to the crop activity, so its result adds the camera
     * image path to the picture list.
     */
    private int SELECT_PIC = 4098;

    private int successPicCount = 0;

    private boolean hasError = false;

    private boolean mPictureadd = true;

    /**
     * Setting the adapter again rebuilds every cell, so the grid shows the current contents of
     * MyApplication.pictures when the user returns from another screen such as the picker.
     */
    public void onResume() {
        super.onResume();
        if (pictrue_bar_gridview != null) {
            pictrue_bar_gridview.setAdapter(gridViewAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mContext = this;

        /** 上下文传递过来的数据 **/
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because bundle is dereferenced without a null
        // check; "id" becomes the gid sent to the service and "title" is shown in the header.
        mCircleId = bundle.getString("id");
        mCircleTitle = bundle.getString("title");
        mTextViewTitle = (TextView)findViewById(R.id.public_title);
        mTextViewTitle.setText(mCircleTitle);

        localImageLoader = new LocalImageLoader(this);

        button = (Button) findViewById(R.id.right);
        input_pic = (ImageButton) findViewById(R.id.input_pic);
        input_edit = (EditText) findViewById(R.id.input_edit);
        back_ll = (LinearLayout)findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);
        pictrue_bar_gridview = (GridView) findViewById(R.id.pictrue_bar_gridview);
        pictrue_bar_gridview.setAdapter(gridViewAdapter);

        button.setOnClickListener(this);
        input_pic.setOnClickListener(this);

        // These three actions are the only ones the receiver below reacts to.
        IntentFilter filter_message = new IntentFilter();
        filter_message.addAction("send_msg_success");
        filter_message.addAction("send_image_num");
        filter_message.addAction("send_msg_failed");

        // The overload that takes a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out, while older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter_message, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(messageReceiver, filter_message);
        }

        pictrue_bar_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is always the add tile, and the nine-picture cap matches the grid's
                // ten cells.
                if (position == 0) {
                    if (MyApplication.pictures.size() >= 9) {
                        Toast.makeText(PublishActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // gridview的第一个条目是添加图片
                        Intent intent = new Intent(PublishActivity.this, ImgsActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("from", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
                else {

                    // Grid position k shows pictures index k-1, so with 3 pictures, tapping
                    // position 2 removes pictures.get(1), and tapping position 5 hits an empty
                    // placeholder and does nothing.
                    if (position <= MyApplication.pictures.size()) {
                        MyApplication.pictures.remove(position - 1);
                        gridViewAdapter.notifyDataSetChanged();
                    }

                }

            }
        });
    }

    /**
     * Handler 消息
     */
    Handler handler = new Handler() {
        // what 0 only closes the loading dialog; what 1 also toasts and sends send_msg_success,
        // which messageReceiver then handles by toasting again and finishing the activity.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

            }
            else if (msg.what == 1) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                Toast.makeText(getApplicationContext(), "信息发布成功", Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("send_msg_success"));// 发送成功广播

            }
            else {

            }
        }
    };

    /**
     * 发送信息的广播
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On success the dialog is closed and the screen finishes, and onDestroy then clears
            // the picture list.
            if (intent.getAction().equals("send_msg_success")) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "信息发布成功", Toast.LENGTH_SHORT).show();
                PublishActivity.this.finish();

            }
            else if (intent.getAction().equals("send_msg_failed")) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }


            }else if(intent.getAction().equals("send_image_num")){
                // The "num" extra is appended to the loading text, replacing the "0/N" counter set
                // when sending began; it only shows while imageNumView exists, meaning after a
                // send was started.
                String number = intent.getStringExtra("num");
                if (imageNumView != null) {
                    TextView textView = (TextView)imageNumView.findViewById(R.id.tipTextView);
                    textView.setText("数据加载中……" + " " + number);
                }

            }

        }

    };

    /**
     * Ten fixed cells: the add tile at 0, then slots 1..9, where each slot shows a picture while
     * its index is within the list and a placeholder otherwise.
     */
    BaseAdapter gridViewAdapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View relativeLayout = null;

            if (position == 0) {
                relativeLayout = LayoutInflater.from(PublishActivity.this).inflate(R.layout.pictrue_bar_gridview_item, null);
                // Each cell is square, one fifth of the screen width on each side.
                relativeLayout.setLayoutParams(new AbsListView.LayoutParams(Util.GetScreenWidth(mContext) / 5, Util.GetScreenWidth(mContext) / 5));
                ((ImageView)relativeLayout.findViewById(R.id.imamge_content)).setImageResource(R.drawable.add_picture);
                ((ImageView)relativeLayout.findViewById(R.id.imamge_cancel)).setVisibility(View.INVISIBLE);

            }
            else {

                relativeLayout = LayoutInflater.from(PublishActivity.this).inflate(R.layout.pictrue_bar_gridview_item, null);
                relativeLayout.setLayoutParams(new AbsListView.LayoutParams(Util.GetScreenWidth(mContext) / 5, Util.GetScreenWidth(mContext) / 5));
                final ImageView imageView = (ImageView)relativeLayout.findViewById(R.id.imamge_content);
                if (position <= MyApplication.pictures.size()) {
                    final String localImagePath = MyApplication.pictures.get(position - 1);
                    // The tag records which path this ImageView should show, so the asynchronous
                    // callback draws only if the tag still matches.
                    imageView.setTag(localImagePath);
                    Bitmap bitmap = localImageLoader.loadImage(imageView, localImagePath, new LocalImageLoader.ImageDownloadCallBack() {

                        @Override
                        public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                            if (imageView.getTag() != null && imageView.getTag().equals(localImagePath)) {
                                // The loaded bitmap is cut to a square from its top-left corner
                                // using the shorter side, so a 400x600 image becomes 400x400 taken
                                // from (0,0).
                                int weight = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                if (height > weight) {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, weight, weight);
                                } else {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
                                }
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                    // A non-null return means the bitmap is available right away and is cropped
                    // here the same way; otherwise the callback above draws it once it is loaded.
                    if (bitmap != null) {
                        int weight = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        if (height > weight) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, weight, weight);
                        } else {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }
                else {
                    // Slots past the end of the list show a placeholder image with the cancel mark
                    // hidden.
                    imageView.setImageResource(R.drawable.backimage);
                    ((ImageView)relativeLayout.findViewById(R.id.imamge_cancel)).setVisibility(View.INVISIBLE);
                }

            }

            return relativeLayout;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public int getCount() {
            // Constant 10, one add tile plus nine slots, no matter how many pictures are selected.
            return 10;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                // The soft keyboard is hidden from the window before finishing, so it does not
                // stay up over the previous screen.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.right:
                // With no network, the tap does nothing and no message is shown.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // toString never returns null, so this test only rejects empty text.
                    if (input_edit.getText().toString() != null && !"".equals(input_edit.getText().toString())) {
                        // Content measuring under 4 by Util.GetStrNum is refused before any dialog
                        // or service starts.
                        if (Util.GetStrNum(input_edit.getText().toString()) < 4) {
                            Toast.makeText(this, "内容长度至少需2个汉字或4个字符", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The dialog view is stored in a field so the receiver can later rewrite
                        // its tip text with upload progress.
                        imageNumView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
                        loadingDialog = new Dialog(this, R.style.loading_dialog);
                        TextView textView = (TextView)imageNumView.findViewById(R.id.tipTextView);
                        // The "0/N" counter appears only when pictures are selected; with text
                        // only, the layout's default tip stays.
                        if (MyApplication.pictures.size() > 0) {
                            textView.setText("数据加载中…… " + 0 + "/" + MyApplication.pictures.size());
                        }

                        loadingDialog.setContentView(imageNumView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        loadingDialog.show();

                        // The service receives from=1, the circle id as gid, the text, and the
                        // current picture path list; the result comes back only through the
                        // broadcasts above.
                        Intent intent = new Intent(this, SendMsgService.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("gid", mCircleId);
                        intent.putExtra("content", input_edit.getText().toString());
                        intent.putStringArrayListExtra("pictures", MyApplication.pictures);
                        startService(intent);

                    }
                    else {
                        Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.input_pic:

                // The same nine-picture cap as the grid's add tile, which opens the same picker.
                if (MyApplication.pictures.size() >= 9) {
                    Toast.makeText(this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(this, ImgsActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera result finishes the whole screen; on success, the camera
        // file path is saved under temp_pictrue and that file is sent to the cropper.
        if (requestCode == SELECT_CAMER) {
            if (resultCode != RESULT_OK) {
                finish();
            }
            else {
                mSharedPreferences.edit().putString("temp_pictrue", Constant.camer_imageDir).commit();
                startPhotoZoom(Uri.fromFile(new File(Constant.camer_imageDir)));
            }

        }
        else if (requestCode == SELECT_PIC) {
            // After cropping, the camera path is added only if a temp path was saved, which means
            // the camera step had succeeded.
            String sdcardImage = mSharedPreferences.getString("temp_pictrue", null);
            if (sdcardImage != null) {
                MyApplication.pictures.add(Constant.camer_imageDir);
                gridViewAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 调用系统裁剪图片
     * 
     * @param paramUri
     */
    public void startPhotoZoom(Uri paramUri) {
        // The crop intent asks for a 1:1 selection, 600x500 output and no face detection, and
        // writes the result back to the same file; return-data false means the image comes back as
        // that file, not in the result intent.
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
        startActivityForResult(localIntent, SELECT_PIC);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared list means the next publish screen starts with no pictures, and
        // unregistering matches the registration made in onCreate.
        MyApplication.pictures.clear();
        unregisterReceiver(messageReceiver);
    }

}
