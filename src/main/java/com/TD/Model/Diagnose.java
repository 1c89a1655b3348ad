/*
 * Runs a native diagnosis session on its own thread and offers static methods for showing
 * messages, waiting for replies and finding or copying native libraries and data files. run()
 * blocks in RunDiagnose, maps its negative results to handler messages, may restart a WiFi link
 * and clears the started flag. The message methods parse a JSON string and post it to the static
 * outboxHandler with what 255; accepted types in the waiting variant then block on the monitor of
 * the static CommData until another thread notifies it. A constructor that supplies the Handler
 * must run before these methods are used.
 */
package com.TD.Model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.bean.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.nativesupport.ControllerLoadLocalSO;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.wifi.ConnectWifi;
import com.SoldeLor.nl100.wifi.WifiSendReceive;
import com.ble.api.DataUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diagnose extends Thread {
    public static final String SOCKET_ADDRES = "com.TD.Model.Diagnose.LOCALSOCKET";
    public static boolean IS_OS_NEW     = true;
    private static final String TAG     = "Diagnose";
    /**
     * Shared by every instance and every static method; set by the constructors, so the last one
     * constructed wins.
     */
    private static Handler outboxHandler;

    /**
     * Reply channel between the waiting method and whichever thread fills and notifies it; its
     * monitor is the lock for the whole request and reply exchange.
     */
    private static CommData data = null;

    static {
        System.loadLibrary("NDasFrame");
    }
    public native int RunDiagnose();
    public native void ExitDiagnose();
    public native String ParseLogConfig(byte[] dummyarg);
    public native String ReadCFG(byte[] pathArray);
    public native void NexzTest();

    public Diagnose() {
    }

    /**
     * Sets both shared statics, so later messages go out through this handler and replies are
     * awaited on this CommData.
     */
    public Diagnose(Handler handler, CommData recvData) {
        outboxHandler = handler;
        setData(recvData);
    }

    /**
     * Sets only the handler; the shared CommData keeps whatever an earlier constructor stored.
     */
    public Diagnose(Handler handler, Runnable runnable) {
        outboxHandler = handler;
    }

    @Override
    public void interrupt() {
        LogUtil.i(TAG,"interrupt()");
        super.interrupt();
    }

    /**
     * Returns the bytes of DiagnosePath_new in the platform default charset, which is UTF-8 on
     * Android.
     */
    public static byte[] CallbackLibPath() {
        return RunEnvironmentSetting.DiagnosePath_new.getBytes();
    }

    @Override
    public void run() {
        LogUtil.i(TAG, "run()");
        // Without a vehicle name no session starts, and isStartDiagnose is left as it was because
        // these returns skip the reset at the end.
        if (RunEnvironmentSetting.diagnoseVehicleName == null) {
            LogUtil.d("Diagnose报空--->>>run方法");
            return;
        }
        if (RunEnvironmentSetting.diagnoseVehicleName.length() <= 0) {
            LogUtil.dt(TAG, "The downCarName is null");
            return;
        }

        // Blocks for the whole native session; -1 posts message 20000, -2 posts 10000, and any
        // other result posts nothing.
        int diagnose = RunDiagnose();
        switch (diagnose) {
            case -1:
                outboxHandler.sendEmptyMessage(20000);
                break;
            case -2:
                outboxHandler.sendEmptyMessage(10000);
                break;
            default:
                break;
        }

        // reconnect over WiFi if the link is WiFi and no connection is active
        if(Config.LINK_TYPE == 1) {
            if(WifiSendReceive.getInstance() == null){
                ConnectWifi connectWifi = new ConnectWifi(FlApplication.sInstance, ConnectServer.VCINAME);
                connectWifi.start();
            }
        }
        // Cleared only after a session has actually run, so the flag stays set for the full length
        // of RunDiagnose.
        RunEnvironmentSetting.isStartDiagnose = false;
        super.run();
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * Shows a message without waiting: the JSON's Key_function decides whether it is posted as
     * what 255 with the parsed object. Types outside checkDiagMsgType are dropped but still report
     * true; false comes only when outboxHandler is null.
     */
    public static boolean guiCallbackImmediate(byte[] bData2) {
        LogUtil.i(TAG, "guiCallbackImmediate()");
        JSONObject jsonObject = null;
        int iKeyFunction = 0;
        String buff = "";
        try {
            buff = LangUtils.getlangUI(new String(bData2));
            jsonObject = new JSONObject(buff);
            iKeyFunction = jsonObject.getInt("Key_function");
            LogUtil.it("tag_debug",jsonObject.toString());
        }catch(JSONException e) {
            e.printStackTrace();
        }
        // If parsing fails iKeyFunction stays 0, which is an accepted type, so a message is still
        // posted, carrying a null object.
        if(!checkDiagMsgType(iKeyFunction)){
            return true;
        }
        try {
            Message msg = outboxHandler.obtainMessage();
            msg.what = 255;
            msg.obj = jsonObject;
            msg.sendToTarget();
        } catch (NullPointerException e) {
            LogUtil.d( "NullPointerException");
            return false;
        }
        LogUtil.i(TAG, "return from guiCallbackImmediate()");

        return true;
    }

    /**
     * Posts a message and, for accepted types, blocks until another thread notifies the shared
     * CommData, then returns the reply bytes it holds. For example Key_function 0x83 (131) is
     * accepted, so it waits; an unlisted value such as 5 returns at once.
     */
    public static byte[] guiCallbackWaitForResponse(byte[] data2) {
        byte rcvBufPos_sId = 2;
        int rcvBufPos_offset_data = 3;
        int bModify = 0;
        int sendCmd = 0;
        JSONObject obj = null;
        String buff = "";
        try {
            buff = LangUtils.getlangUI(new String(data2));
            obj = new JSONObject(buff);
            sendCmd = obj.getInt("Key_function");
            LogUtil.dt("dong","guiCallbackWaitForResponse: "+obj.toString());

            // For type 20 carrying key_keydisplayflag, 0x20 sets isBatteryPack and any other value
            // clears it; without the key the flag is unchanged.
            if((sendCmd == 20)&&
                    (obj.has("key_keydisplayflag")) ){
                if(obj.getInt("key_keydisplayflag") == 0x20) {
                    FlApplication.isBatteryPack = true;
                }else {
                    FlApplication.isBatteryPack = false;
                }
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }

        // The lock is held from the post until wait() releases it, so a reply sent at once (a
        // status box, a box without buttons) cannot come before this thread waits for it.
        synchronized (getData()) {
            try {
                Message msg = outboxHandler.obtainMessage();
                msg.what = 255;
                msg.obj = obj;
                msg.sendToTarget();//display message
            } catch (NullPointerException e) {
                LogUtil.dt(TAG, "NullPointerException");
            }

            // types outside the known list do not wait for a response
            if (!checkDiagMsgType(sendCmd)) {
                // Eight-byte reply built locally with the command type at index 2, so the caller
                // gets an answer without blocking.
                data2 = new byte[]{0x00, 0x08, (byte) sendCmd, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                return data2;
            } else {
                // Called while this thread already holds the lock; wait() inside releases it fully
                // so the replying thread can enter.
                data2 = recvData();
            }
        }

        // Checked after the lock is released. A reply longer than three bytes with byte 2 equal to
        // 0 and byte 3 equal to 1, for a request whose key_diagnoseToEcu array has at least nine
        // entries with entries 7 and 8 equal to 2 and 8, 3 or 4, posts message 555. So 2 and 3 at
        // positions 7 and 8 trigger it, while 2 and 5 do not.
        if (sendCmd == (0x83)) {
            if (((data2.length > 3) && (data2[rcvBufPos_sId] == 0) && (data2[rcvBufPos_offset_data] == (byte) 0x01))) {
                try {
                    JSONArray jsonArray = obj.getJSONArray("key_diagnoseToEcu");
                    if (jsonArray.length() > 8) {
                        int sid = jsonArray.getInt(7);
                        int subid = jsonArray.getInt(8);
                        if ((sid == 0x02 && subid == 0x08) || (sid == 0x02 && subid == 0x03) || (sid == 0x02 && subid == 0x04)) {
                            bModify = 1;
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            if (bModify != 0) {
                LogUtil.dt("dong", "#####异常1######");
                try {
                    Message msg = outboxHandler.obtainMessage();
                    msg.what = 555;
                    msg.sendToTarget();//display message
                } catch (NullPointerException e) {
                }
            }
        }
        LogUtil.dt( "dong", "guiCallbackWaitForResponse return: " + DataUtil.byteArrayToHex(data2));
        return data2;
    }

    /**
     * Copies one native library into the app's library folder and returns the result of
     * copySo2Libs as bytes, or null if any step throws, in which case Dia_Type is reset to 0.
     */
    public static byte[] guiCallBackCopyLibs(String soNameTemp) {
        String strLibs = new String();
        String strSoPath = "";
        String strSoNameTemp = soNameTemp;
        String strPath = AppFilePath.getPath(5)
                + File.separator + RunEnvironmentSetting.diagnoseVehicleName + File.separator;
        strSoPath = strPath + strSoNameTemp;

        File file = new File(strSoPath);
        // A missing per-vehicle file falls back to the common libNDas.so; Dia_Type 5 then
        // overrides both choices with libNDas.so under path 3.
        if(!file.exists()) {
            strSoPath = AppFilePath.getPath(6)
                    + File.separator + "libNDas.so";
            LogUtil.dt("dong",("没有独立SO库,拷贝统一的so库 " + strSoPath));
        }else{
            LogUtil.dt("dong",("需要拷贝的so库 " + strSoPath));
        }
        if(FlApplication.Dia_Type == 5){
            strSoPath = AppFilePath.getPath(3)
                    + File.separator + "libNDas.so";
        }

        String strSoNewName = new String();
        try {
            // The copy keeps only the file name after the last slash. For soNameTemp abc/libX.so
            // found under the vehicle folder, the new name is libX.so and DiagnosePath becomes the
            // folder ending in abc/, trailing slash included.
            int pos = strSoPath.lastIndexOf("/");
            if (pos != -1) {
                strSoNewName = strSoPath.substring(pos + 1);
            }
            if (strSoNameTemp.contains("/")) {//若为带路径,存到动态链接库读取路径下;
                RunEnvironmentSetting.DiagnosePath = strSoPath.substring(0, pos + 1);
                LogUtil.dt("dong", "diagnosePath " + RunEnvironmentSetting.DiagnosePath);
            }
            ControllerLoadLocalSO controllerLoadLocalSO = new ControllerLoadLocalSO();
            strLibs = controllerLoadLocalSO.copySo2Libs(strSoPath, strSoNewName, FlApplication.sInstance);
            LogUtil.dt( "dong","guiCallBackLibs: " + strLibs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d( "copylibs failed");
            FlApplication.Dia_Type = 0;
            return null;
        }
        return strLibs.getBytes();
    }

    /**
     * Same lookup as guiCallBackCopyLibs, but the fallback and Dia_Type 5 paths keep the requested
     * file name and the caller chooses the name of the copy. A null copy result becomes an empty
     * string; if the copy throws, Dia_Type is reset to 0 and the bytes of strLibs are returned
     * instead of null.
     */
    public static byte[] guiCallBackCopyLibsToName(String soNameTemp,String soNewName) {
        String strSoNameTemp = soNameTemp;
        String strSoNewName = soNewName;
        String strLibs = new String();
        String strPath = AppFilePath.getPath(5)
                + File.separator + RunEnvironmentSetting.diagnoseVehicleName + File.separator;
        String strSoPath = strPath + strSoNameTemp;
        File file = new File(strSoPath );
        if(!file.exists()) {
            strSoPath = AppFilePath.getPath(6)
                    + File.separator + strSoNameTemp;
            LogUtil.dt("dong",("没有独立SO库,拷贝统一的so库 " + strSoPath +"  soNewName: "+strSoNewName));
        }else{
            LogUtil.dt("dong",("需要拷贝的so库 " + strSoPath +"  soNewName: "+strSoNewName));
        }
        if(FlApplication.Dia_Type == 5){
            strSoPath = AppFilePath.getPath(3)
                    + File.separator + strSoNameTemp;
        }

        try {
            ControllerLoadLocalSO controllerLoadLocalSO = new ControllerLoadLocalSO();
            strLibs = controllerLoadLocalSO.copySo2Libs(strSoPath, strSoNewName, FlApplication.sInstance);
            if(strLibs==null){
                strLibs = "";
            }
            LogUtil.it("dong","guiCallBackLibs: " + strLibs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d( "copylibs failed");
            FlApplication.Dia_Type = 0;
            return strLibs.getBytes();
        }
        return strLibs.getBytes();
    }

    /**
     * Deletes a copied library by the file name after the last slash of its per-vehicle path, so
     * only the name part of soNameTemp matters; errors are printed and give an empty result.
     */
    public static byte[] guiCallBackDeLibs(String soNameTemp) {
        String strLibs = new String();
        String strSoNameTemp = soNameTemp;
        String strPath = AppFilePath.getPath(5)
                + File.separator + RunEnvironmentSetting.diagnoseVehicleName + File.separator;
        String strSoPath = strPath + strSoNameTemp;
        try {
            String strSoNewName = new String();
            int pos = strSoPath.lastIndexOf("/");
            if (pos != -1){
                strSoNewName = strSoPath.substring(pos + 1);
            }
            ControllerLoadLocalSO controllerLoadLocalSO = new ControllerLoadLocalSO();
            strLibs = controllerLoadLocalSO.deleteLibsSo(strSoNewName,FlApplication.sInstance);
            LogUtil.dt("dong","guiCallBackDeLibs: " + strLibs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strLibs.getBytes();
    }

    /**
     * Builds <path 5>/<vehicle>/Data_<path 0>.bin from the two AppFilePath entries, without
     * checking that the file exists.
     */
    public static byte[] guiCallBackGetDBDataPath() {
        String strDBPath = new String();
        String strPath = AppFilePath.getPath(5)
                + File.separator + RunEnvironmentSetting.diagnoseVehicleName + File.separator;
        strDBPath = strPath + "Data_" + AppFilePath.getPath(0) + ".bin";
        LogUtil.dt("dong"," ####Diagnose##### strDBPath"+strDBPath);
        return strDBPath.getBytes();
    }

    public static byte[] guiCallBackGetFilesDir() {
        String strFilesPath = new String();
        strFilesPath = FlApplication.sInstance.getFilesDir().getAbsolutePath();
        return strFilesPath.getBytes();
    }



    //获取so库的存放位置 返回的位置为文件夹路径
    public static byte[] guiCallBackGetjniLibsDir() {
        String strLibsPath = new String();
        // getDir creates the app-private jniLibs directory if it does not exist yet, so the
        // returned path is usable at once.
        File filesDir = FlApplication.sInstance.getDir("jniLibs", Context.MODE_PRIVATE);
        strLibsPath = filesDir.getAbsolutePath();
        LogUtil.dt("dong"," ####Diagnose##### strLibsPath"+strLibsPath);
        return strLibsPath.getBytes();
    }

    /**
     * Marks the CommData as waiting and blocks on its monitor. On interrupt the stack is printed,
     * one other waiter is notified, and whatever data the CommData holds is returned anyway.
     */
    private static byte[] recvData() {
        synchronized (getData()) {
            try {
                getData().bWait = true;
                getData().wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                getData().notify();
            }
        }
        return getData().getData();
    }

    public static CommData getData() {
        return data;
    }

    public static void setData(CommData data) {
        Diagnose.data = data;
    }

    /**
     * Lists the Key_function values that are posted and, in the waiting path, block for a reply;
     * any other value is not posted by guiCallbackImmediate and gets the locally built reply in
     * guiCallbackWaitForResponse.
     */
    private static boolean checkDiagMsgType(int type) {
        if ((type == 0) ||
                (type == 10) ||
                (type == 20) ||
                (type == 30) ||
                (type == 40) ||
                (type == 50) ||
                (type == 60) ||
                (type == 62) ||
                (type == 70) ||
                (type == 80) ||
                (type == 90) ||
                (type == 100) ||
                (type == 110) ||
                (type == 130) ||
                (type == 253) ||
                (type == 254) ||
                (type == 255) ||
                (type == 140) ||
                (type == 131) ||
                (type == 132) ||
                (type == 150) ||
                (type == 200) ||
                (type == 252) ||
                (type == 111) ||
                (type == 230)) {
            return true;
        }
        return false;
    }




}
