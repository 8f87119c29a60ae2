/*
 * Callback that hands a finished bitmap to the image view that asked for it.
 */
package com.sylenex.choicepicture;

import android.graphics.Bitmap;
import android.widget.ImageView;

/*
 * 图片加载后回调接口
 */
public interface ImgCallBack {
	public void resultImgCall(ImageView imageView,Bitmap result);
}
