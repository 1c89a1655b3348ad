/*
 * Request callback: response text on success, or an error message.
 */
package com.SoldeLor.nl100.net;

/**
 * 请求回调类
 */
public interface HttpCallBack {
    void onSuccess(String data);

    void onFailure(String errorMsg);
}
