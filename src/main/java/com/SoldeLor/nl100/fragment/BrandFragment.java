/*
 * Shows a tabbed pager of maintenance menus built from a root JSON catalogue stored on the device.
 * getTabRegion picks the catalogue file from the fragment's "type" argument, or from an explicit
 * "jsonFile" argument. It parses the file with Gson and turns each menu group that has at least
 * one usable software entry into a tab title plus a MaintenanceFragments page. initData runs on
 * every onStart and installs a fresh BaseFragmentPagerAdapter. A local broadcast receiver, live
 * only between onStart and onStop, rebuilds the tabs filtered by a vehicle name or restores the
 * unfiltered list, but only for broadcasts whose type equals this fragment's type.
 */
package com.SoldeLor.nl100.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.adapter.BaseFragmentPagerAdapter;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.HttpLoggingInterceptor;
import com.SoldeLor.nl100.net.HttpService;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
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

/**
 * Instances should come from one of the getInstance factories, because initView reads
 * getArguments() without a null check.
 */
public class BrandFragment extends Fragment {

    private final static String TAG = "BrandFragment";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Stays null until a non-empty tab list is first shown. initData always replaces it, while the
     * receiver and back_initData reuse an existing one through removeAllFragment and addFragments.
     */
    public BaseFragmentPagerAdapter mAdapter;
    /**
     * Static, so it is shared by every instance of this fragment; initData sets it back to false
     * after installing a new adapter.
     */
    public static boolean sAppChange = false;
    /**
     * Shown when the catalogue yields no tabs, and hidden again whenever a non-empty list is
     * installed.
     */
    private LinearLayout mLlNoData;

    private List<AppData> mData;
    private String message;
    private SoftResponse responses;
    private BaseDataResponse responses_jic;

    /**
     * Assigned as a side effect of create(), which also wraps it in the returned HttpClient.
     */
    private HttpService mService;
    private Call<ResponseBody> call;
    /**
     * Read from the "type" argument, defaulting to 0. It chooses the root catalogue in
     * getTabRegion and is compared with each broadcast's TYPE_DATA extra.
     */
    private int mType;
    /**
     * When non-empty, this file name under the AppFilePath.getPath(6) directory replaces the
     * type-based catalogue choice and forces the non-compact layout.
     */
    private String mStrJsonFile;
    /**
     * Kept up to date by the tab listener in initView and copied into tabLastSelectedPosition in
     * onStop.
     */
    private int tabSelectedPosition = 0;
    private int tabLastSelectedPosition = 0;

    /**
     * Leaves "jsonFile" unset, so getTabRegion chooses the catalogue from the type alone.
     */
    public static BrandFragment getInstance(int type) {
        BrandFragment fragment = new BrandFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * jsonFile is a file name relative to the AppFilePath.getPath(6) directory and takes
     * precedence over the type when loading the catalogue.
     */
    public static BrandFragment getInstance(int type, String jsonFile) {
        BrandFragment fragment = new BrandFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("jsonFile", jsonFile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain tl_car, vp_car, ll_no_data and btn_store, because initView looks
        // up all four by id.
        View view = inflater.inflate(R.layout.fragment_brand, container, false);
        initView(view);
        // mData is recreated empty each time the view is inflated.
        mData = new ArrayList<>();
        return view;
    }

    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.tl_car);
        mViewPager = view.findViewById(R.id.vp_car);
        mLlNoData = view.findViewById(R.id.ll_no_data);

        view.findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty global token means nobody is logged in, so the button opens the login
                // screen instead of the store check.
                if (TextUtils.isEmpty(FlApplication.sToken)) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // Builds a folder under AppFilePath.getPath(1) named by the
                    // PreferencesUtil.getSerPreferences value and creates it when absent, before
                    // AppFileUtil.checkBaseData runs. mkdir creates only the last path segment, so
                    // the getPath(1) parent has to exist already.
                    File file = new File(AppFilePath.getPath(1) + File.separator + PreferencesUtil.getSerPreferences(getActivity()));
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    AppFileUtil.checkBaseData(getActivity());
                }
            }
        });

        // Requires arguments to be set; a fragment built without a getInstance factory would fail
        // here with a NullPointerException.
        mType = getArguments().getInt("type", 0);
        mStrJsonFile = getArguments().getString("jsonFile");

        // Links the tab strip to the pager, so tabs follow whatever adapter is later set on
        // mViewPager.
        mTabLayout.setupWithViewPager(mViewPager);
        // Only the selected position is recorded; unselect and reselect events are ignored.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelectedPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Type 10 hides the tab strip at creation, but initData shows it again when the catalogue
        // yields more than one tab.
        if (mType == 10) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Retrofit client for the given base URL. A null or empty url_root throws
     * IllegalArgumentException before any HTTP client is built. Retrofit also rejects a base URL
     * that does not end in "/". Logging is set to NONE and the connect timeout to 30 seconds. The
     * created HttpService is kept in mService as well as being wrapped in the returned HttpClient.
     */
    public HttpClient create(final String url_root) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        if (!TextUtils.isEmpty(url_root)) {
            retrofitBuilder.baseUrl(url_root);
        } else {
            throw new IllegalArgumentException();
        }
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build();
        retrofitBuilder.client(okHttpClient);
        Retrofit retrofit = retrofitBuilder.build();
        mService = retrofit.create(HttpService.class);
        return new HttpClient(mService);
    }

    /**
     * 功能 根据root json解析得到 车系和系统
     */
    public List<String> getTabRegion(String vehicleName, List<Fragment> fragments) {

        // The caller's list is emptied first, and titles and fragments are appended in pairs, so
        // regionList.get(i) always labels fragments.get(i).
        fragments.clear();
        LogUtil.it(TAG, "getTabRegion() mType = " + mType + " vehicleName = " + vehicleName);
        // Passed to every MaintenanceFragments page. Only types 2 and 12 set it to true; the
        // jsonFile override and every other type leave it false.
        boolean isCompact = false;
        List<String> regionList = new ArrayList<>();
        String strReadPathdiag = "";
        String getRootJson = "";
        if (TextUtils.isEmpty(mStrJsonFile)) {
            //有紧凑布局页面的
            if (mType == 2) {
                // Every type branch follows one pattern. It uses root_<name>_<getPath(0)>.json
                // when getPath(0) returns CN or TW, and root_<name>_EN.json otherwise. If the
                // chosen file does not exist, it falls back to the EN file in the same getPath(6)
                // directory.
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_Serveice_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_Serveice_EN.json";
                }

                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_Serveice_EN.json";
                }
                isCompact = true;
            } else if (mType == 4) {
                // Example: with type 4 and getPath(0) returning "TW", the path is
                // <getPath(6)>/root_IMMO_TW.json; if that file is absent it becomes
                // <getPath(6)>/root_IMMO_EN.json.
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_IMMO_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_IMMO_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_IMMO_EN.json";
                }
                isCompact = false;
            } else if (mType == 10) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_EN.json";
                }
                isCompact = false;
            } else if (mType == 11) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_HD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
                }
                isCompact = false;
            } else if (mType == 15) {
                // Types 15 and 18 both read the root_EV catalogue, so they produce the same tabs
                // apart from the type passed on to each page.
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EV_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EV_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EV_EN.json";
                }
                isCompact = false;
            } else if (mType == 18) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EV_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EV_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EV_EN.json";
                }
                isCompact = false;
            } else if (mType == 17) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_EN.json";
                }
                isCompact = false;
            } else if (mType == 12) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_AllService_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_AllService_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_AllService_EN.json";
                }
                isCompact = true;
            } else if (mType == 1010) {
                // This branch and the types 1001 to 1011 that follow do not assign isCompact, so
                // it keeps its initial false.
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_TPMS_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_TPMS_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_TPMS_EN.json";
                }
            } else if (mType == 1001) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_NewEnergyHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_NewEnergyHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_NewEnergyHD_EN.json";
                }
            } else if (mType == 1002) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_Guo6HD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_Guo6HD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_Guo6HD_EN.json";
                }
            } else if (mType == 1003) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_AgriculturalHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_AgriculturalHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_AgriculturalHD_EN.json";
                }
            } else if (mType == 1004) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_ConstructionHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_ConstructionHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_ConstructionHD_EN.json";
                }
            } else if (mType == 1005) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_DPFHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_DPFHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_DPFHD_EN.json";
                }
            } else if (mType == 1006) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_SpeedLimitHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_SpeedLimitHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_SpeedLimitHD_EN.json";
                }
            } else if (mType == 1011) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_TruckHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_TruckHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_TruckHD_EN.json";
                }
            } else if (mType == 1007) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_SCRHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_SCRHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_SCRHD_EN.json";
                }
            } else if (mType == 1008) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_OBD2HD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_OBD2HD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_OBD2HD_EN.json";
                }
            } else if (mType == 1009) {
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_IDLEHD_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_IDLEHD_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_IDLEHD_EN.json";
                }
            } else {
                // Any type without its own branch, including the default 0, reads the plain
                // root_<getPath(0)>.json or root_EN.json catalogue.
                if (AppFilePath.getPath(0).equals("CN") || AppFilePath.getPath(0).equals("TW")) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_" + AppFilePath.getPath(0) + ".json";
                } else {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EN.json";
                }
                if (!new File(strReadPathdiag).exists()) {
                    strReadPathdiag = AppFilePath.getPath(6) + File.separator + "root_EN.json";
                }
            }
        } else {
            // No existence check or EN fallback is applied to an explicit jsonFile; a missing file
            // surfaces only through an empty or failed read below.
            strReadPathdiag = AppFilePath.getPath(6) + File.separator + mStrJsonFile;
            isCompact = false;
        }
        //获取json
        getRootJson = AppFileUtil.getJson(strReadPathdiag);
        // An empty read result returns the empty list, which makes initData show the no-data view.
        if (TextUtils.isEmpty(getRootJson)) {
            return regionList;
        }
        //解析
        String getJson = LangUtils.getlangUI(getRootJson);
        RootBean rootBean = null;
        String ss = "";
        // Parse exceptions are caught, and their message is kept in ss for the dialog below.
        try {
            Gson gson = new Gson();
            rootBean = gson.fromJson(getJson, RootBean.class);
        } catch (Exception e) {
            ss = e.getMessage();
            LogUtil.dt("AppFilePath", "json=" + strReadPathdiag + "\r\nError=" + e.getMessage());
        }
        // rootBean can also be null without an exception, since Gson returns null for empty input;
        // in that case ss stays empty and the dialog shows only the path.
        if (rootBean == null) {
            CustomDialog customDialog = new CustomDialog(getContext());
            customDialog.show();
            customDialog.setHintText("json=" + strReadPathdiag + "\r\nError=" + ss);
            customDialog.setCenterButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.cancel();
                }
            });
            // After the dialog the method still returns an empty list, so callers treat a parse
            // failure like an empty catalogue.
            return regionList;
        }
        //车系
        List<RootBean.MenuBean> listarea = rootBean.getMenu();
        // Each menu group becomes at most one tab; getMenu() and each group's software list are
        // iterated without null checks.
        for (int i = 0; i < listarea.size(); i++) {
            String getTabRegion = listarea.get(i).getClassic();
            // Only type 2 keeps the special-function group, matched case-insensitively by the
            // English or Chinese title.
            if (this.mType != 2) {
                //显示除车系下“特殊功功能Special Functions”
                if (getTabRegion.equalsIgnoreCase("Specfunc") || getTabRegion.equalsIgnoreCase("特殊功能"))
                    continue;
            }
            // Collects the software entries of this group that pass the checks below; the group
            // becomes a tab only if at least one survives.
            List<RootBean.MenuBean.SoftwareBean> tempDataList = new ArrayList<>();
            List<RootBean.MenuBean.SoftwareBean> tabRegionList = listarea.get(i).getSoftware();
            for (int j = 0; j < tabRegionList.size(); j++) {
                // Entries that name a jsonMenu file are checked through that file with
                // ExistDiagDatabase(path, vehicleName, context); entries without one use the bean
                // overload. vehicleName is empty when called from initData and holds the broadcast
                // text when called from the receiver.
                if (!TextUtils.isEmpty(tabRegionList.get(j).getJsonMenu())) {
                    String strReadPath = AppFilePath.getPath(6) + File.separator + tabRegionList.get(j).getJsonMenu();
                    File file = new File(strReadPath);
                    // A menu file that is not on disk drops only this entry, with a log line, and
                    // the loop moves on to the next entry.
                    if (!file.exists()) {
                        LogUtil.dt(TAG, "json file is not exist : " + strReadPath);
                        continue;
                    }
                    if (true == AppFilePath.ExistDiagDatabase(strReadPath, vehicleName, getContext())) {
                        // The product code and the comma-separated bound-model string are read
                        // again for every entry that passes the database check.
                        String product = CommCache.getProduct(FlApplication.sInstance);
                        String publicBindModel = CommCache.getPublicBindMember(FlApplication.sInstance,
                                PreferencesUtil.getSerPreferences(FlApplication.sInstance));
                        if (mType == 11) {
                            LogUtil.dt("dong", "mType: " + mType + " 公共绑定车型数据： " + publicBindModel);
                        }

                        // Bound-model filtering applies only to type 11, when the product code has
                        // this prefix and the bound-model string is non-empty. Example: "A, B,,C"
                        // becomes [A, B, C], and the entry is kept only if getDiagDir() equals
                        // "SCAN/A", "SCAN/B" or "SCAN/C" exactly, case included.
                        if (mType == 11 && product.startsWith("ND501CV") && !TextUtils.isEmpty(publicBindModel)) {
                            List<String> publicBindModelList = new ArrayList<>();
                            String[] publicBindModelArray = publicBindModel.split(",");
                            if (publicBindModelArray != null && publicBindModelArray.length > 0) {
                                for (int k = 0; k < publicBindModelArray.length; k++) {
                                    if (!TextUtils.isEmpty(publicBindModelArray[k].trim())) {
                                        publicBindModelList.add(publicBindModelArray[k].trim());
                                    }
                                }
                            }
                            // If every piece is blank, for example ", ,", the list is empty and
                            // the entry is kept unfiltered.
                            if (publicBindModelList.isEmpty()) {
                                tempDataList.add(tabRegionList.get(j));
                            } else {
                                boolean isHave = false;
                                for (String obj :
                                        publicBindModelList) {
                                    // getDiagDir() must be non-null here, because equals is called
                                    // on it.
                                    if (tabRegionList.get(j).getDiagDir().equals("SCAN/" + obj)) {
                                        isHave = true;
                                        break;
                                    }
                                }
                                if (isHave) {
                                    tempDataList.add(tabRegionList.get(j));
                                }
                            }
                        } else {
                            tempDataList.add(tabRegionList.get(j));
                        }
                    }
                } else {
                    // Entries without a jsonMenu go through the same type 11 bound-model rule as
                    // above, only with the bean-based database check.
                    if (true == AppFilePath.ExistDiagDatabase(tabRegionList.get(j), vehicleName)) {
                        String product = CommCache.getProduct(FlApplication.sInstance);
                        String publicBindModel = CommCache.getPublicBindMember(FlApplication.sInstance,
                                PreferencesUtil.getSerPreferences(FlApplication.sInstance));

                        if (mType == 11 && product.startsWith("ND501CV") && !TextUtils.isEmpty(publicBindModel)) {
                            List<String> publicBindModelList = new ArrayList<>();
                            String[] publicBindModelArray = publicBindModel.split(",");
                            if (publicBindModelArray != null && publicBindModelArray.length > 0) {
                                for (int k = 0; k < publicBindModelArray.length; k++) {
                                    if (!TextUtils.isEmpty(publicBindModelArray[k].trim())) {
                                        publicBindModelList.add(publicBindModelArray[k].trim());
                                    }
                                }
                            }
                            if (publicBindModelList.isEmpty()) {
                                tempDataList.add(tabRegionList.get(j));
                            } else {
                                boolean isHave = false;
                                for (String obj :
                                        publicBindModelList) {
                                    if (tabRegionList.get(j).getDiagDir().equals("SCAN/" + obj)) {
                                        isHave = true;
                                        break;
                                    }
                                }
                                if (isHave) {
                                    tempDataList.add(tabRegionList.get(j));
                                }
                            }
                        } else {
                            tempDataList.add(tabRegionList.get(j));
                        }

                    }
                }
            }
            // Title and page are added together, which keeps the two output lists aligned; groups
            // whose entries were all filtered out produce no tab.
            if (tempDataList.size() > 0) {
                regionList.add(getTabRegion);
                fragments.add(MaintenanceFragments.getInstance(tempDataList, isCompact, mType));
            }
            // Logs the titles collected so far once per group, so the last line shows the full
            // result.
            Gson gson = new Gson();
            LogUtil.dt("FOOF6", "TabRegionList:" + gson.toJson(regionList));
        }
        return regionList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for external-storage read access with request code 102.
        ApplyPermissionsUtil.checkRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 102);
    }

    private void initData() {
        List<Fragment> fragments = new ArrayList<>();
        // An empty vehicle name asks getTabRegion for the unfiltered catalogue.
        List<String> list = getTabRegion("", fragments);
        // On an empty list it returns early, so the tab strip visibility and any adapter from an
        // earlier call are left unchanged.
        if (list.size() == 0) {
            mLlNoData.setVisibility(View.VISIBLE);
            return;
        }

        // A single tab hides the strip. Two or more show it, which overrides the hiding done for
        // type 10 in initView.
        if (list.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
        }

        mLlNoData.setVisibility(View.GONE);
        // A new adapter is built on every call, so each onStart replaces any adapter installed
        // earlier by the receiver; pages live in the child fragment manager.
        mAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mAdapter.setNotifyTile(list);
        mViewPager.setAdapter(mAdapter);
        sAppChange = false;
    }

    /**
     * Restores the unfiltered list after an exit broadcast. It reuses mAdapter, or runs initData
     * when none exists yet.
     */
    private void back_initData() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> list = getTabRegion("", fragments);
        if (list.size() == 0) {
            // The no-data view appears only once read permission is granted; either way the pager
            // keeps whatever pages it already had.
            if (ApplyPermissionsUtil.checkHavePermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mLlNoData.setVisibility(View.VISIBLE);
            }
        } else if (mAdapter == null) {
            initData();
        } else {
            // Pages are removed before the new titles and fragments are set, so the reused adapter
            // never mixes old and new pages.
            mAdapter.removeAllFragment();
            mLlNoData.setVisibility(View.GONE);
            mAdapter.setNotifyTile(list);
            mAdapter.addFragments(fragments);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The catalogue is reloaded from disk on every start, so returning to the fragment
        // discards any vehicle filtering applied by a broadcast.
        initData();
        // Registered only between onStart and onStop, so broadcasts sent while the fragment is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(ChangeReceivers, makeGattUpdateIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Copies the current tab position when the fragment stops.
        tabLastSelectedPosition = tabSelectedPosition;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ChangeReceivers);
    }

    /**
     * 车型数据与退出广播
     **/
    private final BroadcastReceiver ChangeReceivers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data broadcast carries a vehicle name in EXTRA_DATA. It is ignored when that
            // text is empty, or when TYPE_DATA (default 0) differs from this fragment's type.
            if (action.equals("com.SoldeLor.nl100.activit.MainActivity.ACTION_DATA_AVAILABLE")) {
                final String txValue = intent.getStringExtra("com.SoldeLor.nl100.activit.MainActivity.EXTRA_DATA");
                int type = intent.getIntExtra("com.SoldeLor.nl100.activit.MainActivity.TYPE_DATA", 0);
                LogUtil.i(TAG, "BroadcastReceiver -- type=" + type + "; txValue=" + txValue);
                if (TextUtils.isEmpty(txValue))
                    return;
                if (type != mType)
                    return;

                ArrayList<Fragment> list = new ArrayList<>();
                // Rebuilds the tabs, keeping only entries whose databases match the received
                // vehicle name.
                List<String> titles = getTabRegion(txValue, list);
                // The first non-empty result creates and attaches an adapter; later ones reuse it
                // in place.
                if (titles.size() > 0 && mAdapter == null) {
                    mLlNoData.setVisibility(View.GONE);
                    mAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), list);
                    mAdapter.setNotifyTile(titles);
                    mViewPager.setAdapter(mAdapter);
                } else if (titles.size() > 0) {
                    mAdapter.removeAllFragment();
                    mAdapter.setNotifyTile(titles);
                    mAdapter.addFragments(list);
                } else {
                    // When no group matches, only a toast is shown and the current pages stay as
                    // they were.
                    ToastUtil.showToast(getContext(), getString(R.string.no_car_type_found));
                }

            } else if (action.equals("com.SoldeLor.nl100.activit.MainActivity.ACTION_EXIT")) {
                // The exit broadcast uses the same type check, then restores the unfiltered
                // catalogue through back_initData.
                int type = intent.getIntExtra("com.SoldeLor.nl100.activit.MainActivity.TYPE_DATA", 0);
                if (type != mType)
                    return;
                LogUtil.i(TAG, "BroadcastReceiver -- back_initData");
                back_initData();
            }
        }
    };

    /**
     * The action strings must match the senders' strings exactly, or onReceive is never called for
     * them.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SoldeLor.nl100.activit.MainActivity.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.SoldeLor.nl100.activit.MainActivity.ACTION_EXIT");
        return intentFilter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
