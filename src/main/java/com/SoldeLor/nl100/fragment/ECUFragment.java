/*
 * Shows one page per vehicle category that has installed diagnostic data, and a no-data panel when
 * none is found. getTabRegion reads a localized JSON menu from local storage and keeps each
 * category whose software entries include a directory holding the expected Data_ .bin file.
 * initData turns that list into MyPagerAdapter pages, each a CarFragment. It runs once in
 * onActivityCreated and again in onResume while the static sAppChange flag is set. The store
 * button checks location and then either opens login or runs the base-data check.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.HttpLoggingInterceptor;
import com.SoldeLor.nl100.net.HttpService;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.CheckRequestLocation;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ECUFragment extends Fragment {

    private TabLayout mTl;
    private ViewPager mVp;
    private MyPagerAdapter mFragmentAdapter;
    private int tabSelectedPosition = 0;

    private LinearLayout mLlNoData;
    /**
     * 设置app是否变化
     */
    public static boolean sAppChange = false;
    private Call<ResponseBody> call;
    private HttpService mService;
    private SoftResponse responses;
    private BaseDataResponse responses_jic;
    private File file;
    private String message;

    /**
     * Takes no arguments and returns a new instance on each call, so every caller gets its own
     * fragment.
     */
    public static ECUFragment getInstance() {
        return new ECUFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run here, before onActivityCreated calls initData, because initData uses
        // the pager and no-data views that initView looks up.
        View rootView = inflater.inflate(R.layout.fragment_brand, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mTl = rootView.findViewById(R.id.tl_car);
        mVp = rootView.findViewById(R.id.vp_car);
        mLlNoData = rootView.findViewById(R.id.ll_no_data);
        rootView.findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing further when the location check returns false.
                if (!CheckRequestLocation.mCheckRequestLocation(getActivity())) {
                    return;
                }
                // An empty or null token sends the user to login; otherwise the file path is built
                // from getPath(1) plus the stored preference value before the base-data check
                // runs.
                if (TextUtils.isEmpty(FlApplication.sToken)) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    file = new File(AppFilePath.getPath(1) + File.separator + PreferencesUtil.getSerPreferences(getActivity()));
                    AppFileUtil.checkBaseData(getActivity());
                }
            }
        });

        // Linking the tabs to the pager makes the tab titles come from MyPagerAdapter.getPageTitle
        // each time an adapter is set.
        mTl.setupWithViewPager(mVp);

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
        // The tab strip stays linked to the pager but is hidden, so selecting a category is done
        // through the pager itself.
        mTl.setVisibility(View.GONE);
    }

    /**
     * Builds a new Retrofit client for the given base URL on each call and also stores the service
     * in mService. A null or empty URL throws IllegalArgumentException before anything is built.
     * Connections time out after 30 seconds, and the logging level is NONE.
     */
    public HttpClient create(String mConfigEntity) {
        Retrofit.Builder retrofit = new Retrofit.Builder();
        if (!TextUtils.isEmpty(mConfigEntity)) {
            retrofit.baseUrl(mConfigEntity);
        } else {
            throw new IllegalArgumentException();
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
        retrofit.client(client);
        Retrofit mRestAdapter = retrofit.build();
        mService = mRestAdapter.create(HttpService.class);
        return new HttpClient(mService);
    }

    /**
     * 获取所有车型
     */
    public List<String> getTabRegion() {
        List<String> carType = new ArrayList<>();
        // The menu file is root_ECUProgramme_ followed by getPath(0) and .json, inside the
        // getPath(6) directory. A missing or empty result returns an empty list, which initData
        // shows as no data.
        String json = AppFileUtil.getJson(AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_" + AppFilePath.getPath(0) + ".json");
        if (TextUtils.isEmpty(json)) {
            return carType;
        }
        // The JSON is passed through LangUtils before Gson parses it.
        String mJson = LangUtils.getlangUI(json);
        Gson gson = new Gson();
        RootBean mRootBean = gson.fromJson(mJson, RootBean.class);
        List<RootBean.MenuBean> temp = mRootBean.getMenu();
        // Each menu entry adds its category at most once: the break stops at the first software
        // entry whose directory holds the data file. For example, with three entries where only
        // the second has the file, the name is added once and the third is never checked. Two menu
        // entries that share a category name can each add it.
        for (int i = 0; i < temp.size(); i++) {
            String classic = temp.get(i).getClassic();
            if (classic.equalsIgnoreCase("Specfunc") || classic.equalsIgnoreCase("特殊功能")) {
                continue;
            }
            for (RootBean.MenuBean.SoftwareBean mSoftwareBean : temp.get(i).getSoftware()) {
                File mFileDir = new File(AppFilePath.getPath(4) + File.separator + mSoftwareBean.getDiagDir());
                if (mFileDir.exists()) {
                    File fileName = new File(mFileDir, "Data_" + AppFilePath.getPath(0) + ".bin");
                    if (fileName.exists()) {
                        carType.add(classic);
                        break;
                    }
                }
            }
        }
        return carType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Asks for read permission with request code 102; the file scan on the next line runs
        // straight away in either case.
        ApplyPermissionsUtil.checkRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 102);
        List<String> carType = getTabRegion();
        // With no categories, the adapter is dropped. The no-data panel is shown and the flag
        // cleared only when read permission is held, so without it sAppChange keeps its value and
        // a later onResume can scan again.
        if (carType.size() == 0) {
            mVp.setAdapter(null);
            mFragmentAdapter = null;
            if (ApplyPermissionsUtil.checkHavePermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mLlNoData.setVisibility(View.VISIBLE);
                sAppChange = false;
            }
        } else {
            mLlNoData.setVisibility(View.GONE);
            mFragmentAdapter = new MyPagerAdapter(getChildFragmentManager(), carType);
            mVp.setAdapter(mFragmentAdapter);
            // The flag is cleared once tabs are built, or on an empty result while read permission
            // is granted.
            sAppChange = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }
        if (sAppChange) {
            initData();
        }

    }

    /**
     * Supplies one CarFragment per category name, each created with mode 3.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private List<String> carTypes;
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<String> carType) {
            super(fm);
            this.carTypes = carType;
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no cached fragment for the item, so
            // the list grows in creation order; that order need not match page positions.
            CarFragment carFragment = CarFragment.getInstance(carTypes.get(position), 3);
            fragments.add(carFragment);
            return carFragment;
        }

        @Override
        public int getCount() {
            return carTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return carTypes.get(position);
        }

        Fragment getMyFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Taking the ID from the category name's hash lets a page reuse its cached fragment
            // when the same name comes back at another position.
            return carTypes.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager recheck every page when the data changes,
            // rather than keeping old pages in place.
            return POSITION_NONE;
        }
    }
}
