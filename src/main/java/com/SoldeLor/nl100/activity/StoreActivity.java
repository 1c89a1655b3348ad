/*
 * Shows the software store as one tab per software category in a ViewPager, and keeps the extra
 * lists that the pages use to look up versions and track downloads. onCreate fires four
 * asynchronous requests to the same app-list endpoint, each with its own softState. getData fills
 * mData and builds the pager, getHistoryData fills historyData, getFormalData fills mFormalData,
 * and getData1 fills mAllData for ND501CV products only. Each request first calls create, which
 * rebuilds the Retrofit service into mService, and then assigns the shared call field. Pages
 * report their download state into the static downStateMap, which backPressed reads before it
 * leaves the screen.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.fragment.BrandFragment;
import com.SoldeLor.nl100.fragment.ECUFragment;
import com.SoldeLor.nl100.fragment.SpecialFragment;
import com.SoldeLor.nl100.fragment.StoreViewPagerFragment;
import com.SoldeLor.nl100.listeners.StoreListener;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.HttpLoggingInterceptor;
import com.SoldeLor.nl100.net.HttpService;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.TabLayoutAnimUtils;
import com.SoldeLor.nl100.utils.ValidateUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StoreActivity extends BaseActivity implements StoreListener {
    private TabLayout mTl;
    private ViewPager mVp;
    /**
     * Categories shown as tabs, in server order after filtering. The adapter's getCount, getItem
     * and getPageTitle read this list directly, so its size is the page count.
     */
    private List<SoftResponse.DataBean> mData;
    private MyPagerAdapter mFragmentAdapter;
    /**
     * Replaced by every create call, so each request method must call create before it uses
     * mService.get.
     */
    private HttpService mService;
    /**
     * Shared by all four requests. Each method assigns it and enqueues it at once, so a later
     * assignment does not affect a request that is already queued.
     */
    private Call<ResponseBody> call;

    /**
     * Categories returned for softState "0", filtered by the same rules as mData.
     * getHistoryData(int) indexes this list by its own order.
     */
    private List<SoftResponse.DataBean> historyData = new ArrayList<>();
    /**
     * Categories returned for softState equal to Config.VERSION_TYPE, filtered like mData.
     * getmFormalData searches this list.
     */
    private List<SoftResponse.DataBean> mFormalData = new ArrayList<>();
    /**
     * Set by every request from AppFilePath.getPath(0). getPageTitle compares it with "CN" to
     * choose which category name to show.
     */
    private String mLanguage;
    private LinearLayout llData;
    private LinearLayout llNoData;
    private TextView tvRemind;
    /**
     * Static, so it is shared by every instance and outlives this activity. Maps a page index to
     * whether that page reported downloads in progress; getItem resets an entry to false when it
     * creates the page.
     */
    public static Map<Integer, Boolean> downStateMap = new ArrayMap<>();
    /**
     * Recomputed from scratch by each backPressed call, so a value left over from an earlier call
     * has no effect.
     */
    private static boolean warn_downloads = false;
    private SoftResponse responses;
    private String message;
    /**
     * Set to true only by getData's failure path, which includes HTTP error replies, and cleared
     * by any reply that has a body. The network receiver re-fetches only while it is true.
     */
    private boolean nodata;
    protected BroadcastReceiver mNetworkChangeReceiver;

    @Override
    public void SetMessage(int page, boolean downState) {
        // Called by the pages through StoreListener. The put replaces any earlier value for the
        // page, so the map keeps one entry per page index.
        downStateMap.remove(page);
        downStateMap.put(page, downState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Caps FileDownloader at three concurrent network threads for downloads started from the
        // pages.
        FileDownloader.getImpl().setMaxNetworkThreadCount(3);
        // Keeps the screen on while this activity is in front, so downloads are not interrupted by
        // the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        // The four requests run independently and may finish in any order. Only getData changes
        // the visible layout, so the pager depends on that request alone.
        getData();
        getHistoryData();
        getFormalData();
        getData1();
        BrandFragment.sAppChange = true;
        ECUFragment.sAppChange = true;
        SpecialFragment.sAppChange = true;

        // Re-fetches all four lists when connectivity returns after the main request failed. If
        // the device is connected but nodata is false, nothing happens.
        mNetworkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ValidateUtil.isNetworkConnected(StoreActivity.this)) {
                    if (nodata) {
                        getData();
                        getData1();
                        getHistoryData();
                        getFormalData();
                    }
                }
            }
        };
        // getData has just cleared mData and its reply has not arrived yet, so the list built here
        // is empty.
        getFragments();
    }

    /**
     * Starts with the data layout visible. getData swaps it for the no-data layout on an empty
     * result or a failed request.
     */
    private void initView() {
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        mTl = findViewById(R.id.tl_store);
        mVp = findViewById(R.id.vp_store);
        tvRemind = findViewById(R.id.tv_remind);
        llData = findViewById(R.id.ll_data);
        llNoData = findViewById(R.id.ll_no_data);

        llData.setVisibility(View.VISIBLE);
        llNoData.setVisibility(View.GONE);
        // Created before any request runs, because getData clears this list and the adapter reads
        // it.
        mData = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        FileDownloader.getImpl().clearAllTaskData();
        super.onDestroy();
    }

    /**
     * Asks for confirmation only when a page has reported an active download. Otherwise it
     * finishes the activity at once.
     */
    private void backPressed() {
        warn_downloads = false;
        // Scans every entry instead of stopping at the first true one. The result is the same: one
        // true value is enough to warn.
        for (Boolean downState : downStateMap.values()) {
            if (Boolean.TRUE.equals(downState)) {
                warn_downloads = true;
            }
        }

        if (warn_downloads) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.show();
            dialog.setHintText(getString(R.string.do_you_quit));
            dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirming finishes the activity even though downloads are still running; onDestroy
            // then clears FileDownloader's task data.
            dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    dialog.dismiss();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Called each time getData succeeds. It installs a new adapter, which reads mData, so mData
     * must be fully filled before this runs.
     */
    private void initViewPager() {
        mFragmentAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mVp.setAdapter(mFragmentAdapter);
        mTl.setupWithViewPager(mVp);
        // The tab styling helper is given mData. It must be set up after setupWithViewPager, so
        // that the tabs it restyles already exist.
        final TabLayoutAnimUtils mTabLayoutAnimUtils = new TabLayoutAnimUtils(this, mTl, mData);
        mTabLayoutAnimUtils.changeTabIndicatorWidth(mTl);
        mTabLayoutAnimUtils.setCustomViews();
        mTl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Records the index of the tab the user selected.
                tabSelectedPosition = tab.getPosition();
                mTabLayoutAnimUtils.changeTabSelect(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mTabLayoutAnimUtils.changeTabNormal(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // 所有车型数据下载
    private List<SoftResponse.DataBean> mAllData = new ArrayList<>();

    /**
     * Returns null for any product whose name does not start with ND501CV. For those products it
     * returns the live list, which stays empty until getData1's reply arrives.
     */
    public List<SoftResponse.DataBean> getNC501ModeAllData() {
        if (!CommCache.getProduct(this).startsWith("ND501CV")) return null;
        return mAllData;
    }

    /**
     * For ND501CV products only, fetches every category with softState "1" under a fixed serial
     * number. It keeps each category that has at least one software entry, with no further
     * filtering.
     */
    private void getData1() {
        if (!CommCache.getProduct(this).startsWith("ND501CV")) return;
        mLanguage = AppFilePath.getPath(0);
        Map<String, String> param = new HashMap<>();
        param.put("serialNumber", "FFFFFFFFFF");
        param.put("softState", "1");
        param.put("languageCode", mLanguage);
        // Must run before mService.get, because create is what assigns mService. The returned
        // HttpClient is not used here.
        create(SdkConstants.URL_APP_LIST);
        String lang = AppFilePath.getPath(0);
        // The token header is sent only when FlApplication.sToken is non-empty. Otherwise the
        // request carries only the language header.
        if (TextUtils.isEmpty(FlApplication.sToken)) {
            Map<String, String> map = new HashMap<>();
            map.put("lang", lang);
            call = mService.get(map, param);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", FlApplication.sToken);
            map.put("lang", lang);
            call = mService.get(map, param);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A reply with an HTTP error status has no body, so it is handled as a failed
                // request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String message = null;
                try {
                    message = new String(response.body().bytes());
                    message = LangUtils.getlangUI(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty or unreadable body leaves mAllData as it was.
                if (TextUtils.isEmpty(message)) return;
                LogUtil.dt("dong", "获取所有车型下载JSON数据： " + message);
                SoftResponse result = new Gson().fromJson(message, SoftResponse.class);
                if (result.getCode() == 200) {
                    // Cleared only on a 200 reply, so a failed or non-200 reply keeps the previous
                    // list rather than emptying it.
                    mAllData.clear();
                    final List<SoftResponse.DataBean> data = result.getData();
                    for (int i = 0; i < data.size(); i++) {
                        SoftResponse.DataBean b = data.get(i);
                        if (b.getSoftware().size() > 0) {
                            mAllData.add(b);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Main request: it fills mData, picks between the data and no-data layouts, and builds the
     * pager. It is also the only request that shows the progress dialog and sets nodata.
     */
    private void getData() {
        showDialog();
        mData.clear();
        String sn = PreferencesUtil.getSerPreferences(StoreActivity.this);
        mLanguage = AppFilePath.getPath(0);
        Map<String, String> param = new HashMap<>();
        param.put("serialNumber", sn);
        // A VERSION_TYPE of 0 is sent as softState "1". Any other value is sent as is, so 2
        // becomes "2".
        if (Config.VERSION_TYPE == 0) {
            param.put("softState", "1");
        } else {
            param.put("softState", Config.VERSION_TYPE + "");
        }
        param.put("languageCode", mLanguage);
        create(SdkConstants.URL_APP_LIST);
        String lang = AppFilePath.getPath(0);
        if (TextUtils.isEmpty(FlApplication.sToken)) {
            Map<String, String> map = new HashMap<>();
            map.put("lang", lang);
            call = mService.get(map, param);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", FlApplication.sToken);
            map.put("lang", lang);
            call = mService.get(map, param);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A reply with an HTTP error status has no body, so it is handled as a failed
                // request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Any reply with a body clears nodata, even one whose code is not 200, so only a
                // failed request makes the network receiver fetch again.
                nodata = false;
                // Retrofit on Android runs these callbacks on the main thread, so the views can be
                // changed here directly.
                dismissDialog();
                try {
                    message = new String(response.body().bytes());
                    message = LangUtils.getlangUI(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.dt("dong", "获取车型下载数据JSON： " + message);
                responses = new Gson().fromJson(message, SoftResponse.class);
                // Only a 200 reply saves the vehicle info and rebuilds the pages. A 401 reply
                // offers a new login, and any other code leaves the screen as it is.
                if (responses.getCode() == 200) {
                    CommCache.saveVehicleInfo(StoreActivity.this, responses.toString());
                    List<SoftResponse.DataBean> data = responses.getData();
                    for (int i = 0; i < data.size(); i++) {
                        SoftResponse.DataBean t = data.get(i);
                        // A category is kept only if three things hold: its Chinese name is not
                        // the fixed label in the code, its English name, when present, does not
                        // contain "Basic", and it has at least one software entry. A null English
                        // name skips the "Basic" check. getHistoryData and getFormalData use the
                        // same rules.
                        if (!t.getClassic().equals("客户端")) {
                            if (t.getClassic_en() != null) {
                                if (!t.getClassic_en().contains("Basic")) {
                                    if (t.getSoftware().size() > 0) {
                                        mData.add(t);
                                    }
                                }
                            } else {
                                if (t.getSoftware().size() > 0) {
                                    mData.add(t);
                                }
                            }
                        }
                    }

                    // An empty filtered list shows the no-data layout with the current edition
                    // name. VERSION_TYPE 1 maps to formal_edition, 2 to beta, and any other value,
                    // including 0, to private_beta.
                    if (mData.size() == 0) {
                        llData.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        String temp = "";
                        if (Config.VERSION_TYPE == 1) {
                            temp = getString(R.string.formal_edition);
                        } else if (Config.VERSION_TYPE == 2) {
                            temp = getString(R.string.beta);
                        } else {
                            temp = getString(R.string.private_beta);
                        }
                        tvRemind.setText(getString(R.string.current_version) + ": '" + temp + "'" + getString(R.string.no_data1));
                    } else {
                        llData.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                    }
                    // The pager is rebuilt even when mData is empty; it then has zero pages behind
                    // the hidden data layout.
                    initViewPager();
                } else if (responses.getCode() == 401 && !isFinishing()) {
                    final CustomDialog dialog = new CustomDialog(StoreActivity.this);
                    dialog.show();
                    dialog.setHintText(getString(R.string.whether_to_login));
                    dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishes every activity the application tracks before opening the
                            // login screen, so the user cannot go back to this store.
                            FlApplication.sInstance.finishAllActivity();
                            LoginActivity.actStart(StoreActivity.this);
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Marks the main list as missing, so the next connectivity broadcast on a
                // connected network repeats all four requests.
                nodata = true;
                dismissDialog();
                llData.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
                tvRemind.setText(getString(R.string.network_connection_hint));
            }
        });
    }

    /**
     * Fetches the categories with softState "0" into historyData. The list is cleared when the
     * request starts, so it stays empty if the request fails.
     */
    private void getHistoryData() {
        historyData.clear();
        String sn = PreferencesUtil.getSerPreferences(StoreActivity.this);
        mLanguage = AppFilePath.getPath(0);
        Map<String, String> param = new HashMap<>();
        param.put("serialNumber", sn);
        // Always sends softState "0", whatever Config.VERSION_TYPE is.
        param.put("softState", "0");
        param.put("languageCode", mLanguage);
        create(SdkConstants.URL_APP_LIST);
        String lang = AppFilePath.getPath(0);
        if (TextUtils.isEmpty(FlApplication.sToken)) {
            Map<String, String> map = new HashMap<>();
            map.put("lang", lang);
            call = mService.get(map, param);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", FlApplication.sToken);
            map.put("lang", lang);
            call = mService.get(map, param);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A reply with an HTTP error status has no body, so it is handled as a failed
                // request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String message = null;
                try {
                    message = new String(response.body().bytes());
                    message = LangUtils.getlangUI(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Unlike getData1, only a null body stops here; an empty string still goes on to
                // Gson.
                if (message == null) return;
                LogUtil.dt("dong", "获取历史车型下载数据JSON： " + message);
                SoftResponse result = new Gson().fromJson(message, SoftResponse.class);
                if (result.getCode() == 200) {
                    final List<SoftResponse.DataBean> data = result.getData();
                    for (int i = 0; i < data.size(); i++) {
                        SoftResponse.DataBean b = data.get(i);
                        if (!b.getClassic().equals("客户端")) {
                            if (b.getClassic_en() != null) {
                                if (!b.getClassic_en().contains("Basic")) {
                                    if (b.getSoftware().size() > 0) {
                                        historyData.add(b);
                                    }
                                }
                            } else {
                                if (b.getSoftware().size() > 0) {
                                    historyData.add(b);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Builds one StoreViewPagerFragment per category in mData, and records each fragment it
     * creates so that isAnyThingDownloading can ask pages about their downloads.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.clear();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The cast assumes the software list from Gson is an ArrayList of Parcelable items,
            // since Bundle needs that type.
            bundle.putParcelableArrayList("soft", (ArrayList<? extends Parcelable>) mData.get(position).getSoftware());
            bundle.putInt("page", position);
            bundle.putString("classicEn", mData.get(position).getClassic_en());
            final Fragment fragment = StoreViewPagerFragment.newInstance(bundle);
            // The list holds fragments in the order getItem created them. FragmentPagerAdapter
            // calls getItem only when it has no fragment for that position yet.
            fragments.add(fragment);
            // A page starts as not downloading, and SetMessage updates the entry later.
            downStateMap.put(position, false);
            return fragment;
        }

        /**
         * Indexes by creation order, which matches the page number only if the pages were created
         * in order.
         */
        Fragment getMyFragment(int position) {
            return fragments.get(position);
        }

        List<Fragment> getExistFragments() {
            return fragments;
        }

        /**
         * Left empty, so the base class never detaches a page once it has been created, and each
         * page keeps its state and downloads while off screen.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the Chinese category name only when the language code is exactly "CN";
            // any other code uses the English name, which may be null.
            if (mLanguage.equals("CN")) {
                return mData.get(position).getClassic();
            } else {
                return mData.get(position).getClassic_en();
            }
        }
    }

    /**
     * Finds the software with the given code in the formal-list category at position. It returns
     * null if the list is empty, the position is out of range, or no code matches.
     */
    public SoftResponse.DataBean.SoftwareBean getmFormalData(int position, String code) {
        if (mFormalData == null || mFormalData.isEmpty()) return null;

        // Example: with 3 categories, position 3 returns null, while position 2 searches the last
        // category.
        if (mFormalData.size() <= position) return null;
        final List<SoftResponse.DataBean.SoftwareBean> software = mFormalData.get(position).getSoftware();
        for (SoftResponse.DataBean.SoftwareBean t : software) {
            if (t.getSoftwareCode().equals(code)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Fetches the categories for the current Config.VERSION_TYPE into mFormalData, which the pages
     * search through getmFormalData.
     */
    private void getFormalData() {
        mFormalData.clear();
        String sn = PreferencesUtil.getSerPreferences(StoreActivity.this);
        mLanguage = AppFilePath.getPath(0);
        Map<String, String> param = new HashMap<>();
        param.put("serialNumber", sn);
        // Unlike getData, a VERSION_TYPE of 0 is sent here as "0".
        param.put("softState", Config.VERSION_TYPE + "");
        param.put("languageCode", mLanguage);
        create(SdkConstants.URL_APP_LIST);
        String lang = AppFilePath.getPath(0);
        // The token comes from CommCache.getToken here, while the other requests read
        // FlApplication.sToken.
        if (TextUtils.isEmpty(CommCache.getToken(this))) {
            Map<String, String> map = new HashMap<>();
            map.put("lang", lang);
            call = mService.get(map, param);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", CommCache.getToken(this));
            map.put("lang", lang);
            call = mService.get(map, param);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply with an HTTP error status has no body, so it is handled as a failed
                // request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String message = null;
                try {
                    message = new String(response.body().bytes());
                    message = LangUtils.getlangUI(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (message == null) return;
                SoftResponse result = new Gson().fromJson(message, SoftResponse.class);
                if (result.getCode() == 200) {
                    final List<SoftResponse.DataBean> data = result.getData();
                    for (int i = 0; i < data.size(); i++) {
                        SoftResponse.DataBean b = data.get(i);
                        if (!b.getClassic().equals("客户端")) {
                            if (b.getClassic_en() != null) {
                                if (!b.getClassic_en().contains("Basic")) {
                                    if (b.getSoftware().size() > 0) {
                                        mFormalData.add(b);
                                    }
                                }
                            } else {
                                if (b.getSoftware().size() > 0) {
                                    mFormalData.add(b);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Returns the software list of the history category at position, or null when the history list
     * is empty or position is past its end. For example, with 2 categories, position 2 gives null.
     */
    public List<SoftResponse.DataBean.SoftwareBean> getHistoryData(int position) {
        if (historyData.isEmpty()) return null;
        if (historyData.size() <= position) return null;
        return historyData.get(position).getSoftware();
    }

    /**
     * Builds a new Retrofit instance with a 30-second connect timeout and logging set to NONE.
     * Empty baseUrl throws IllegalArgumentException. No converter factory is added; Retrofit's
     * built-in support for ResponseBody is enough, and each caller parses the body with Gson.
     */
    public HttpClient create(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException();
        }
        builder.baseUrl(baseUrl);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // 设置 Log 日志的打印级别
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // 创建 OkHttpClient
        OkHttpClient client = new OkHttpClient.Builder()
                //连接超时时间
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor).build();
        builder.client(client);
        Retrofit retrofit = builder.build();
        // The service is stored as a side effect. Callers rely on this field, not on the returned
        // HttpClient.
        mService = retrofit.create(HttpService.class);
        return new HttpClient(mService);
    }

    /**
     * Builds a new, separate list of page fragments from the current mData, using the same bundle
     * keys as getItem. The adapter does not use this list.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragment = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("soft", (ArrayList<? extends Parcelable>) mData.get(i).getSoftware());
            bundle.putInt("page", i);
            bundle.putString("classicEn", mData.get(i).getClassic_en());
            fragment.add(StoreViewPagerFragment.newInstance(bundle));
        }
        return fragment;
    }

    private int tabSelectedPosition = 0;

    /**
     * 判断除了指定page的任一个page是否有下载任务正在进行
     */
    public boolean isAnyThingDownloading(int exceptPage) {
        // Only pages the adapter has created are checked, so before the pager exists, or before
        // any page is created, this returns false.
        if (mFragmentAdapter == null) return false;
        List<Fragment> fragments = mFragmentAdapter.getExistFragments();
        if (fragments.isEmpty()) return false;
        for (Fragment f : fragments) {
            // Every fragment this adapter creates is a StoreViewPagerFragment, so the cast holds
            // for all of them.
            final StoreViewPagerFragment pageFrag = (StoreViewPagerFragment) f;
            if (pageFrag == null) continue;

            // Example: pages 0, 1 and 2, with only page 2 downloading one file. exceptPage 2
            // returns false, but exceptPage 0 returns true.
            if (pageFrag.getPageNumber() != exceptPage) {
                //如果该页有下载任务正在进行，就返回true
                if (pageFrag.getDownloadingSize() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current
        // network state at once. A failed load can then retry as soon as the activity starts
        // again.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering throws if the receiver is not registered; the exception is caught and
        // logged so that onStop always completes.
        try {
            unregisterReceiver(mNetworkChangeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared while the activity is in front, so the back key goes through backPressed and its
        // download check.
        is_exit = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        is_exit = true;
    }

    /**
     * True from onPause until the next onResume. While it is true, back moves the task to the
     * background instead of finishing.
     */
    private boolean is_exit = false;

    @Override
    public void onBackPressed() {
        LogUtil.dt(TAG, " is_exit=" + is_exit);
        // While paused, back only moves the task to the background, leaving downloads and the
        // activity alive.
        if (is_exit) {
            moveTaskToBack(true);// 程序退到后台
        } else {
            backPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while paused, so the key event does not reach the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && is_exit) {
            moveTaskToBack(true);// 程序退到后台
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static String TAG = "StoreActivity";
}
