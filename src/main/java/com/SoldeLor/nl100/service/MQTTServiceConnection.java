/*
 * Links a bindService call to MQTTService: when the binder arrives it unwraps the service and
 * hands it the stored callback. Set the callback before binding completes; getMqttService returns
 * null until then.
 */
package com.SoldeLor.nl100.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MQTTServiceConnection implements ServiceConnection {
    private MQTTService mqttService;
    private IGetMessageCallBack callBack;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mqttService = ((MQTTService.CustomBinder)service).getService();
        mqttService.setIGetMessageCallBack(callBack);
    }

    public MQTTService getMqttService() {
        return mqttService;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Stored only; it reaches the service on the next onServiceConnected.
     */
    public void setIGetMessageCallBack(IGetMessageCallBack callBack){
        this.callBack = callBack;
    }
}
