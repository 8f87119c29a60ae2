/*
 * Reports a QQ share from the general web screen as a toast for success, failure or cancel; the
 * response object and the error details are not looked at.
 */
package com.sylenex.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享的结果
 */
public class TencentShareListener implements IUiListener {

    private final CommonWebViewActivity activity;

    public TencentShareListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        activity.showToast("信息分享成功");
    }

    @Override
    public void onError(UiError e) {
        activity.showToast("分享失败");
    }

    @Override
    public void onCancel() {
        activity.showToast("取消分享");
    }
}
