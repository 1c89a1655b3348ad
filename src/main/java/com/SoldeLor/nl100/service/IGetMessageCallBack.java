/*
 * Callback through which MQTTService delivers connection status and received messages as text.
 */
package com.SoldeLor.nl100.service;

public interface IGetMessageCallBack {
    void setMessage(String message);
}
