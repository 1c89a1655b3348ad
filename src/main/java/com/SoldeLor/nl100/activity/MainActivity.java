/*
 * Builds the home screen in a fixed order: the pager with its tabs, the search box, the menu
 * entries and the user details. The pager holds twenty group pages, one per GROUP_TYPES entry,
 * then the ECU, my-vehicles and query pages. Search text goes out as a local broadcast tagged with
 * the group type of the page shown. The OBD-II menu entry opens a dialog whose chosen function
 * goes to ProtocolUtil.checkProtocol. After a login, the member details come back over HTTP and
 * are stored on FlApplication.
 */
package com.SoldeLor.nl100.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.BaseFragmentPagerAdapter;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.fragment.BrandFragment;
import com.SoldeLor.nl100.fragment.ECUFragment;
import com.SoldeLor.nl100.fragment.MaintenanceFragment;
import com.SoldeLor.nl100.fragment.QueryFragment;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.UserInfoResponse;
import com.SoldeLor.nl100.utils.ActivityUtil;
import com.SoldeLor.nl100.utils.ProtocolUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Home screen: the vehicle groups, the user's vehicles and the query tools as pages, a vehicle
 * search that filters the page shown, and the entries to the other parts of the app.
 */
public class MainActivity extends BaseActivity {

    /**
     * These actions and extras travel on the app's LocalBroadcastManager. ACTION_DATA_AVAILABLE
     * carries a search text and ACTION_EXIT carries an empty one. Both put the text in EXTRA_DATA
     * and the group type in TYPE_DATA.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.SoldeLor.nl100.activit.MainActivity.ACTION_DATA_AVAILABLE";
    public static final String ACTION_EXIT = "com.SoldeLor.nl100.activit.MainActivity.ACTION_EXIT";
    public static final String EXTRA_DATA = "com.SoldeLor.nl100.activit.MainActivity.EXTRA_DATA";
    public static final String TYPE_DATA = "com.SoldeLor.nl100.activit.MainActivity.TYPE_DATA";

    /**
     * The vehicle groups that BrandFragment reads, by type, with their page titles.
     */
    private static final int[] GROUP_TYPES = {0, 2, 4, 10, 11, 12, 15, 17, 18, 1010,
            1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1011};
    /**
     * Parallel to GROUP_TYPES: initPages reads both arrays with the same index, so they need the
     * same length and order. For example, index 3 pairs type 10 with home_group_ecu_programme.
     */
    private static final int[] GROUP_TITLES = {R.string.home_group_diagnosis, R.string.home_group_service,
            R.string.home_group_immo, R.string.home_group_ecu_programme, R.string.home_group_hd,
            R.string.home_group_all_service, R.string.home_group_ev, R.string.home_group_compressor,
            R.string.home_group_battery_pack, R.string.home_group_tpms, R.string.home_group_new_energy_hd,
            R.string.home_group_guo6_hd, R.string.home_group_agricultural_hd, R.string.home_group_construction_hd,
            R.string.home_group_dpf_hd, R.string.home_group_speed_limit_hd, R.string.home_group_scr_hd,
            R.string.home_group_obd2_hd, R.string.home_group_idle_hd, R.string.home_group_truck_hd};

    /**
     * Parallel to OBD_TITLES: the dialog lists the titles in this order, and the tapped index
     * picks the action. For example, item 2 (im_readiness) runs ACTION_IM.
     */
    private static final int[] OBD_ACTIONS = {ActivityUtil.ACTION_DTC, ActivityUtil.ACTION_CLEAR_CODE,
            ActivityUtil.ACTION_IM, ActivityUtil.ACTION_LIVE, ActivityUtil.ACTION_MODE6,
            ActivityUtil.ACTION_FREEZE_FRAME, ActivityUtil.ACTION_BATTERY, ActivityUtil.ACTION_O2SENSOR,
            ActivityUtil.ACTION_MIL, ActivityUtil.ACTION_VEHICLE_INFO, ActivityUtil.ACTION_VEHICLE_REPORT};
    private static final int[] OBD_TITLES = {R.string.obd_trouble_code, R.string.obd_clear_trouble_code,
            R.string.im_readiness, R.string.live_data, R.string.mode_6, R.string.freeze_frame,
            R.string.battery_test, R.string.o2_sensor, R.string.mil_status, R.string.vehicle_info,
            R.string.vehicle_report};

    /**
     * Set by initPages; the search listener reads its current page to choose the group type.
     */
    private ViewPager mViewPager;

    /**
     * True when a Bluetooth device named as the saved serial is paired with this phone.
     */
    public static boolean isBluetoothPaired(Context context) {
        // getDefaultAdapter returns null on a phone without Bluetooth. An unset serial name ends
        // the check before the adapter is used.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(ConnectServer.VCINAME)) {
            return false;
        }
        // getBondedDevices throws SecurityException when the Bluetooth permission is missing; that
        // case falls through to false.
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    // A device with no name gives null here, which never equals the serial, so the
                    // loop goes on.
                    if (ConnectServer.VCINAME.equals(device.getName())) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = true;
        setContentView(R.layout.activity_main);
        mTitle.tvTitle.setText(R.string.app_name);
        // The home screen shows no back arrow.
        mTitle.ivBack.setVisibility(View.GONE);
        // initPages must run before initSearch, because the search listener reads mViewPager.
        initPages();
        initSearch();
        initMenu();
        bindConnectServer();
        initUserInfo();
    }

    /**
     * Once a login has given the app its token, the member's details (company, region, email)
     * are fetched for the heading of the saved reports (CreateReportUtil).
     */
    private void initUserInfo() {
        if (!FlApplication.sInstance.isLogined()) {
            return;
        }
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_CUSTOMER_INFORMATION)
                .create();
        httpClient.requestGet(new HashMap<>());
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                UserInfoResponse userInfo = new Gson().fromJson(response, UserInfoResponse.class);
                // Only code 200 replaces the stored details; any other code leaves them as they
                // were.
                if (userInfo.getCode() == 200) {
                    FlApplication.sInstance.setUserInfo(userInfo.getData());
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void initPages() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Pages 0 to 19 are the group pages, in GROUP_TYPES order. The three fixed pages follow at
        // positions 20, 21 and 22.
        for (int i = 0; i < GROUP_TYPES.length; i++) {
            fragments.add(BrandFragment.getInstance(GROUP_TYPES[i]));
            titles.add(getString(GROUP_TITLES[i]));
        }
        fragments.add(ECUFragment.getInstance());
        titles.add(getString(R.string.home_group_ecu));
        fragments.add(new MaintenanceFragment());
        titles.add(getString(R.string.home_group_my_vehicles));
        fragments.add(new QueryFragment());
        titles.add(getString(R.string.home_group_query));

        mViewPager = findViewById(R.id.vp_main);
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // The titles are added in the same order as the fragments, so page i gets title i for its
        // tab.
        adapter.setNotifyTile(titles);
        mViewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tl_main);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The typed name filters the vehicles of the group shown; an empty field restores the group.
     */
    private void initSearch() {
        EditText search = findViewById(R.id.et_search_main);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int position = mViewPager.getCurrentItem();
                // The three fixed pages have no group type; returning here keeps
                // GROUP_TYPES[position] in range. For example, the query page at position 22 sends
                // nothing.
                if (position >= GROUP_TYPES.length) {
                    return;
                }
                String text = s.toString().trim();
                // The text is trimmed first, so a field holding only spaces sends ACTION_EXIT with
                // an empty EXTRA_DATA.
                Intent intent = new Intent(TextUtils.isEmpty(text) ? ACTION_EXIT : ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_DATA, text);
                intent.putExtra(TYPE_DATA, GROUP_TYPES[position]);
                // A local broadcast reaches only receivers inside this app.
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        });
    }

    private void initMenu() {
        LinearLayout menu = findViewById(R.id.ll_main_menu);
        // Entries appear in the menu in the order they are added here.
        addEntry(menu, R.string.home_obd2, v -> chooseObdFunction());
        addEntry(menu, R.string.app_store, v -> startActivity(new Intent(this, AppStoreActivity.class)));
        addEntry(menu, R.string.vehicle_management, v -> startActivity(new Intent(this, VehicleManagementActivity.class)));
        addEntry(menu, R.string.data_manage, v -> startActivity(new Intent(this, DataManageActivity.class)));
        addEntry(menu, R.string.data_playback, v -> startActivity(new Intent(this, PlaybackHomeActivity.class)));
        // The VCI connect screen is started with request code 0.
        addEntry(menu, R.string.home_vci_connect, v -> WifiConnectActivity.actStart(this, 0));
        addEntry(menu, R.string.home_auxiliary_tester, v -> startActivity(new Intent(this, FuzhuActivity.class)));
        addEntry(menu, R.string.language, v -> startActivity(new Intent(this, LanguageActivity.class)));
        addEntry(menu, R.string.settings, v -> startActivity(new Intent(this, SettingActivity.class)));
        addEntry(menu, R.string.about_us, v -> startActivity(new Intent(this, AboutUsActivity.class)));
    }

    private void addEntry(LinearLayout menu, int label, View.OnClickListener listener) {
        // Inflating without attaching lets the entry take the menu's layout parameters while
        // addView adds it only once. The cast needs the root of item_main_menu to be a TextView.
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_main_menu, menu, false);
        entry.setText(label);
        entry.setOnClickListener(listener);
        menu.addView(entry);
    }

    /**
     * The generic OBD-II functions: the protocol of the vehicle is found first.
     */
    private void chooseObdFunction() {
        // The names are built in OBD_TITLES order, so the dialog's which index matches
        // OBD_ACTIONS.
        String[] names = new String[OBD_TITLES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(OBD_TITLES[i]);
        }
        // Picking an item passes its action to ProtocolUtil.checkProtocol; this screen does
        // nothing more with the choice.
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_obd2)
                .setItems(names, (dialog, which) -> ProtocolUtil.checkProtocol(this, OBD_ACTIONS[which]))
                .show();
    }
}
