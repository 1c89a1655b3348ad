/*
 * Uploads diagnostic log files listed in a LogConfig.xml to the feedback endpoint. upload first
 * checks a two-hour throttle, then has Diagnose parse the config into JSON. For each item it sends
 * one multipart request made of the shared fields from getMap, the item's text fields and its
 * existing files. A response with code 200 deletes the config file and that item's logs, and any
 * success callback restarts the throttle.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.SoldeLor.nl100.bean.LogBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseResponse;
import com.TD.Model.Diagnose;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LogUploadUtil {

    public static void upload(Context context){

        // Stored time is in seconds, and a positive value less than 7200 seconds old skips the
        // upload, e.g. stored 1000 and now 5000 gives 4000, so nothing is sent.
        if ((int)PreferencesUtil.getLogUploadTime(context) > 0
                && (System.currentTimeMillis()/1000 - PreferencesUtil.getLogUploadTime(context))<2*60*60){
            return;
        }

        String xml = AppFilePath.getPath(23)+File.separator+"LogConfig.xml";

        LogUtil.dt("LogUploadUtil","path:"+xml);

        File xmlFile = new File(xml);
        if (!xmlFile.exists()){
            return;
        }

        // Diagnose is given the bytes of the path string. Its JSON result is dropped when empty or
        // when it contains "null" anywhere.
        String data = new Diagnose().ParseLogConfig(xml.getBytes());
        if (!TextUtils.isEmpty(data) && !data.contains("null")) {
            LogBean logList = new Gson().fromJson(data, LogBean.class);

            List<LogBean.ItemsBean> itemsBeans = logList.getItems();

            if (itemsBeans.size() == 0)
                return;

            for (LogBean.ItemsBean item : itemsBeans) {
                List<String> paths = item.getLog_files();

                // A fresh map is built for each item, so one item's fields never carry into the
                // next request.
                Map<String, RequestBody> map = getMap(context);

                map.put("problemDescription", RequestBody.create(MediaType.parse("text/plain"), item.getLog_describe()));
                map.put("softwareVersion", RequestBody.create(MediaType.parse("text/plain"), item.getLog_version()));
                // This "clientVersion" key differs in case from "ClientVersion" in getMap, so both
                // parts are sent, each carrying the same version name.
                map.put("clientVersion", RequestBody.create(MediaType.parse("text/plain"), CommUtils.getVersionName(context)));
                map.put("brand", RequestBody.create(MediaType.parse("text/plain"), item.getLog_vehicle()));

                List<MultipartBody.Part> list = new ArrayList<>();

                for (String path : paths) {
                    File file = new File(path);
                    if (!file.exists())
                        continue;

                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    String name = file.getName();
                    // Commas in file names become hyphens, e.g. "a,b.log" is sent as "a-b.log".
                    name = name.replaceAll(",", "-");
                    MultipartBody.Part fileArray = MultipartBody.Part.createFormData("fileArray[]", name, requestBody);
                    list.add(fileArray);
                }

                // An item whose listed files are all missing sends no request.
                if (list.size() <= 0)
                    continue;

                HttpClient httpClient = new HttpClient.Builder()
                        .setUrl(SdkConstants.URL_FEEDBACK)
                        .create();

                httpClient.requestUpload(map, list);

                httpClient.setHttpListener(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The throttle time is saved on any successful callback, before the
                        // response code is checked.
                        PreferencesUtil.setLogUploadTime(context,System.currentTimeMillis()/1000);
                        BaseResponse baseResponse = new Gson().fromJson(result, BaseResponse.class);
                        // Only code 200 deletes the config and this item's listed files; with
                        // several items, the first such reply removes the config.
                        if (baseResponse.getCode() == 200) {

                            if (xmlFile != null && xmlFile.exists()){
                                xmlFile.delete();
                            }
                            if (paths != null && !paths.isEmpty()){
                                for (String pathTemp : paths) {
                                    try {
                                        File fileTemp = new File(pathTemp);
                                        if (fileTemp.exists()){
                                            fileTemp.delete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtil.dt("LogUploadUtil", "失败:" + errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Builds the fields shared by every request: the platform, path value 0 as the language, the
     * app version, the serial number, a fixed feedback way and the stored account as email.
     */
    private static Map<String,RequestBody> getMap(Context context){
        Map<String, RequestBody> map = new HashMap<>();
        map.put("operatingSystem", RequestBody.create(MediaType.parse("text/plain"), "android"));
        map.put("softwareLanguage", RequestBody.create(MediaType.parse("text/plain"), AppFilePath.getPath(0)));
        map.put("ClientVersion", RequestBody.create(MediaType.parse("text/plain"), CommUtils.getVersionName(context)));
        map.put("serialNumber", RequestBody.create(MediaType.parse("text/plain"), PreferencesUtil.getSerPreferences(context)));
        map.put("feedbackWay", RequestBody.create(MediaType.parse("text/plain"), "3"));
        map.put("email", RequestBody.create(MediaType.parse("text/plain"), PreferencesUtil.getAccountPreferences(context)));
        return map;
    }

    /**
     * True only when an active network exists and is of Wi-Fi type; no network gives false.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
