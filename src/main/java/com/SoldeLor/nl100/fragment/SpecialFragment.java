/*
 * Shows vehicle software in a tabbed pager, one tab per region group read from a per-type
 * Config.bin through Diagnose.ReadCFG and parsed from JSON into SupportVehicle. For products
 * starting with "ND201" other than "ND201ALL", software is kept only if it appears in a cached
 * server app list; for other products it is filtered by the optional CarType argument. initData
 * reads the arguments, resets mData, and asks getTabRegion for titles while it fills mData in the
 * same order, then installs a fresh MyPagerAdapter. If that cached list is empty, getTabRegion
 * starts getJson and returns no tabs, and a later successful reply reruns initData.
 */
package com.SoldeLor.nl100.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.bean.SupportVehicle;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.HttpLoggingInterceptor;
import com.SoldeLor.nl100.net.HttpService;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.TD.Model.Diagnose;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * 特殊功能
 */

public class SpecialFragment extends Fragment {

    /**
     * Checked in onResume to decide whether to rebuild the tabs; initData sets it back to false
     * after each rebuild.
     */
    public static boolean sAppChange;
    private TabLayout mTl;
    private ViewPager mVp;
    /**
     * One software list per tab, index-aligned with the titles getTabRegion returns; recreated on
     * each initData and read by MyPagerAdapter.getItem.
     */
    private List<ArrayList<SupportVehicle.VehicleBean.SoftwareBean>> mData;
    private MyPagerAdapter mFragmentAdapter;
    /**
     * From the "type" argument; names the folder holding Config.bin and is passed on to each
     * CarFragment2.
     */
    private String mType;
    /**
     * From the "CarType" argument; when non-empty, only software whose English, CN or TW name
     * equals it exactly is kept, and this applies to non-ND201 products only.
     */
    private String CarType;
    private RootBean.MenuBean.SoftwareBean mArgSoftware;
    private LinearLayout mLlNoData;

    private Call<ResponseBody> call;
    private File file;
    private String message;
    private BaseDataResponse responses;
    private HttpService mService;
    private int tabSelectedPosition = 0;


    /**
     * Only "type" is put in the arguments here, so initData reads null for "CarType" and
     * "softwareData" on fragments built this way.
     */
    public static SpecialFragment getInstance(String type) {
        SpecialFragment fragment = new SpecialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTl = (TabLayout) view.findViewById(R.id.tl_car);
        mVp = (ViewPager) view.findViewById(R.id.vp_car);
        mLlNoData = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // Without a token the button opens LoginActivity; with one it builds the file path from
        // storage path index 1 and the serial number, then calls AppFileUtil.checkBaseData.
        view.findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(FlApplication.sToken)){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    String serPreferences = PreferencesUtil.getSerPreferences(getActivity());
                    file = new File(AppFilePath.getPath(1) + File.separator +serPreferences);
                    AppFileUtil.checkBaseData(getActivity());
                }
            }
        });
        // Tab titles come from the adapter's getPageTitle, so the TabLayout follows whatever
        // adapter initData installs later.
        mTl.setupWithViewPager(mVp);
        mVp.setCurrentItem(tabSelectedPosition);
        mTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelectedPosition = tab.getPosition();
                mVp.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Builds a Retrofit service with a 30-second connect timeout and logging set to NONE, stores
     * it in mService and wraps it in an HttpClient; a null or empty url throws
     * IllegalArgumentException before any client is built.
     */
    public HttpClient create(String url) {
        Retrofit.Builder builder = new Retrofit.Builder();
        if (!TextUtils.isEmpty(url)) {
            builder.baseUrl(url);
        } else {
            throw new IllegalArgumentException();
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
        builder.client(okHttpClient);
        Retrofit retrofit = builder.build();
        mService = retrofit.create(HttpService.class);

        return new HttpClient(mService);
    }

    /**
     * Fetches the app list for this serial number. On code 200 the reply is cached and initData
     * runs again; getTabRegion then finds the cache filled and does not fetch again. Code 500 and
     * failures are ignored, leaving the tabs empty, and so is a reply that comes after the
     * fragment has left its screen.
     */
    private void getJson() {
        String serPreferences = PreferencesUtil.getSerPreferences(getActivity());
        String languageCode = AppFilePath.getPath(0);

        // The query carries the serial number, the build's VERSION_TYPE as softState, and the
        // language code from storage path index 0.
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serPreferences);
        params.put("softState", Config.VERSION_TYPE+"");
        params.put("languageCode", languageCode);
        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants.URL_APP_LIST).create();
        client.requestGet(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (!isAdded()) {
                    return;
                }
                // The reply is passed through LangUtils.getlangUI before parsing, and that
                // processed text is what gets cached.
                String currentLangData = LangUtils.getlangUI(data);
                Gson gson = new Gson();
                SoftResponse softResponse = gson.fromJson(currentLangData, SoftResponse.class);
                // Codes other than 200 and 500 also fall through without any action.
                switch (softResponse.getCode()) {
                    case 200:
                        CommCache.saveVehicleInfo(getActivity(),currentLangData);
                        initData();
                        break;
                    case 500:
                        break;
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    /**
     * Returns tab titles and appends to mData in step. For example, if groups "EUROPE" and "ASIA"
     * have 3 and 0 kept entries, the result is ["EUROPE"] and mData holds one list of 3. The
     * no-data view is shown when no title results.
     */
    public List<String> getTabRegion() {
        List<String> list = new ArrayList<>();
        String vehicleInfo = CommCache.getVehicleInfo(getActivity());
        String product = CommCache.getProduct(getActivity());
        // An empty cache makes this return an empty list right after starting getJson, without
        // touching mLlNoData. For example, "ND201X" takes this path, while "ND201ALL" and "ABC" do
        // not.
        if (TextUtils.isEmpty(vehicleInfo) && !product.equals("ND201ALL") && product.startsWith("ND201")){
            getJson();
            return list;
        }

        List<SoftResponse.DataBean.SoftwareBean> softDataList = new ArrayList<>();

        // Flattens the software entries of every data group in the cached reply into one list of
        // allowed codes.
        if (!product.equals("ND201ALL") && product.startsWith("ND201")) {
            Gson gson = new Gson();
            SoftResponse softResponse = gson.fromJson(vehicleInfo, SoftResponse.class);
            for (SoftResponse.DataBean dataBean : softResponse.getData()) {
                softDataList.addAll(dataBean.getSoftware());
            }
        }

        // Config.bin lives under storage path index 5 in a folder named by mType; the path reaches
        // ReadCFG as bytes in the platform default charset.
        String path = AppFilePath.getPath(5) + File.separator + mType + File.separator + "Config.bin";
        Diagnose diagnose = new Diagnose();
        String data = diagnose.ReadCFG(path.getBytes());
        String jsonData = LangUtils.getlangUI(data);

        Gson g = new Gson();
        SupportVehicle supportVehicle = g.fromJson(jsonData, SupportVehicle.class);
        // Gson returns null for a null or empty string, so an unreadable config adds no tabs and
        // leads to the no-data view.
        if (supportVehicle != null) {
            for (SupportVehicle.VehicleBean vehicle : supportVehicle.getVehicle()) {
                ArrayList<SupportVehicle.VehicleBean.SoftwareBean> sList = new ArrayList<>();
                for (SupportVehicle.VehicleBean.SoftwareBean software : vehicle.getSoftware()) {
                    if (!product.equals("ND201ALL") && product.startsWith("ND201")) {
                        for (SoftResponse.DataBean.SoftwareBean s : softDataList) {
                            // A software entry is kept when its VehicleName equals any cached
                            // SoftwareCode; the break adds it at most once even when codes repeat.
                            if (s.getSoftwareCode().equals(software.getVehicleName())) {
                                sList.add(software);
                                break;
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(CarType)) {
                            if (software.getVehicleName().contentEquals(CarType)
                                    || software.getVehicleName_CN().contentEquals(CarType)
                                    || software.getVehicleName_TW().contentEquals(CarType)) {
                                sList.add(software);
                            }
                        } else {
                            sList.add(software);
                        }
                    }
                }
                // Groups with nothing kept get no tab, which keeps list and mData the same length
                // and order.
                if (sList.size() > 0) {
                    list.add(vehicle.getClassic());
                    mData.add(sList);
                }
            }
        }

        mLlNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        return list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mVp and mLlNoData already exist when initData uses them.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on resume only when sAppChange is set; getActivity must be non-null because the
        // cache reads need it.
        if (getActivity() != null && sAppChange){
            initData();
        }
    }

    private void initData() {
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            CarType = getArguments().getString("CarType");
            String softwareData = getArguments().getString("softwareData");
            if (softwareData != null) {
                Gson gson = new Gson();
                // The softwareData argument is JSON for a RootBean software entry; without it an
                // empty bean is used.
                mArgSoftware = gson.fromJson(softwareData, RootBean.MenuBean.SoftwareBean.class);
            } else {
                mArgSoftware = new RootBean.MenuBean.SoftwareBean();
            }

        }
        // getTabRegion only appends, so mData must be reset before each call to avoid stale pages.
        mData = new ArrayList<>();
        ApplyPermissionsUtil.checkRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,102);
        List<String> title = getTabRegion();
        // A new adapter is installed on every rebuild, including the empty one that is set while
        // getJson is pending.
        mFragmentAdapter = new MyPagerAdapter(getChildFragmentManager(), title);
        mVp.setAdapter(mFragmentAdapter);
        sAppChange = false;
    }

    /**
     * Supplies one CarFragment2 per tab title, each built from the mData list at the same
     * position.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> carTypes;

        public MyPagerAdapter(FragmentManager fm, List<String> carTypes) {
            super(fm);
            this.carTypes = carTypes;
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            CarFragment2 fragment = CarFragment2.getInstance(mData.get(position),mType);
            // Records fragments in the order getItem creates them, and getMyFragment indexes this
            // list.
            fragments.add(fragment);
            return fragment;
        }

        Fragment getMyFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return carTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = carTypes.get(position);
            String currentLang = PreferencesUtil.getLanguagePreferences(FlApplication.sInstance);
            // Only CN and TW get translated names for the five known regions; any other language
            // or region name keeps the raw title.
            switch (carTypes.get(position)){
                case "CHINA":
                    title = "CN".equals(currentLang)?"中国":"TW".equals(currentLang)?"中國":title;
                    break;
                case "EUROPE":
                    title = "CN".equals(currentLang)?"欧洲":"TW".equals(currentLang)?"歐洲":title;
                    break;
                case "ASIA":
                    title = "CN".equals(currentLang)?"亚洲":"TW".equals(currentLang)?"亞洲":title;
                    break;
                case "AUSTRALIA":
                    title = "CN".equals(currentLang)?"澳大利亚":"TW".equals(currentLang)?"澳大利亞":title;
                    break;
                case "AMERICA":
                    title = "CN".equals(currentLang)?"美国":"TW".equals(currentLang)?"美國":title;
                    break;
            }
            return title;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments with this id, so a region whose name is
            // unchanged gets its existing fragment back from the FragmentManager instead of a new
            // getItem call.
            return carTypes.get(position).hashCode();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes the pager treat every page as changed whenever the data set is refreshed.
            return POSITION_NONE;
        }
    }
}
