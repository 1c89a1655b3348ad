/*
 * Lists the vehicle serial numbers bound to the signed-in account and lets the user bind new ones
 * (typed in a dialog or scanned), unbind them with a swipe, and switch the active serial. The list
 * comes from a GET request in initData, is cached in preferences, and is parsed by updata_ui into
 * mData, which the adapter renders. While the activity is started, a connectivity receiver reloads
 * the list from the server, or from the cache when offline. Picking a serial runs switchSerial,
 * which saves that serial's settings, tears down the current Bluetooth or Wi-Fi link, restarts the
 * app at SplashActivity and kills this process. For product codes starting with "ND501CV",
 * getBaseAppList fetches software codes on a background thread into baseAppData, which
 * switchSerial later saves.
 */
package com.SoldeLor.nl100.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.SelectSerialAdapter;
import com.SoldeLor.nl100.bluetooth.BLe42.LeProxy;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.bluetooth.DeviceControlManager;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.AddDialog;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseResponse;
import com.SoldeLor.nl100.net.response.SerialResponse;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.CheckRequestLocation;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.utils.UnusualCode;
import com.SoldeLor.nl100.utils.ValidateUtil;
import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity: selecting product vehicle serial numbers
 */
public class SelectSerialActivity extends BaseActivity {
    private SwipeMenuListView mLv;
    private SelectSerialAdapter mAdapter;
    /**
     * Backing list shared by reference with the adapter; it is only changed in place (clear, add,
     * remove), so notifyDataSetChanged is enough to refresh the view.
     */
    private List<SerialResponse.DataBean> mData = new ArrayList<>();
    private AddDialog mAddDialog;
    /**
     * Registered in onStart and unregistered in onStop, so list reloads happen only while the
     * activity is started.
     */
    protected BroadcastReceiver mNetworkChangeReceiver;
    /**
     * Set to 1 when the chosen serial's second character is "W", otherwise 4; the default 4
     * matters only before any switch.
     */
    private int newLinkType = 4;
    /**
     * Filled by getBindList with the "code" value from each serial's member response, keyed by
     * serial number.
     */
    private Map<String, String> bindData = new HashMap<>();
    /**
     * Maps a serial number to its comma-terminated software code list; every successful
     * getBaseAppList response clears the map first, so it keeps only the latest response's entry.
     */
    private Map<String, String> baseAppData = new HashMap<>();
    /**
     * Request code for the scanner activity; its result is parsed in onActivityResult.
     */
    public static final int REQ_CODE = 0x404;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isMainActivity = false;
        setContentView(R.layout.activity_select_serial);
        initView();

        // The adapter receives the same mData instance, which is why later in-place edits show up
        // without a new adapter.
        mAdapter = new SelectSerialAdapter(this, mData);
        mLv.setAdapter(mAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap without the Bluetooth permission only shows the explanation dialog; the
                // user has to tap again after granting it.
                if (!PermissionUtils.hasPermission(SelectSerialActivity.this, PermissionUtils.BLUETOOTH)) {
                    getPermission();
                    return;
                }

                if (!CheckRequestLocation.mCheckRequestLocation(SelectSerialActivity.this)) return;

                // Guards against taps that arrive while the list has been cleared for a reload.
                if (mData == null || mData.size() == 0) return;
                SerialResponse.DataBean dataBean = mData.get(position);
                if (dataBean == null) return;

                // The confirmation dialog shows the serial number and cannot be dismissed by back
                // or outside taps, so the user must pick cancel or OK.
                CustomDialog dialog = new CustomDialog(SelectSerialActivity.this);
                dialog.show();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setLeftButton(R.string.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setHintText(dataBean.getSerialnumber());
                dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs before switchSerial because switchSerial ends by killing the
                        // process.
                        isStopScreenRecordingService();
                        switchSerial(dataBean);
                    }
                });
            }
        });

        // Loading indicator; it is dismissed in both initData callbacks.
        showDialog();
        mNetworkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Offline: show the last cached list JSON if any. Online: fetch a fresh list,
                // which also refreshes the cache.
                if (!ValidateUtil.isNetworkConnected(SelectSerialActivity.this)) {
                    String data = PreferencesUtil.getSerial_Config_SavePreferences(SelectSerialActivity.this);
                    if (!TextUtils.isEmpty(data)) {
                        updata_ui(data);
                    }
                } else {
                    initData();
                }
            }
        };
    }

    /**
     * Explains why Bluetooth access is needed; only the OK button goes on to request the
     * permissions.
     */
    private void getPermission() {
        CustomDialog dialog = new CustomDialog(SelectSerialActivity.this);
        dialog.show();
        dialog.setHintText(getString(R.string.check_request_location_start2));
        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.CheckBlePermission(SelectSerialActivity.this);
                dialog.cancel();
            }
        });
        dialog.setRightButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Saves the chosen serial's config, token, product, MCU id and name, tears down the current
     * link according to the old Config.LINK_TYPE, records the new link type, then restarts the
     * app. The order matters: the teardown must read LINK_TYPE before it is overwritten near the
     * end.
     */
    private void switchSerial(final SerialResponse.DataBean dataBean) {
        String serialNumber = dataBean.getSerialnumber();
        String productCode = dataBean.getProductCode();
        // Wraps the raw config text as the value of a "Config" key, so it must itself be valid
        // JSON; for example a config of [1,2] is saved as {"Config":[1,2]}.
        CommCache.saveConfig(SelectSerialActivity.this, "{\"Config\":" + dataBean.getConfig() + "}");
        CommCache.saveToken(SelectSerialActivity.this, FlApplication.sToken);
        CommCache.saveProduct(SelectSerialActivity.this, dataBean.getProductCode());
        PreferencesUtil.setMcuidPreferences(this, dataBean.getMcuid());
        Config.V_VEHICLE_NAME = serialNumber;

        // LINK_TYPE still holds the previous serial's type here, so this branch closes the
        // connection that is actually open (1 is Wi-Fi).
        if (Config.LINK_TYPE != 1) {
            //BT
            try {
                // On a device without Bluetooth this adapter is null; the resulting exception is
                // caught below, and only the enable step is skipped.
                final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On Android 12 and later without BLUETOOTH_CONNECT, this returns from
                        // switchSerial entirely, so none of the switching below takes place.
                        if (ActivityCompat.checkSelfPermission(SelectSerialActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    mBluetoothAdapter.enable();//open BT
                    // Short pause after asking the adapter to turn on, before the disconnect calls
                    // that follow.
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DeviceControlManager.instance().disconnectDevice();
            ConnectServer.DoConnectSuccess = false;
            // Disconnects the BLE link by the stored address before that address is cleared on the
            // next line.
            LeProxy.getInstance().disconnect(ConnectServer.VCIMACADDR);
            // cleared so that the previous serial's device is not reconnected after switching
            ConnectServer.VCIMACADDR = "";
            // Notifies any receiver of this action that the Bluetooth state was reset.
            sendBroadcast(new Intent("com.SoldeLor.nl100.action.bluetoothRegister"));
        } else {
            //WIFI
            disConnectWifi();
            // Wi-Fi teardown also resets the shared connection status and Bluetooth flag, so later
            // screens see an unconnected state.
            ConnectServer.DoConnectSuccess = false;
            ConnectServer.mStatus = ConnectServer.STATUS.UNCONNECTED;
            RunEnvironmentSetting.bluetoothConnection = false;
        }

        PreferencesUtil.setSerPreferences(this, serialNumber);
        ConnectServer.VCINAME = serialNumber;
        // Ensures a per-serial directory exists under the base path; mkdir creates only the last
        // level, so the parent path must already exist.
        File save = new File(AppFilePath.getPath(1) + File.separator + ConnectServer.VCINAME);
        if (!save.exists()) {
            save.mkdir();
        }
        PreferencesUtil.setProductName(SelectSerialActivity.this, dataBean.getProductName());
        // The second character selects the link type; for example "1W23456789" gives 1 and
        // "1B23456789" gives 4. A serial shorter than two characters would throw here.
        if (serialNumber.substring(1, 2).equalsIgnoreCase("W")) {
            newLinkType = 1;
        } else {
            newLinkType = 4;
        }

        // May be null if the background fetch for this serial has not finished or its entry was
        // cleared by a later response, in which case nothing is saved.
        String baseAppList = baseAppData.get(dataBean.getSerialnumber());
        if (dataBean.getProductCode().startsWith("ND501CV") && !TextUtils.isEmpty(baseAppList)) {
            CommCache.savePublicBindMember(SelectSerialActivity.this, dataBean.getSerialnumber(), baseAppList);
        }

        PreferencesUtil.setVCILinkType(SelectSerialActivity.this, newLinkType);
        Config.LINK_TYPE = newLinkType;

        // Starts a fresh task with SplashActivity and then kills this process. Every static field
        // (Config, ConnectServer) is discarded, so only what was saved to preferences and caches
        // above carries over.
        Intent intent = new Intent(SelectSerialActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        int currentPid = android.os.Process.myPid();
        android.os.Process.killProcess(currentPid);
    }

    /**
     * initial data
     */
    private void initData() {
        // The serial list request sends no parameters.
        Map<String, String> params = new HashMap<>();

        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_GET_SERIAL)
                .create();
        client.requestGet(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                LogUtil.dt("dong", "URL_GET_SERIAL : " + json);
                // The text returned by LangUtils.getlangUI, not the raw response, is what gets
                // cached and parsed, so the offline path sees the same form.
                String jsonui = LangUtils.getlangUI(json);
                dismissDialog();
                // This cache is what the receiver's offline branch reads back.
                PreferencesUtil.setSerial_Config_SavePreferences(SelectSerialActivity.this, jsonui);
                updata_ui(jsonui);
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                // The existing list stays unchanged when the request fails.
                ToastUtil.showToast(SelectSerialActivity.this, R.string.network_connection_hint);
            }
        });
    }

    /**
     * Parses a serial list response. On code 200 it replaces mData with the entries whose config
     * is non-empty, because switchSerial needs that config. Any other code goes to the warning
     * handler, and the current list is kept.
     */
    private void updata_ui(String json) {
        SerialResponse serialResponse = new Gson().fromJson(json, SerialResponse.class);
        int code = serialResponse.getCode();
        if (code == 200) {
            if (mData != null) {
                mData.clear();
            }
            List<SerialResponse.DataBean> data = serialResponse.getData();
            for (int index = 0; index < data.size(); index++) {
                SerialResponse.DataBean dataBean = data.get(index);
                String config = dataBean.getConfig();

                String productCode = dataBean.getProductCode();
                // Starts the software-list fetch for every "ND501CV" entry, including entries
                // dropped below for having no config.
                if (!TextUtils.isEmpty(productCode) && productCode.startsWith("ND501CV")) {
                    getBaseAppList(dataBean.getSerialnumber());
                }

                if (!TextUtils.isEmpty(config)) {
                    mData.add(dataBean);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            UnusualCode.WarnCode(SelectSerialActivity.this, code, serialResponse.getMessage());
        }
    }

    /**
     * initial views
     */
    private void initView() {
        // Sets up the swipe-to-delete menu, the account label and the add button.
        TextView accountTv = (TextView) findViewById(R.id.tv_account_select_serial);
        mLv = (SwipeMenuListView) findViewById(R.id.lv_select_serial);

        String delete = getResources().getString(R.string.delete);
        // Creates a single menu item per row, so the click handler below receives only index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.dy_red);
                deleteItem.setWidth((int) getApplicationContext().getResources().getDimension(R.dimen.common_measure_160dp));
                deleteItem.setTitleSize((int) getApplicationContext().getResources().getDimension(R.dimen.common_measure_16sp));
                deleteItem.setTitle(delete);
                deleteItem.setTitleColor(getApplicationContext().getResources().getColor(R.color.dy_white));
                menu.addMenuItem(deleteItem);
            }
        };
        mLv.setMenuCreator(creator);
        mLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The position is captured when the swipe is used and reused to remove the
                        // row once the server confirms the unbind.
                        SerialResponse.DataBean dataBean = mData.get(position);
                        Map<String, String> params = new HashMap<>();
                        params.put("serialNumbers", dataBean.getSerialnumber());
                        // Unbinding sends the password stored in preferences along with the serial
                        // number.
                        params.put("password", PreferencesUtil.getPassPreferences(SelectSerialActivity.this));
                        HttpClient client = new HttpClient.Builder()
                                .setUrl(SdkConstants.URL_UNBIND_SERIAL)
                                .create();
                        client.requestPost(params);
                        client.setHttpListener(new HttpCallBack() {
                            @Override
                            public void onSuccess(String json) {
                                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                                int code = baseResponse.getCode();
                                if (code == 200) {
                                    mData.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // On a non-200 code the row stays in the list and only a
                                    // localized message is shown.
                                    StringUtils.getPromptForMultiLanguage(SelectSerialActivity.this, code, baseResponse.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                ToastUtil.showToast(SelectSerialActivity.this, R.string.network_connection_hint);
                            }
                        });
                        break;
                }
                return false;
            }
        });

        accountTv.setText(PreferencesUtil.getAccountPreferences(this));

        findViewById(R.id.ll_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addSerial and onActivityResult both use mAddDialog, so this dialog must have
                // been created before either of them runs.
                mAddDialog = new AddDialog(SelectSerialActivity.this);
                mAddDialog.show();
            }
        });
    }

    /**
     * Binding serial number
     *
     * @param serialNumber serial number
     * @param password     password
     */
    public void addSerial(String serialNumber, String password) {
        // Checks both inputs locally first, so empty values never reach the server.
        if (TextUtils.isEmpty(serialNumber)) {
            ToastUtil.showToast(SelectSerialActivity.this, R.string.serial_number_is_empty);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(SelectSerialActivity.this, getString(R.string.password_is_empty));
            return;
        }

        showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("password", password);
        // The bind request is sent with status "1".
        params.put("status", "1");

        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_BIND_SERIAL)
                .create();
        client.requestPost(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                LogUtil.dt("FFF5", "result:" + json);

                // The add dialog closes on any server reply, including error codes. On a network
                // failure it stays open so the user can retry.
                mAddDialog.dismiss();
                SoftResponse softResponse = new Gson().fromJson(json, SoftResponse.class);
                if (softResponse.getCode() == 200) {
                    // A successful bind reloads the whole list rather than inserting the new
                    // serial locally.
                    initData();
                } else {
                    UnusualCode.WarnCode(SelectSerialActivity.this, softResponse.getCode(), softResponse.getMessage());
                }
                dismissDialog();
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(SelectSerialActivity.this, R.string.network_connection_hint);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on every start and removed on every stop.
        registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Exceptions from unregistering are ignored, so a stop without a matching registration
            // does not crash.
            unregisterReceiver(mNetworkChangeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE && data != null) {
            String vin = data.getStringExtra("vin");
            // Text of 10 characters or fewer is rejected, so the password part is never empty.
            if (TextUtils.isEmpty(vin) || vin.length() <= 10) {
                ToastUtil.showToast(SelectSerialActivity.this, getString(R.string.data_format));
                return;
            }
            // first 10 characters are the serial number, the rest is the password
            String serialNumber = vin.substring(0, 10);
            // For example, scanning "ABCDEFGHIJ123456" gives serial "ABCDEFGHIJ" and password
            // "123456".
            String password = vin.substring(10);
            mAddDialog.setData(serialNumber, password);
            addSerial(serialNumber, password);
        } else if (requestCode == 200) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQ_CODE);
        }
    }

    /**
     * Fetches a serial's member data on a new thread, reads the "code" field of the response's
     * "data" object, and stores it in bindData. If "data" or "code" is empty, nothing is stored.
     */
    private void getBindList(final String serialNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("serialNumber", serialNumber);

                HttpClient client = new HttpClient.Builder()
                        .setUrl(SdkConstants.PRODUCT_GET_MEMBER)
                        .create();
                client.requestGet(param);
                client.setHttpListener(new HttpCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtil.dt("dong", "get bindList json : " + json);
                        String data = JSON.parseObject(json).getString("data");
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        data = JSON.parseObject(data).getString("code");
                        if (TextUtils.isEmpty(data))                                return;
                        bindData.put(serialNumber, data);
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.dt("dong", "get bindList failed");
                    }
                });
            }
        }).start();
    }

    /**
     * 获取该产品公共车型下载JSON数据
     */
    private void getBaseAppList(final String serialNumber) {
        // Fetches the public software list for one serial on a new thread, using
        // AppFilePath.getPath(0) as the language code and softState "1". It concatenates every
        // software code of every returned item into one comma-terminated string; for example,
        // items with codes A, B and C give "A,B,C,".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String Language = AppFilePath.getPath(0);
                Map<String, String> params = new HashMap<>();
                params.put("serialNumber", serialNumber);
                params.put("softState", "1");
                params.put("languageCode", Language);

                HttpClient client = new HttpClient.Builder()
                        .setUrl(SdkConstants.URL_APP_LIST)
                        .create();
                client.requestGet(params);
                client.setHttpListener(new HttpCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        if (TextUtils.isEmpty(json)) return;
                        LogUtil.dt("dong", "获取该产品公共车型下载JSON数据： " + json);
                        SoftResponse softResponse = new Gson().fromJson(json, SoftResponse.class);
                        int code = softResponse.getCode();
                        if (code == 200) {
                            // Cleared before each put, so when several serials are fetched, the
                            // response that arrives last replaces the others.
                            baseAppData.clear();
                            String idStr = "";
                            List<SoftResponse.DataBean> dataBeans = softResponse.getData();
                            for (int index = 0; index < dataBeans.size(); index++) {
                                SoftResponse.DataBean item = dataBeans.get(index);
                                if (item.getSoftware().size() > 0) {
                                    for (SoftResponse.DataBean.SoftwareBean software : item.getSoftware()) {
                                        idStr += software.getSoftwareCode() + ",";
                                    }
                                }
                            }
                            baseAppData.put(serialNumber, idStr);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.dt("dong", "get bindList failed");
                    }
                });
            }
        }).start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1006) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On Android 12 and later, only the scan, connect and advertise permissions are
                // requested, and the method returns before the older checks below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!PermissionUtils.hasPermission(SelectSerialActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {// BLE permission
                        PermissionUtils.requestPermission(SelectSerialActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 1006);
                    } else if (!PermissionUtils.hasPermission(SelectSerialActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {// BLE permission
                        PermissionUtils.requestPermission(SelectSerialActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1006);
                    } else if (!PermissionUtils.hasPermission(SelectSerialActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE)) {// BLE permission
                        PermissionUtils.requestPermission(SelectSerialActivity.this, new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, 1006);
                    }
                    return;
                }
                // Below Android 12, Bluetooth is requested first, then coarse location, then fine
                // location.
                if (!PermissionUtils.hasPermission(SelectSerialActivity.this, Manifest.permission.BLUETOOTH)) {// BLE permission
                    PermissionUtils.requestPermission(SelectSerialActivity.this, new String[]{Manifest.permission.BLUETOOTH}, 1006);
                } else if (!PermissionUtils.hasPermission(SelectSerialActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {//BLE scan
                    PermissionUtils.requestPermission(SelectSerialActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1006);
                } else if (!PermissionUtils.hasPermission(SelectSerialActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {//BLE scan
                    PermissionUtils.requestPermission(SelectSerialActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1006);
                }
            }
        }
    }
}
