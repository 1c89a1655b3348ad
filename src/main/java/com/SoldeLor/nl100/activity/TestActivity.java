/*
 * Runs a one-off check on a background thread when MainActivity reports a paired Bluetooth device.
 * The thread gets the CommData instance, turns the hex form of AT+NAME into bytes with
 * parseHexStringToBytes, and posts a message to the handler. The handler shows the message's obj
 * in the TextView.
 */
package com.SoldeLor.nl100.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.utils.CommUtils;

public class TestActivity extends Activity implements Handler.Callback {

    Handler handler;
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        tv = (TextView)findViewById(R.id.tv);
        handler = new Handler(this);
        if (MainActivity.isBluetoothPaired(this)){
            myThread.start();
        }
    }

    private Thread myThread = new Thread(){
        @Override
        public void run() {
            CommData.getInstance();

            String rv2 = "" + CommUtils.toHexString("AT+NAME") + "";
            parseHexStringToBytes(rv2);
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    };

    /**
     * Skips the first two characters, then parses each following pair of hex digits into one byte,
     * so FF4142 gives 0x41, 0x42. A trailing odd digit is dropped, and pairs above 7F wrap to
     * negative bytes. Non-hex input throws NumberFormatException.
     */
    public byte[] parseHexStringToBytes(String hex){
        String tmp = hex.substring(2).replaceAll("", "");
        byte[] bytes = new byte[tmp.length() / 2];
        String part = "";

        for(int i = 0; i < bytes.length; ++i) {
            part = "" + tmp.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(part, 16);
        }

        return bytes;
    }
    @Override
    public boolean handleMessage(Message msg) {
        String obj = (String)msg.obj;
        tv.setText(obj);
        return false;
    }
}
