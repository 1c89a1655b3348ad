/*
 * Download callback delivering the raw OkHttp ResponseBody, or an error message.
 */
package com.SoldeLor.nl100.net;

import okhttp3.ResponseBody;

/**
 * 请求文件下载回调
 */
public interface HttpDownLoadCallBack {
    void onReturnData(ResponseBody model);

    void onFailure(String errorMsg);
}
