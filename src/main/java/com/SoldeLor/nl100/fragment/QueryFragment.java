/*
 * Shows a grid of three query entries, each opening its own activity when tapped. The grid is
 * looked up in onCreateView and filled in onActivityCreated, which runs later, so mGv is already
 * set there.
 */
package com.SoldeLor.nl100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CarInquireActivity;
import com.SoldeLor.nl100.activity.DTCQueryActivity;
import com.SoldeLor.nl100.activity.DictionaryNetActivity;
import com.SoldeLor.nl100.adapter.FragmentAdapter;
import com.SoldeLor.nl100.bean.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends Fragment {
    private GridView mGv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_obd, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        mGv = (GridView) inflate.findViewById(R.id.gv_obd_fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order of these entries sets the positions the click switch below relies on: 0 DTC
        // query, 1 dictionary, 2 VIN query.
        List<CommonBean> data = new ArrayList<>();
        data.add(new CommonBean(getString(R.string.dtc_query), R.mipmap.oth_ico_dtc));
        data.add(new CommonBean(getString(R.string.dictionary), R.mipmap.oth_ico_dic));
        data.add(new CommonBean(getString(R.string.vin_query), R.mipmap.res_ico_gea_0000_res_ico_vehicle_query));
        FragmentAdapter adapter = new FragmentAdapter(getActivity(), data);
        mGv.setAdapter(adapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position alone picks the activity; a position outside 0 to 2 does nothing.
                switch (i) {
                    case 0:
                        startActivity(new Intent(getActivity(), DTCQueryActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), DictionaryNetActivity.class));
                        break;
                    case 2:
                        Intent vin = new Intent(getActivity(), CarInquireActivity.class);
                        startActivity(vin);
                        break;
                }
            }
        });
    }
}
