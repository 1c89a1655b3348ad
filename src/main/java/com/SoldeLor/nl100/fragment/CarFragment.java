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
 * One group (classic) of the ECU programme menu, a page of ECUFragment. The installed software of
 * the group is handed to a MaintenanceFragments child, so the grid and what a tap does (json
 * sub-menu, VCI / demo-mode checks, start of the diagnosis) are those of the brand pages.
 */
public class CarFragment extends Fragment {

    private String mCarType;
    private int mType;

    /**
     * carType is the classic of the group in root_ECUProgramme_&lt;lang&gt;.json; type is passed on to
     * MaintenanceFragments.
     */
    public static CarFragment getInstance(String carType, int type) {
        CarFragment fragment = new CarFragment();
        Bundle bundle = new Bundle();
        bundle.putString("carType", carType);
        bundle.putInt("type", type);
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
        mCarType = getArguments().getString("carType", "");
        mType = getArguments().getInt("type", 0);
        // MaintenanceFragments holds its list in a field, so a child restored by the fragment
        // manager comes back empty: a new child with a freshly read list replaces it every time
        // the view is built.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_car_fragment, MaintenanceFragments.getInstance(getSoftware(), false, mType))
                .commit();
    }

    /**
     * The installed software of group mCarType, read from the same file as ECUFragment's tabs.
     */
    private List<RootBean.MenuBean.SoftwareBean> getSoftware() {
        List<RootBean.MenuBean.SoftwareBean> list = new ArrayList<>();
        String json = AppFileUtil.getJson(AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_" + AppFilePath.getPath(0) + ".json");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        RootBean rootBean = new Gson().fromJson(json, RootBean.class);
        for (RootBean.MenuBean menu : rootBean.getMenu()) {
            if (!mCarType.equals(menu.getClassic())) {
                continue;
            }
            for (RootBean.MenuBean.SoftwareBean software : menu.getSoftware()) {
                if (isInstalled(software)) {
                    list.add(software);
                }
            }
        }
        return list;
    }

    /**
     * The rule of the brand pages (BrandFragment.getTabRegion, MaintenanceFragments.getData): an
     * item with a json sub-menu needs that file and one installed vehicle in it, any other item
     * needs getPath(4)/&lt;diagDir&gt;/Data_&lt;lang&gt;.bin.
     */
    static boolean isInstalled(RootBean.MenuBean.SoftwareBean software) {
        if (!TextUtils.isEmpty(software.getJsonMenu())) {
            String jsonPath = AppFilePath.getPath(6) + File.separator + software.getJsonMenu();
            return new File(jsonPath).exists() && AppFilePath.ExistDiagDatabase(jsonPath, "");
        }
        return AppFilePath.ExistDiagDatabase(software, "");
    }
}
