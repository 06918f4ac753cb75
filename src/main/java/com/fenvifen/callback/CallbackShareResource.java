/*
 * Reports a shared document resource being shown or closed, and each resource's waiting,
 * downloading, success with bitmap, or failure.
 */
package com.fenvifen.callback;

import android.graphics.Bitmap;

/**
 * 文档资源分享回调
 */
public interface CallbackShareResource {

    void OnShowShareResource(String resourceId);

    void OnCloseShareResource();//关闭资源

    void OnWaitDownload(String resourceId);

    void OnDownloading(String resourceId);

    void OnSuccess(String resourceId, Bitmap bitmap, boolean isFinishPage);

    void OnFail(String resourceId);
}
