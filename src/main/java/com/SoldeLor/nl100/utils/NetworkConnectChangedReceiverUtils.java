package com.SoldeLor.nl100.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered for CONNECTIVITY_ACTION; posts the new state as a NetworkChangeEvent.
 */
public class NetworkConnectChangedReceiverUtils extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtils.isNetWorkAvailable(context)));
    }
}
