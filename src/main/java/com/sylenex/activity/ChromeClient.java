/*
 * Keeps the WebView's file callback on the activity: uploadCallbackArray for the Android 5+ path,
 * uploadCallback for the older one. It then starts an image chooser with request code 1. The
 * activity's result handling must pass the chosen Uri to whichever callback is set.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web theme page asks for a file (an <input type="file">): the system picture picker opens
 * (request 1); the answer goes back to the page from onActivityResult.
 */
public class ChromeClient extends WebChromeClient {

	private final ThemeDetailWebActivity activity;

	public ChromeClient(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		activity.uploadCallbackArray = filePathCallback;
		pickImage();
		// Returning true means the callback is now owned and must be invoked later, even with
		// null, or the page cannot ask for a file again.
		return true;
	}

	/** The same for systems before Android 5 (the WebView calls it by name). */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		activity.uploadCallback = uploadMsg;
		pickImage();
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
	}
}
