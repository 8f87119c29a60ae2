/*
 * Shows a share dialog in which each row starts one share target through ShareUtil, and one row
 * only closes the dialog. The constructor inflates dialog_share, binds five rows and makes this
 * dialog their single click listener, so every tap lands in onClick. For each share row, onClick
 * checks network state first, then calls ShareUtil with its fixed app title, summary and link, and
 * then dismisses the dialog. getImageByte and getWebpageObj build the launcher-icon bitmap and a
 * Weibo multi-message from the same ShareUtil constants.
 */
package com.sylenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.util.ShareUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Utility;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private String tag = "ShareDialog";
	/**
	 * Used for resource lookups and toasts, and passed to ShareUtil on every click.
	 */
	private Context mContext = null;
	/**
	 * Holds this dialog so onClick can dismiss it; it is set in the constructor.
	 */
	private ShareDialog sd = null;
	private LinearLayout mLinearLayout = null;
	private LinearLayout mLinearLayout_wxc = null;	
	private LinearLayout mLinearLayout_wx = null;	
	private LinearLayout mLinearLayout_qq = null;	
	private LinearLayout mLinearLayout_wb = null;	
	
	public ShareDialog(Context context,int theme) {
		super(context, theme);
		mContext = context;
		sd = this;
		// The layout must be set before the findViewById calls below, or each lookup returns null
		// and setOnClickListener throws.
		this.setContentView(R.layout.dialog_share);		
		mLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout_exit);
		mLinearLayout.setOnClickListener(this);
		mLinearLayout_wxc = (LinearLayout)findViewById(R.id.ll_wxc);
		mLinearLayout_wxc.setOnClickListener(this);
		mLinearLayout_wx = (LinearLayout)findViewById(R.id.ll_wx);
		mLinearLayout_wx.setOnClickListener(this);
		mLinearLayout_qq = (LinearLayout)findViewById(R.id.ll_qq);
		mLinearLayout_qq.setOnClickListener(this);
		mLinearLayout_wb = (LinearLayout)findViewById(R.id.ll_wb);
		mLinearLayout_wb.setOnClickListener(this);
		this.getWindow().setWindowAnimations(R.style.dialogAnimat);
	}
	
	
	public Bitmap getImageByte(){
		Bitmap bitmap = null;
		// 从资源中读取应用图标，失败时返回 null
        try {  
            bitmap = BitmapFactory  
                    .decodeResource(mContext.getResources(), R.drawable.ic_launcher);  
        } catch (Exception e) {  
        }  
        return bitmap;  
	}
	
	/**
     * 构造微博分享用的多媒体消息（网页 + 图片）。
     * @return 分享消息
     */
    private WeiboMultiMessage getWebpageObj() {
        // The title is cut to at most 40 characters, while the description and default text keep
        // the full summary; a 55-character summary gives a title of characters 0 to 39 and an
        // unchanged description.
        WeiboMultiMessage mMessage = new WeiboMultiMessage();
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is made on each call, so every message built here carries a new identify
        // value.
        mediaObject.identify = Utility.generateGUID();
        if(ShareUtil.APP_SUMMARY.length() > 40){
        	mediaObject.title = ShareUtil.APP_SUMMARY.substring(0, 40);
        }else{
        	mediaObject.title = ShareUtil.APP_SUMMARY;
        }
        mediaObject.description = ShareUtil.APP_SUMMARY;
        mediaObject.actionUrl = ShareUtil.APP_SHARE_URI;
        mediaObject.defaultText = ShareUtil.APP_SUMMARY;
        // getImageByte decodes the icon once for the thumbnail and again for the image object;
        // either result may be null if decoding failed.
        mediaObject.setThumbImage(getImageByte());
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(getImageByte());
        mMessage.imageObject = imageObject;
        mMessage.mediaObject = mediaObject;
        return mMessage;
    }
    
    
	@Override
	public void onClick(View v) {
		// A new ShareUtil is built on every tap, so it keeps no state between shares.
		ShareUtil su = new ShareUtil(mContext);
		switch (v.getId()) {
		case R.id.ll_wx:
			// With no network the method returns before the closing dismiss, so the toast shows
			// and the dialog stays open.
			if(!MyApplication.GetNetState()){
				Toast.makeText(mContext, "当前网络未连接，无法分享", Toast.LENGTH_LONG).show();  
				return;
			}
			// Both shardToWeiXin rows decode the launcher icon inline; ll_wx and ll_wxc differ
			// only in the final int, 0 here and 1 below.
			su.shardToWeiXin(mContext, ShareUtil.APP_TITLE, ShareUtil.APP_SUMMARY, ShareUtil.APP_SHARE_URI, BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher), new suRun(), 0);
			break;
		case R.id.ll_wxc:
			if(!MyApplication.GetNetState()){
				Toast.makeText(mContext, "当前网络未连接，无法分享", Toast.LENGTH_LONG).show();  
				return;
			}
			su.shardToWeiXin(mContext, ShareUtil.APP_TITLE, ShareUtil.APP_SUMMARY, ShareUtil.APP_SHARE_URI, BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher), new suRun(), 1);
			break;
		case R.id.ll_qq:
			if(!MyApplication.GetNetState()){
				Toast.makeText(mContext, "当前网络未连接，无法分享", Toast.LENGTH_LONG).show();  
				return;
			}
			// shardToQQ and shardToSina pass ShareUtil.APP_ImageShow instead of a decoded bitmap.
			su.shardToQQ(mContext, ShareUtil.APP_TITLE, ShareUtil.APP_SUMMARY, ShareUtil.APP_SHARE_URI, ShareUtil.APP_ImageShow, new suRun());
			break;
		case R.id.ll_wb:
			if(!MyApplication.GetNetState()){
				Toast.makeText(mContext, "当前网络未连接，无法分享", Toast.LENGTH_LONG).show();
				return;
			}
			su.shardToSina(mContext, ShareUtil.APP_TITLE, ShareUtil.APP_SUMMARY, ShareUtil.APP_SHARE_URI, ShareUtil.APP_ImageShow, new suRun());
			break;
		case R.id.LinearLayout_exit:
			sd.dismiss();
			break;
		default:
			break;
		}
		// Every path that did not return early ends here, so a share call, the exit row and an
		// unknown id all close the dialog.
		sd.dismiss();
	}
	

	/**
	 * Callback passed to each share call; onSuccess is empty, so the dialog does nothing with the
	 * result.
	 */
	class suRun implements ShareUtil.ShareListener{
		@Override
		public void onSuccess(int type) {
		}
		
	}

}
