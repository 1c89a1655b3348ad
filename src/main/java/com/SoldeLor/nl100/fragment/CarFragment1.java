package com.SoldeLor.nl100.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BaseActivity;
import com.SoldeLor.nl100.adapter.CarAdapter1;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.bean.SaveMerCarBean;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.utils.UnusualCodes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of CarActivity: the vehicles the server offers in one category (classic) of the root
 * menu. A tap adds the vehicle to the user's own vehicles on the server and ends CarActivity with
 * it. Vehicles already added are marked selected and cannot be tapped (CarAdapter1.isEnabled).
 */
public class CarFragment1 extends Fragment {

    private GridView mGv;
    private List<RootBean.MenuBean.SoftwareBean> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_gv, container, false);
        mGv = view.findViewById(R.id.gv_car);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "rootBean" is the whole filtered menu of CarActivity; "carType" picks this tab's part.
        String carType = getArguments().getString("carType");
        RootBean rootBean = (RootBean) getArguments().getSerializable("rootBean");
        mData = new ArrayList<>();
        for (RootBean.MenuBean menu : rootBean.getMenu()) {
            if (menu.getClassic().equals(carType)) {
                mData.addAll(menu.getSoftware());
            }
        }
        mGv.setAdapter(new CarAdapter1(getActivity(), mData));
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindVehicle(mData.get(position));
            }
        });
    }

    /**
     * Adds the vehicle to this serial number's own vehicles on the server (BIND_VEHICLE, with the
     * code that CarActivity set from the server's list), then ends CarActivity with RESULT_OK and
     * the vehicle's name as the String extra "car": the name shown on the tile (CarAdapter1),
     * getName, or getVehicleName when there is none.
     */
    private void bindVehicle(final RootBean.MenuBean.SoftwareBean data) {
        final BaseActivity activity = (BaseActivity) getActivity();
        Map<String, String> map = new HashMap<>();
        map.put("serialNumber", PreferencesUtil.getSerPreferences(activity));
        map.put("carcode", data.getCode());
        activity.showDialog();
        HttpClient httpClient = new HttpClient.Builder().setUrl(SdkConstants.BIND_VEHICLE).create();
        httpClient.requestPost(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                activity.dismissDialog();
                SaveMerCarBean bean = new Gson().fromJson(response, SaveMerCarBean.class);
                if (bean.getCode() != 200) {
                    UnusualCodes.WarnCode(activity, bean.getCode(), bean.getMessage());
                    return;
                }
                String car = data.getName() != null ? data.getName() : data.getVehicleName();
                Intent intent = new Intent();
                intent.putExtra("car", car);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void onFailure(String error) {
                activity.dismissDialog();
                ToastUtil.showToast(activity, R.string.network_connection_hint);
            }
        });
    }
}
