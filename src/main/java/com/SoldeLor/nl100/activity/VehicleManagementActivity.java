/*
 * Shows the vehicles bound to this device and lets the user add one. The list is filled first from
 * the cached "-"-joined string, then refreshed from the server by serial number. A successful
 * reply replaces the list, rewrites the cache, and picks the first vehicle as chosen when none is
 * cached. A vehicle returned by CarActivity goes through saveData, which applies position rules,
 * updates the adapter and writes the cache again, so the cached string tracks mData.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.VehicleManagementAdapter;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BindBrandResponse;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleManagementActivity extends BaseActivity {
    private ListView mLv;
    private ImageView ivVehicleAdd;
    private List<String> mData;
    private VehicleManagementAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;
        setContentView(R.layout.activity_vehicle_management);
        initView();
        initData();
    }


    private void initData() {
        // The serial number stored in preferences is the only query parameter, selecting which
        // device's bound brands are returned.
        String serialNumber = PreferencesUtil.getSerPreferences(this);
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        HttpClient httpClient = new HttpClient.Builder().setUrl(SdkConstants.GET_BIND_BRAND_LIST).create();
        httpClient.requestGet(params);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String res) {
                BindBrandResponse brandResponse = new Gson().fromJson(res, BindBrandResponse.class);
                // Only code 200 changes anything; any other code leaves the cached list shown by
                // initView on screen as it was.
                if (brandResponse.getCode() == 200) {
                    mData.clear();
                    mData.addAll(brandResponse.getData().getData());
                    // Joins non-empty names with "-" by prefixing each with a dash and then
                    // dropping the first dash. For example, ["A", "", "B"] builds "-A-B", which
                    // becomes "A-B". An empty or all-empty list stays an empty string.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String string : mData) {
                        if (!TextUtils.isEmpty(string)) {
                            stringBuffer.append("-").append(string);
                        }
                    }
                    if (stringBuffer.length() != 0) {
                        stringBuffer.delete(0, 1);
                    }
                    CommCache.saveOwnedCar(VehicleManagementActivity.this, stringBuffer.toString());
                    // A chosen car already in the cache is kept even if the server list no longer
                    // contains it; only when none is cached does the first entry become chosen.
                    if (TextUtils.isEmpty(CommCache.getChosenCar(VehicleManagementActivity.this))) {
                        if (mData.size() > 0) {
                            mAdapter.setChosenCar(mData.get(0));
                            CommCache.saveChosenCar(VehicleManagementActivity.this, mData.get(0));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String e) {
                ToastUtil.showToast(VehicleManagementActivity.this, R.string.network_connection_hint);
            }
        });
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.vehicle_management);
        mLv = findViewById(R.id.lv_vehicle_management);
        ivVehicleAdd = findViewById(R.id.iv_vehicle_add);
        ivVehicleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult reads the "car" extra from any RESULT_OK reply without checking
                // this request code.
                startActivityForResult(new Intent(VehicleManagementActivity.this, CarActivity.class), 1);
            }
        });
        mData = new ArrayList<>();
        // Cached values are shown at once, so the list is filled before the network reply arrives
        // and replaces it.
        String owner = CommCache.getOwnedCar(this);
        String chosenCar = CommCache.getChosenCar(this);
        if (!TextUtils.isEmpty(owner)) {
            String[] split = owner.split("-");
            for (int i = 0; i < split.length; i++) {
                mData.add(split[i]);
            }
        }
        mAdapter = new VehicleManagementAdapter(this, mData, chosenCar);
        mLv.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String car = data.getStringExtra("car");
            saveData(car);
        }
    }

    /**
     * Duplicates are ignored. The insert rule depends on the current size. An empty list simply
     * gets the car appended. One item: the new car goes first and becomes the chosen car. Two: it
     * is inserted at index 1. Three or more: index 2 is removed and the car appended, e.g. [A, B,
     * C] plus D gives [A, B] and then [A, B, D].
     */
    private void saveData(String car) {
        if (mData.contains(car)) {
            return;
        }
        if (mData.size() == 1) {
            mData.add(0, car);
            CommCache.saveChosenCar(VehicleManagementActivity.this, car);
            mAdapter.setChosenCar(car);
        } else if (mData.size() == 2) {
            mData.add(1, car);
        } else {
            if (mData.size() > 2) {
                mData.remove(2);
            }
            mData.add(car);
        }
        // The adapter holds mData itself, so this refresh shows the edited list before it is
        // written to the cache.
        mAdapter.notifyDataSetChanged();
        // Same dash join as in initData, so the cached string matches the displayed list and
        // initView can split it back on the next visit.
        StringBuffer stringBuffer = new StringBuffer();
        for (String string : mData) {
            if (!TextUtils.isEmpty(string)) {
                stringBuffer.append("-").append(string);
            }
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(0, 1);
        }
        CommCache.saveOwnedCar(VehicleManagementActivity.this, stringBuffer.toString());
    }
}
