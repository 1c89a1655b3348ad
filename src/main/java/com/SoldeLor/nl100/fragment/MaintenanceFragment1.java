package com.SoldeLor.nl100.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of MaintenanceFragment: a vehicle bound to this serial number. It shows the installed
 * software of the root menu that carries the vehicle's name, in a MaintenanceFragments child, so a
 * tap starts the diagnosis the same way as on the brand pages.
 */
public class MaintenanceFragment1 extends Fragment {

    private String mName;

    /**
     * name is the vehicle's name in the current language (cname for CN, ename otherwise), the name
     * CarActivity matched against the root menu when the vehicle was chosen. index is the page's
     * position in MaintenanceFragment; the page itself needs only the name.
     */
    public static MaintenanceFragment1 getInstance(String name, int index) {
        MaintenanceFragment1 fragment = new MaintenanceFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mName = getArguments().getString("name");
        // As in CarFragment: a new child with a freshly read list each time the view is built,
        // because a restored MaintenanceFragments has lost its list. Type 0 is the root menu's
        // type in BrandFragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_car_fragment, MaintenanceFragments.getInstance(getSoftware(), false, 0))
                .commit();
    }

    /**
     * The installed entries named like the vehicle in root_&lt;lang&gt;.json, read the way
     * CarActivity.getRootBeans reads it when the vehicle is chosen: name compared ignoring case,
     * first category skipped.
     */
    private List<RootBean.MenuBean.SoftwareBean> getSoftware() {
        List<RootBean.MenuBean.SoftwareBean> list = new ArrayList<>();
        String json = AppFileUtil.getJson(AppFilePath.getPath(6) + File.separator + "root_" + AppFilePath.getPath(0) + ".json");
        if (TextUtils.isEmpty(json) || mName == null) {
            return list;
        }
        List<RootBean.MenuBean> menu = new Gson().fromJson(json, RootBean.class).getMenu();
        for (int i = 1; i < menu.size(); i++) {
            for (RootBean.MenuBean.SoftwareBean software : menu.get(i).getSoftware()) {
                if (mName.equalsIgnoreCase(software.getName()) && CarFragment.isInstalled(software)) {
                    list.add(software);
                }
            }
        }
        return list;
    }
}
