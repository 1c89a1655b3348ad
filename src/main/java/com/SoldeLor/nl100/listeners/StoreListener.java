/*
 * Single-method callback receiving an integer message code together with a cancel flag.
 */
package com.SoldeLor.nl100.listeners;

public interface StoreListener {
    void SetMessage(int message, boolean isCancel);
}
