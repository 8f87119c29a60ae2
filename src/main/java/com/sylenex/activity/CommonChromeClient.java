/*
 * Feeds the web screen's load progress to its progress bar, copies the page title into title_text,
 * and answers the page's file inputs. Both file chooser paths store their callback on the activity
 * and then start one system picker with request code 1. The activity's result handling must
 * therefore hand the picked file to whichever callback was stored.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylenex.R;

/**
 * 进度条、页面标题，以及网页里选择文件（结果是请求码1）
 */
public class CommonChromeClient extends WebChromeClient {

    private final CommonWebViewActivity activity;

    public CommonChromeClient(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        // At 100 the bar is hidden; any lower value, such as a new load after a finished one,
        // shows it again.
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        TextView titleText = (TextView) activity.findViewById(R.id.title_text);
        // A null title, or a layout without title_text, leaves the shown title unchanged.
        if (titleText != null && title != null) {
            titleText.setText(title);
        }
    }

    /** 老版本WebView的文件选择 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        activity.uploadCallback = uploadMsg;
        pickFile();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        activity.uploadCallbackArray = filePathCallback;
        pickFile();
        // Returning true tells WebView the callback will be answered later, through the
        // uploadCallbackArray stored above.
        return true;
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), 1);
    }
}
