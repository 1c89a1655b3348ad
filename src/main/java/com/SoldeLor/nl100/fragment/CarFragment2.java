package com.SoldeLor.nl100.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BaseActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.adapter.CarAdapter2;
import com.SoldeLor.nl100.bean.SupportVehicle;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.controller.ResetEcu;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.wifi.WifiController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One region tab of SpecialFragment: the special functions of one make, as listed by its
 * Config.bin. A tap starts that function's diagnosis with the same checks as the brand grid
 * (MaintenanceFragments): Wi-Fi VCI auto-connect, demo-mode dialog, then ResetEcu.initReset.
 */
public class CarFragment2 extends Fragment {

    private static final String TAG = "CarFragment2";
    private static final int MSG_WAIT_WIFI_CONNECT = 1;

    private GridView mGv;
    private ArrayList<SupportVehicle.VehicleBean.SoftwareBean> mData;
    // 选中功能的index
    private int selectPosition;
    private boolean mCancelReceiverRegistered;

    /**
     * type is the make folder whose Config.bin listed the entries; each entry names its own
     * folder in path, so the page does not need it. The list is kept as the arguments' Parcelable
     * list (appDir is lost only if the arguments are ever parcelled).
     */
    public static CarFragment2 getInstance(ArrayList<SupportVehicle.VehicleBean.SoftwareBean> data, String type) {
        CarFragment2 fragment = new CarFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_gv, container, false);
        mGv = view.findViewById(R.id.gv_car);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mData = getArguments().getParcelableArrayList("data");
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mGv.setAdapter(new CarAdapter2(getActivity(), mData));
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                // No VCI in real mode: join the Wi-Fi VCI and start once it is linked, or offer
                // demo mode.
                if (!RunEnvironmentSetting.bluetoothConnection && SettingActivity.TYPE_RUN_MODE == 0) {
                    if (Config.LINK_TYPE == 1 && !StringUtils.isEmpty(ConnectServer.VCINAME)) {
                        ((BaseActivity) getActivity()).connectwifiten(ConnectServer.VCINAME, "humzorhumzor", WifiController.WifiCipherType.WIFICIPHER_WPA);
                        if (!mCancelReceiverRegistered) {
                            ContextCompat.registerReceiver(getActivity(), receiver,
                                    new IntentFilter(WifiController.ACTION_WIFI_CONNECT_CANCEL), ContextCompat.RECEIVER_NOT_EXPORTED);
                            mCancelReceiverRegistered = true;
                        }
                        mHandler.removeMessages(MSG_WAIT_WIFI_CONNECT);
                        mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONNECT, 2000);
                        return;
                    }
                    showRunModeDialog(position);
                    return;
                }
                // Linked while still in demo mode: back to real mode first.
                if (RunEnvironmentSetting.bluetoothConnection && SettingActivity.TYPE_RUN_MODE == 1) {
                    RunEnvironmentSetting.isbDemo = false;
                    SettingActivity.TYPE_RUN_MODE = 0;
                    ToastUtil.showToast(getContext(), R.string.run_mode_tip2);
                }
                goDiagnose(mData.get(position));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCancelReceiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            mCancelReceiverRegistered = false;
        }
        // No pending Wi-Fi wait may start a diagnosis once the page has stopped.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The name shown on the tile (CarAdapter2): the CN or TW name for those languages, otherwise
     * VehicleName.
     */
    private String getName(SupportVehicle.VehicleBean.SoftwareBean data) {
        String language = AppFilePath.getPath(0);
        if ("CN".equals(language)) {
            return data.getVehicleName_CN();
        } else if ("TW".equals(language)) {
            return data.getVehicleName_TW();
        }
        return data.getVehicleName();
    }

    /**
     * Sets RunEnvironmentSetting as MaintenanceFragments.goDiagnose does, with path in place of
     * diagDir (relative to getPath(4)), VehicleName as the vehicle name and RootId as the
     * vehicle root id, then starts ResetEcu.
     */
    private void goDiagnose(SupportVehicle.VehicleBean.SoftwareBean data) {
        if (RunEnvironmentSetting.isStartDiagnose) {
            ToastUtil.showToast(FlApplication.sInstance, R.string.current_diagnose_not_finish);
            return;
        }
        String name = getName(data);
        File file = new File(AppFilePath.getPath(4) + File.separator + data.getPath());
        FlApplication.isProtocolChecked = false;  //重置协议选中

        RunEnvironmentSetting.menuTitle = name;
        RunEnvironmentSetting.mContext = getContext();
        RunEnvironmentSetting.vehicleNameReality = name;
        RunEnvironmentSetting.DiagnosePath = AppFilePath.getPath(4) + File.separator + data.getPath();
        RunEnvironmentSetting.diagnoseVehicleName = file.getName();
        RunEnvironmentSetting.vehicleName = TextUtils.isEmpty(data.getVehicleName()) ? file.getName() : data.getVehicleName();
        RunEnvironmentSetting.vehicleRootId = data.getRootId() == null ? "" : data.getRootId();
        // Config.bin entries carry no brand id.
        RunEnvironmentSetting.brandID = 0;
        if (TextUtils.isEmpty(data.appDir)) {
            RunEnvironmentSetting.DiagnosePath_new = AppFilePath.getPath(4) + File.separator + data.getPath();
            RunEnvironmentSetting.DiagnoseCodeFlag = data.getPath();
        } else {
            RunEnvironmentSetting.DiagnosePath_new = AppFilePath.getPath(4) + File.separator + data.appDir;
            RunEnvironmentSetting.DiagnoseCodeFlag = data.appDir;
        }
        LogUtil.dt(TAG, "path: " + data.getPath() + " rootId: " + data.getRootId());
        try {
            // Needs RunEnvironmentSetting.vehicleName, set above.
            getVersion();
            ResetEcu resetEcu = new ResetEcu(getActivity());
            resetEcu.initReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The installed version of RunEnvironmentSetting.vehicleName as "%.3f", 1 when it is not in
     * the database (as in MaintenanceFragments).
     */
    private void getVersion() {
        try {
            List<Vehicle> list = VehicleService.instance().queryVehicleToFileNameAndLanguage(
                    PreferencesUtil.getSerPreferences(getActivity()), RunEnvironmentSetting.vehicleName,
                    AppFilePath.getPath(0));
            double newVersion = 1;
            if (list.size() > 0) {
                newVersion = list.get(0).getVersion();
            }
            RunEnvironmentSetting.downCarVersion = String.format("%.3f", newVersion);
        } catch (Exception e) {
        }
    }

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
        // OK switches to demo mode and starts; cancel starts nothing.
        mDialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                RunEnvironmentSetting.isbDemo = true;
                SettingActivity.TYPE_RUN_MODE = 1;
                goDiagnose(mData.get(position));
            }
        });
    }

    /**
     * Polls every 500 ms, after a first wait of 2 s, until the Wi-Fi VCI is linked; ends on the
     * cancel broadcast or in onStop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_WAIT_WIFI_CONNECT) {
                if (Config.LINK_TYPE == 1 && RunEnvironmentSetting.bluetoothConnection) {
                    ((BaseActivity) getActivity()).dismissDialog();
                    goDiagnose(mData.get(selectPosition));
                    return true;
                }
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONNECT, 500);
            }
            return false;
        }
    });

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiController.ACTION_WIFI_CONNECT_CANCEL.equals(intent.getAction())) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    };
}
