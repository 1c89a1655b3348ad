/*
 * Shows a grid of diagnostic software entries and starts the chosen one. The list either comes
 * straight from the caller or is rebuilt from a root JSON file, keeping only entries of one car
 * class that have local diagnostic data. The arguments are read in initView, and the adapter is
 * built over mData in onActivityCreated. getData refills that same list there and again on each
 * resume. A tap either opens CarActivity1 for entries with a submenu or Config.bin, or settles the
 * run mode and calls goDiagnose. Setting the run mode may mean a Wi-Fi wait polled by mHandler or
 * a demo-mode dialog. goDiagnose fills the static RunEnvironmentSetting fields before ResetEcu is
 * started.
 */
package com.SoldeLor.nl100.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BaseActivity;
import com.SoldeLor.nl100.activity.CarActivity1;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.adapter.MaintenanceAdapter1;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.controller.ResetEcu;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.CheckRequestLocation;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.wifi.WifiController;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MaintenanceFragments extends Fragment {
    private GridView mGv;
    private BaseActivity activity;
    private LinearLayout mLlNoData;
    /**
     * The adapter keeps this same list object, so getData changes it in place with clear, add and
     * remove rather than replacing it; a new list would leave the grid showing the old one.
     */
    private List<RootBean.MenuBean.SoftwareBean> mData;

    /**
     * Message code for the Wi-Fi wait that mHandler re-posts to itself until the link is up or the
     * wait is cancelled.
     */
    private final int MSG_WAIT_WIFI_CONNECT = 1;
    private MaintenanceAdapter1 mAdapter;
    /**
     * Passed to the adapter on creation; only the list-based getInstance changes it from true.
     */
    private boolean useJsonLog = true;
    /**
     * Empty when the fragment was built from a supplied list; getData then keeps that list instead
     * of reading the root JSON.
     */
    private String mCarType;
    /**
     * Value 18 makes getData drop entries whose batteryPack is "0".
     */
    private int mType;

    public void setUseJsonLog(boolean useJsonLog) {
        this.useJsonLog = useJsonLog;
    }

    /**
     * Stores the caller's list as given, so later filtering in getData removes items from that
     * same list.
     */
    public void setMdata(List<RootBean.MenuBean.SoftwareBean> mData) {
        this.mData = mData;
    }

    /**
     * The list is held only in a field, not in the arguments Bundle, and no carType is stored. If
     * the fragment is re-created from its arguments alone, mData is null and onActivityCreated
     * starts it as an empty list.
     */
    public static MaintenanceFragments getInstance(List<RootBean.MenuBean.SoftwareBean> data, boolean useLog, int type) {
        MaintenanceFragments maintenanceFragment = new MaintenanceFragments();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        maintenanceFragment.setMdata(data);
        maintenanceFragment.setArguments(bundle);
        maintenanceFragment.setUseJsonLog(useLog);
        return maintenanceFragment;
    }

    /**
     * Builds a fragment whose list getData loads from the root JSON, keeping menus whose classic
     * value equals carType exactly.
     */
    public static MaintenanceFragments getInstance(String carType, int type) {
        MaintenanceFragments maintenanceFragment = new MaintenanceFragments();
        Bundle bundle = new Bundle();
        bundle.putString("carType", carType);
        bundle.putInt("type", type);
        maintenanceFragment.setArguments(bundle);
        return maintenanceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance1, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, as onStop unregisters it on every stop.
        IntentFilter intentFilter = new IntentFilter("com.SoldeLor.nl100.action.vehicleVerUpdate");
        activity.registerReceiver(receiver1,intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // receiver is registered only when a tap starts a Wi-Fi connection, so unregistering it
        // otherwise throws; the exception is ignored on purpose.
        try {
            activity.unregisterReceiver(receiver);
        }catch (Exception ignored){

        }
        try {
            activity.unregisterReceiver(receiver1);
        }catch (Exception ignored){

        }
        // Ends any pending Wi-Fi polling, so a connection that arrives after the fragment stops
        // does not start a diagnosis.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView(View view) {
        // Both factories set a Bundle; missing keys default to "" and 0, which skips the JSON load
        // and the battery filter.
        Bundle bundle = getArguments();
        mCarType = bundle.getString("carType", "");
        mType = bundle.getInt("type", 0);
        mGv = view.findViewById(R.id.gv_maintenance_fragment);
        mLlNoData = view.findViewById(R.id.ll_no_data);

        view.findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store button requires the location check to pass and then a login token
                // before it does anything else.
                if (!CheckRequestLocation.mCheckRequestLocation(getActivity())) {
                    return;
                }

                if (TextUtils.isEmpty(FlApplication.sToken)) {
                    // 跳转登录
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                file = new File(AppFilePath.getPath(1) + File.separator + PreferencesUtil.getSerPreferences(getActivity()));
                AppFileUtil.checkBaseData(getActivity());
            }
        });
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is a BaseActivity. onStart and onStop use this field, and
        // onActivityCreated runs before onStart, so it is set in time.
        activity = (BaseActivity) getActivity();

        if (mData == null) {
            mData = new ArrayList<>();
        }

        mAdapter = new MaintenanceAdapter1(getActivity(), mData, useJsonLog);
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Saved for mHandler, which reaches the tapped entry only after the Wi-Fi wait
                // ends.
                selectAppDataPosition = position;

                RootBean.MenuBean.SoftwareBean data = mData.get(position);
                if (!StringUtils.isEmpty(data.getJsonMenu())) { //如果有目录跳转
                    CarActivity1.actStart(getActivity(),data);
                } else if (new File(AppFilePath.getPath(4) + File.separator + data.getDiagDir(), "Config.bin").exists()) {
                    // A special function lists the vehicles it serves in its Config.bin:
                    // CarActivity1 shows them (SpecialFragment) and starts the one chosen.
                    CarActivity1.actStart(getActivity(), data);
                } else if (!StringUtils.isEmpty(data.getDiagDir())) {
                    // 使用真实环境诊断
                    if (!RunEnvironmentSetting.bluetoothConnection && SettingActivity.TYPE_RUN_MODE == 0) {
                        // With the Wi-Fi link type and a known VCI name, the fragment connects,
                        // listens for a cancel broadcast and checks the link after 2 s. Diagnosis
                        // then starts from mHandler instead of here.
                        if (Config.LINK_TYPE == 1 && !StringUtils.isEmpty(ConnectServer.VCINAME)) {
                            activity.connectwifiten(ConnectServer.VCINAME, "humzorhumzor", WifiController.WifiCipherType.WIFICIPHER_WPA);
                            activity.registerReceiver(receiver,new IntentFilter("com.SoldeLor.nl100.action.wifiConnectCancel"));
                            mHandler.removeMessages(MSG_WAIT_WIFI_CONNECT);
                            mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONNECT,2000);
                            return;
                        }
                        // Not connected and in real mode without Wi-Fi, for example
                        // bluetoothConnection false, TYPE_RUN_MODE 0 and LINK_TYPE 0: the user may
                        // switch to demo mode instead.
                        showRunModeDialog(position);
                        return;
                    }
                    // Connected while in demo mode: the fragment switches back to real mode before
                    // diagnosing and tells the user with a toast.
                    if (RunEnvironmentSetting.bluetoothConnection && SettingActivity.TYPE_RUN_MODE == 1) {
                        RunEnvironmentSetting.isbDemo = false;
                        SettingActivity.TYPE_RUN_MODE = 0;
                        ToastUtil.showToast(getContext(),R.string.run_mode_tip2);
                    }
                    RootBean.MenuBean.SoftwareBean data1 = mData.get(position);
                    goDiagnose(data1);
                }
            }
        });
        // getData calls notifyDataSetChanged and toggles mLlNoData, so it must run after the
        // adapter is set.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Reloads on every resume, so entries whose data files appeared meanwhile are shown.
            // On first display this runs right after the call in onActivityCreated.
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private File file;

    private void goDiagnose(RootBean.MenuBean.SoftwareBean data) {
        // 开始诊断
        if (RunEnvironmentSetting.isStartDiagnose) {
            ToastUtil.showToast(FlApplication.sInstance, R.string.current_diagnose_not_finish);
            LogUtil.it("SlipListLayout", "goDiagnos is is true");
            return;
        }

        File file = new File(AppFilePath.getPath(4) + File.separator + data.getDiagDir());
        FlApplication.isProtocolChecked = false;  //重置协议选中

        RunEnvironmentSetting.menuTitle = data.getName();
        RunEnvironmentSetting.mContext = getContext();
        RunEnvironmentSetting.vehicleNameReality = data.getName();
        RunEnvironmentSetting.DiagnosePath = AppFilePath.getPath(4) + File.separator + data.getDiagDir();
        RunEnvironmentSetting.diagnoseVehicleName = file.getName();
        // A blank vehicleName falls back to the last path part of the diagnostic directory, e.g.
        // diagDir "A/B" gives "B".
        RunEnvironmentSetting.vehicleName = TextUtils.isEmpty(data.getVehicleName()) ? file.getName() : data.getVehicleName();
        RunEnvironmentSetting.vehicleRootId = "";
        RunEnvironmentSetting.brandID = data.getBrandID();
        // appDir, when present, replaces diagDir for the new diagnostic path and the code flag.
        // For example, diagDir "X" and appDir "" give path .../X and flag "X".
        if (TextUtils.isEmpty(data.getAppDir())) {
            RunEnvironmentSetting.DiagnosePath_new = AppFilePath.getPath(4) + File.separator + data.getDiagDir();
            RunEnvironmentSetting.DiagnoseCodeFlag = data.getDiagDir();
        } else {
            RunEnvironmentSetting.DiagnosePath_new = AppFilePath.getPath(4) + File.separator + data.getAppDir();
            RunEnvironmentSetting.DiagnoseCodeFlag = data.getAppDir();
        }
        LogUtil.dt("MaintenanceFragments","data: "+ new Gson().toJson(data));
        try {
            // getVersion looks up RunEnvironmentSetting.vehicleName, so it must follow the
            // assignments above. Any failure here or in ResetEcu is only printed.
            getVersion();
            ResetEcu resetEcu = new ResetEcu(getActivity());
            resetEcu.initReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the version of the first vehicle row matching the serial, vehicle name and language,
     * or 1 if there is none. It stores that value formatted to three decimals, e.g. 1 becomes
     * "1.000" in a locale using a dot. On an exception downCarVersion is left as it was.
     */
    private void getVersion() {
        try {
            List<Vehicle> list = VehicleService.instance().queryVehicleToFileNameAndLanguage(
                    PreferencesUtil.getSerPreferences(getActivity()), RunEnvironmentSetting.vehicleName,
                    AppFilePath.getPath(0));
            double newVersion = 1;
            if (list.size() > 0) {
                Vehicle vehicle = list.get(0);
                LogUtil.i("查询到的车辆：" + vehicle.toString());
                newVersion = vehicle.getVersion();
            }
            String version = String.format("%.3f", (newVersion));
            RunEnvironmentSetting.downCarVersion = version;
        } catch (Exception e) {
        }
    }

    private void getData(){
        // Without a carType the supplied list is kept as is and only the battery filter below
        // applies.
        if (!TextUtils.isEmpty(mCarType)){  //如果不是外部传入 刷新 就从内部文件中读取json
            mData.clear();
            String strJson = getJson();
            if(!TextUtils.isEmpty(strJson)){
                RootBean rootBean = new Gson().fromJson(strJson, RootBean.class);
                List<RootBean.MenuBean> menuList = rootBean.getMenu();
                LogUtil.dt("FOOF7","menuList.size:"+menuList.size());
                for (RootBean.MenuBean ms : menuList) { //重新整理下 品牌数据
                    String classic = ms.getClassic();
                    for (RootBean.MenuBean.SoftwareBean data : ms.getSoftware()) { // 每一个品牌包含车型
                        // contentEquals is an exact, case-sensitive match on the menu's classic
                        // value.
                        if(classic.contentEquals(mCarType)){
                            // Submenu entries need their JSON file under path 6, and the database
                            // check is made on that file. Other entries are checked from the entry
                            // itself.
                            if (!TextUtils.isEmpty(data.getJsonMenu())) {
                                //获取本地json 解析存储路径
                                String jsonPath = AppFilePath.getPath(6) + File.separator + data.getJsonMenu();
                                //判断文件是否存在  本地是否有这个json
                                if (!new File(jsonPath).exists()) {
                                    LogUtil.d("MaintenanceFragments", "json file is not exist : " + jsonPath);
                                    continue;
                                }
                                //判断本地是否有诊断数据库
                                if (true == AppFilePath.ExistDiagDatabase(jsonPath, "")) {
                                    mData.add(data);
                                }
                            } else {
                                //判断本地是否有诊断数据库
                                if (true == AppFilePath.ExistDiagDatabase(data, "")) {
                                    mData.add(data);
                                }
                            }
                        }
                    }
                }
            }
        }
        if(mType == 18 && mData != null){ //去除 batteryPack 为 0 的项
            LogUtil.dt("dong","mType: " + mType + "  mData : " + new Gson().toJson(mData));
            Iterator<RootBean.MenuBean.SoftwareBean> iterator = mData.iterator();
            while (iterator.hasNext()){
                RootBean.MenuBean.SoftwareBean next = iterator.next();
                // Entries with an empty or missing batteryPack are kept; only the exact string "0"
                // is removed.
                if(!StringUtils.isEmpty(next.getBatteryPack()) && next.getBatteryPack().equals("0")){
                    iterator.remove();
                }
            }
        }
        mLlNoData.setVisibility(mData.size() > 0 ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
        LogUtil.dt("FYFY","mData:"+new Gson().toJson(mData));
    }


    private String path ="";
    /**
     * Picks root_AllService_CN or root_AllService_TW for those regions, otherwise the EN file, and
     * falls back to EN if the chosen file is missing. Lines are joined without newlines, which
     * JSON tolerates. On an IOException whatever was read so far, possibly nothing, goes through
     * LangUtils.getlangUI, and an empty result makes getData add nothing.
     */
    public String getJson(){
        StringBuilder stringBuilder = new StringBuilder();

        if(AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {  //国界差异json
            path = AppFilePath.getPath(6) + File.separator + "root_AllService_" + AppFilePath.getPath(0) + ".json";
        }else{
            path = AppFilePath.getPath(6) + File.separator + "root_AllService_EN.json";
        }
        // For example, region "TW" with no root_AllService_TW.json reads root_AllService_EN.json.
        if (!new File(path).exists()) path = AppFilePath.getPath(6) + File.separator + "root_AllService_EN.json";

        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String json = stringBuilder.toString();
        String jsonTitle = LangUtils.getlangUI(json);
        LogUtil.dt("FOOF6", "strjsom:"+jsonTitle);

        return jsonTitle;
    }


    /**
     * Skip diagnoses in the current mode; OK switches to real mode (isbDemo false, TYPE_RUN_MODE
     * 0) first.
     */
    private void showRunModeDialog2(int position) {
        CustomDialog mDialog = new CustomDialog(getContext());
        mDialog.show();
        mDialog.setHintText(R.string.run_mode_tip2);
        mDialog.setLeftButton(R.string.dialog_skip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                RootBean.MenuBean.SoftwareBean data = mData.get(position);
                goDiagnose(data);
            }
        });
        mDialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                RunEnvironmentSetting.isbDemo = false;
                SettingActivity.TYPE_RUN_MODE = 0;
                RootBean.MenuBean.SoftwareBean data = mData.get(position);
                goDiagnose(data);
            }
        });
    }

    /**
     * Cancel starts nothing. OK switches to demo mode (isbDemo true, TYPE_RUN_MODE 1) and
     * diagnoses the tapped entry.
     */
    private void showRunModeDialog(int position) {
        CustomDialog mDialog = new CustomDialog(getContext());
        mDialog.show();
        mDialog.setHintText(R.string.run_mode_tip);
        mDialog.setLeftButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                RunEnvironmentSetting.isbDemo = true;
                SettingActivity.TYPE_RUN_MODE = 1;
                RootBean.MenuBean.SoftwareBean data = mData.get(position);
                goDiagnose(data);
            }
        });
    }
    private int selectAppDataPosition; // 选中车系的index

    /**
     * Checks the Wi-Fi link 2 s after the tap and then every 500 ms. It runs until the connection
     * flag is set, a cancel broadcast arrives or onStop clears the queue. It returns true only
     * when it starts a diagnosis.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.what == MSG_WAIT_WIFI_CONNECT) {
                if (Config.LINK_TYPE == 1 && RunEnvironmentSetting.bluetoothConnection) {
                    ((BaseActivity)getActivity()).dismissDialog();
                    // The list may have shrunk in getData since the tap. If the saved index is now
                    // out of range, the poll repeats instead of diagnosing.
                    if (selectAppDataPosition < mData.size()) {
                        RootBean.MenuBean.SoftwareBean data = mData.get(selectAppDataPosition);
                        mHandler.removeMessages(MSG_WAIT_WIFI_CONNECT);
                        goDiagnose(data);
                        return true;
                    }
                }
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONNECT, 500);
            }
            return false;
        }
    });
    /**
     * Stops the Wi-Fi polling when the connection attempt is cancelled.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.SoldeLor.nl100.action.wifiConnectCancel")) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    };
    /**
     * Redraws the grid when vehicle versions change. It is registered in onStart and removed in
     * onStop.
     */
    private final BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.SoldeLor.nl100.action.vehicleVerUpdate")) {
                LogUtil.dt("dong"," 更新界面2");
                mAdapter.notifyDataSetChanged();
            }

        }
    };
}
