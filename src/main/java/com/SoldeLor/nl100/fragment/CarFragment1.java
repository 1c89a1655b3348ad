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
import com.SoldeLor.nl100.adapter.CarAdapter1;
import com.SoldeLor.nl100.bean.RootBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of CarActivity: the user's vehicles in one category (classic) of the root menu. A tap
 * ends CarActivity with RESULT_OK and the vehicle's name as the String extra "car". Vehicles
 * marked selected are shown as such and cannot be tapped (CarAdapter1.isEnabled).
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
                RootBean.MenuBean.SoftwareBean data = mData.get(position);
                // The name shown on the tile (CarAdapter1): getName, or getVehicleName when
                // there is none. The callers keep it as the vehicle's name.
                String car = data.getName() != null ? data.getName() : data.getVehicleName();
                Intent intent = new Intent();
                intent.putExtra("car", car);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }
}
