/*
 * Finds the diagnostic unit by its Wi-Fi network and joins it. Networks are listed only when their
 * 10-character SSID passes the serial-number format check, or the user can type a serial by hand.
 * Scanning runs on a worker thread, and filtering and list updates are posted back through
 * mhandler. The scanResults list is shared with the adapter. Either kind of choice sets serial,
 * serialDesc and the static ConnectServer.VCINAME, then startConnect saves the link type and
 * serial and joins the network. After that, a delayed message polls every 500 ms until the
 * app-wide connection flag is set, clears the protocol state and closes the screen.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.CheckRequestLocation;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.wifi.WifiController;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * The request code that onRequestPermissionsResult checks before it scans again.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    private ImageView mIvChosen;
    private TextView mTvChosen;
    private TextView mTvName;
    private TextView mTvConnect;
    private TextView mTvState;
    private ListView mLv;
    private CustomDialog mBluetoothDialog;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private static final long SCAN_PERIOD = 30 * 1000;
    /**
     * The poll message for connection state. Message 1 means only "refresh the list".
     */
    private final int MSG_WAIT_WIFI_CONNECT=2;

    private String TAG = "ConnectActivity";

    private ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Empty means nothing is chosen yet, which initData shows as the "not selected" state.
     */
    private String serial = "";
    private String serialDesc = "";
    private TextView tv_shou_connect;
    private EditText et_serial;

    /**
     * Caches the two row text views inside each recycled list row.
     */
    static class ViewHolder {
        TextView tvAddress;
        TextView tvName;
    }


    /**
     * 跳转到此Activity
     * @param context
     * @param state
     */
    public static void actStart(Context context, int state){
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("state",state);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a failed location check the method returns before any view is set up. onResume still
        // calls showWifiList, which is why the refresh message checks the adapter for null.
        if(!CheckRequestLocation.mCheckRequestLocation(this)){
            return;
        }
        setContentView(R.layout.activity_connect);
        initView();
        initData();
        // The disconnect runs on a worker thread so onCreate does not wait on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                disConnectWifi();
            }
        }).start();

    }


    /**
     * Runs on the main thread and is the one place where the list refresh and the connection
     * polling happen.
     */
    public Handler mhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1) {
                if (mLeDeviceListAdapter != null) {
                    mLeDeviceListAdapter.notifyDataSetChanged();
                }
            } else if(msg.what==MSG_WAIT_WIFI_CONNECT){    //轮询连接状态，连接成功后关闭页面
                // startConnect always sets LINK_TYPE to 1, so in practice the poll waits on
                // RunEnvironmentSetting.bluetoothConnection.
                if(Config.LINK_TYPE== 1 &&RunEnvironmentSetting.bluetoothConnection){

                    // Resets the protocol-detection state and clears the cached binResult, so the
                    // next session starts detection from scratch.
                    FlApplication.isProtocolChecked=false;
                    BasicDiagnosticUnitObd.PROTOCOL_TYPE=0;
                    if (null!=FlApplication.binResult&&!FlApplication.binResult.isEmpty()){
                        FlApplication.binResult.clear();
                    }
                    dismissDialog();
                    finish();
                    return true;
                }else{
                    // Not connected yet, so the poll reschedules itself every 500 ms. It has no
                    // limit and stops only on success or in onDestroy.
                    mhandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONNECT, 500);
                }
            }
            return false;
        }
    });

    /**
     * Fills the header from serial and the connection flag in three states: connected, connecting,
     * or nothing chosen. The connect button is hidden in all three.
     */
    private void initData() {
        if (!TextUtils.isEmpty(serial)) {
            if (RunEnvironmentSetting.bluetoothConnection) {
                mTvConnect.setVisibility(View.GONE);
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                mTvChosen.setText(serialDesc);
                mTvName.setText(serial);
                mTvState.setText("已连接");
                mIvChosen.setImageResource(R.drawable.vci_bt_connected);

            } else {

                mTvConnect.setVisibility(View.GONE);
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setTextColor(ContextCompat.getColor(this, R.color.gray_333));
                mTvChosen.setText(serialDesc);
                mTvName.setText(serial);
                mTvState.setText(R.string.connecting);
                mIvChosen.setImageResource(R.drawable.vci_bt_connecting);
            }
        } else {
            mTvConnect.setVisibility(View.GONE);
            mTvState.setVisibility(View.VISIBLE);
            mTvState.setText("未选择");
            mIvChosen.setImageResource(R.drawable.vci_bt_no_connected);
        }
    }


    private void initView() {

        mIvChosen = (ImageView) findViewById(R.id.iv_choosed_devicescan_activity);
        mTvChosen = (TextView) findViewById(R.id.tv_choosed_device_devicescan_activity);
        mTvName = (TextView) findViewById(R.id.tv_choosed_name_devicescan_activity);
        mTvConnect = (TextView) findViewById(R.id.tv_connect_devicescan_activity);
        mTvState = (TextView) findViewById(R.id.tv_choosed_state_devicescan_activity);
        // The manual-entry area is always shown.
        findViewById(R.id.lay_shoudong).setVisibility(View.VISIBLE );
        et_serial = (EditText) findViewById(R.id.et_serial);
        tv_shou_connect = (TextView)findViewById(R.id.tv_shou_connect);
        tv_shou_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local hides the field; the empty check uses the raw text, while the format
                // check and the stored value use the trimmed text, e.g. " ab12 " is kept as "ab12".
                String serial=et_serial.getEditableText().toString();
                if (StringUtils.isEmpty(serial)){
                    ToastUtil.showToast(WifiConnectActivity.this,"VCI序列号不能位空");
                    return;
                }
                if (!StringUtils.serialNumberFormatCheck(serial.trim())){
                    ToastUtil.showToast(WifiConnectActivity.this,"序列号格式不正确");
                    return;
                }
                // The busy dialog stays up until the poll in mhandler succeeds and calls
                // dismissDialog.
                showDialog();
                WifiConnectActivity.this.serial = serial.trim();
                // A typed serial has no BSSID, so the description gets a fixed placeholder.
                serialDesc = "未知";
                ConnectServer.VCINAME = WifiConnectActivity.this.serial;
               initData();
               startConnect(WifiConnectActivity.this.serial);
            }
        });


        findViewById(R.id.tv_shuaxin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshing disconnects, empties the shared list and scans again after 1.5 s. The
                // delayed runnable sits on mhandler, so onDestroy cancels it too.
                disConnectWifi();
                scanResults.clear();
                mLeDeviceListAdapter.notifyDataSetChanged();
                showDialog();
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showWifiList();
                    }
                },1500);

            }
        });

        mLv = (ListView) findViewById(R.id.lv_devicescan);
        mLeDeviceListAdapter = new LeDeviceListAdapter(scanResults);
        mLv.setAdapter(mLeDeviceListAdapter);

        mLv.setOnItemClickListener(this);
        mTvConnect.setOnClickListener(this);


    }




    @Override
    protected void onResume() {
        super.onResume();
        stopService(new Intent(this, ConnectServer.class));
        // The ConnectServer service is stopped each time the screen comes to the front, before a
        // new scan.
        isMainActivity = true;
        showWifiList();


    }


    /**
     * wifi专用 只显示SSID长度为10且符合序列号格式的WiFi。
     */
    public void showWifiList() {
        // The WifiManager calls run off the main thread. scanResults itself is changed only inside
        // the posted runnable, because the adapter reads that same list on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mhandler.sendEmptyMessage(1);
                WifiManager wifiManager = (WifiManager) FlApplication.sInstance.getSystemService(WIFI_SERVICE);

                // Five scan requests are sent back to back. getScanResults then returns whatever
                // the system holds at that moment, which may come from an earlier scan.
                for (int i = 0; i < 5; i++) {
                    wifiManager.startScan();
                }
                final List<ScanResult> scanResultss = wifiManager.getScanResults();

                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                if (scanResultss != null && !scanResultss.isEmpty()) {
                    for (ScanResult scanResult : scanResultss) {

                        LogUtil.dt("dong", "扫描出wifi设备：" + scanResult.SSID);
                        // Keeps only non-empty SSIDs of exactly 10 characters that pass the serial
                        // format check. If two access points share one such SSID, only the first
                        // one seen is listed.
                        if (!TextUtils.isEmpty(scanResult.SSID)&&scanResult.SSID.length() == 10 && StringUtils.serialNumberFormatCheck(scanResult.SSID)) {
                            boolean con = false;

                            for (ScanResult result : scanResults) {
                                if (result.SSID.equals(scanResult.SSID)) {
                                    con = true;
                                    break;
                                }
                            }
                            if (!con) {
                                scanResults.add(scanResult);
                            }
                        }
                    }
                    // Sent only when the scan returned results, so an empty scan leaves the list
                    // as it was.
                    mhandler.sendEmptyMessage(1);
                }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            // The scan is retried only when the first requested permission was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showWifiList();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_connect_devicescan_activity) {
            // Reconnects to the serial already chosen, and does nothing when none is chosen.
            if (!StringUtils.isEmpty(serial))
                startConnect(serial);
        }

    }

    /**
     * Saves the link type and serial before joining, so later sessions can read them back.
     */
    private void startConnect(String serial) {
        ConnectServer.VCINAME = serial;
        Config.LINK_TYPE = 1;
        PreferencesUtil.setVCILinkType(this,Config.LINK_TYPE);
        PreferencesUtil.setSerPreferences(WifiConnectActivity.this, serial);
        initConnectBroadcast();
        // Joins the network named after the serial with WPA security.
        connectwifiten(ConnectServer.VCINAME,"YOUR_VCI_WIFI_PASSWORD",WifiController.WifiCipherType.WIFICIPHER_WPA);
        // 启动一个延迟2秒的连接状态检查。
        mhandler.removeMessages(MSG_WAIT_WIFI_CONNECT);

        // Clearing pending polls first means repeated connect taps leave only one poll chain. The
        // first check runs after 2 s, then every 500 ms.
        mhandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONNECT, 2*1000);
    }

    /**
     * On click connect.
     *
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        ScanResult device = mLeDeviceListAdapter.getDevice(position);
        if (device == null)
            return;
        // The SSID serves as the serial, and the BSSID is shown as its description in the header.
        serial = device.SSID;
        serialDesc = device.BSSID;
        ConnectServer.VCINAME = device.SSID;
        initData();
        startConnect(device.SSID);
    }

    @Override
    protected void onDestroy() {
        // Removes pending polls and the delayed refresh, so none of them run after the screen is
        // gone.
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The adapter works directly on the list it is given, so adding to or clearing scanResults
     * changes what the list shows once it is notified.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<ScanResult> wifiDevices;
        private LayoutInflater mInflater;
        private ArrayList<Integer> LeRssis = new ArrayList<Integer>();


        public LeDeviceListAdapter(ArrayList<ScanResult> scanResults) {
            super();
            wifiDevices = scanResults;
            mInflater = WifiConnectActivity.this.getLayoutInflater();
        }

        public void addDevice(ScanResult wifiDevice) {
            // contains uses the equals method of ScanResult, not the SSID comparison that
            // showWifiList uses.
            if (!wifiDevices.contains(wifiDevice)) {
                wifiDevices.add(wifiDevice);
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LeDeviceListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        public ScanResult getDevice(int position) {
            return wifiDevices.get(position);
        }

        public void clear() {
            wifiDevices.clear();
        }

        @Override
        public int getCount() {
            return wifiDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return wifiDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                // A row is inflated only when there is no recycled view to reuse.
                view = mInflater.inflate(R.layout.item_blescan, null);
                viewHolder = new ViewHolder();
                viewHolder.tvAddress = (TextView) view.findViewById(R.id.tv_address_item_blescan);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name_item_blescan);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ScanResult wifidevice = wifiDevices.get(i);


            // The address line shows the BSSID, and the name line shows the SSID.
            viewHolder.tvAddress.setText(wifidevice.BSSID);

            viewHolder.tvName.setText(wifidevice.SSID);
            return view;
        }


    }

    private BroadcastReceiver mReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On API 31 and above, without the BLUETOOTH_CONNECT permission, the broadcast is
            // ignored.
            if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(FlApplication.sInstance, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(intent.getAction())) {
                LogUtil.it(TAG, "开始扫描...");
            }


        }
    };
}
