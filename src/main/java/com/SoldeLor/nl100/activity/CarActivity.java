/*
 * Lists the user's vehicles grouped into tabs. getData asks the server for the vehicles tied to
 * the stored serial number. On success, getRootBeans reads a local root JSON menu and keeps only
 * the entries that match those vehicles. getTabRegion turns the kept categories into tab titles,
 * and initData binds a pager holding one CarFragment1 per category to the TabLayout. A loading
 * dialog stays open from the request until either callback closes it.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.bean.VehicleBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.fragment.CarFragment1;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarActivity extends BaseActivity {

    private static final String TAG = "CarActivity";

    private TabLayout mTl;
    private ViewPager mVp;
    private MyPagerAdapter mFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.car_brand);
        mTl = findViewById(R.id.tl_car);
        mVp = findViewById(R.id.vp_car);
        getData();
    }

    /**
     * The serial number saved in preferences is sent as the "serialNumber" query parameter. The
     * response passes through LangUtils.getlangUI before it is parsed as a VehicleBean.
     */
    private void getData() {
        showDialog();
        String sn = PreferencesUtil.getSerPreferences(this);
        Map<String, String> map = new HashMap<>();
        map.put("serialNumber", sn);
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_GET_USERS_Vehicle)
                .create();
        httpClient.requestGet(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                String lang = LangUtils.getlangUI(json);
                VehicleBean bean = new Gson().fromJson(lang, VehicleBean.class);
                dismissDialog();
                // Only code 200 builds tabs. A null result from getRootBeans, which happens when
                // the local menu file is missing or the vehicle list is empty, leaves the screen
                // without tabs and shows no message.
                if (bean.getCode() == 200) {
                    RootBean rootBeans = getRootBeans(bean.getData());
                    if (rootBeans == null)
                        return;
                    List<String> strings = getTabRegion(rootBeans);
                    initData(strings, rootBeans);
                } else {
                    ToastUtil.showToast(CarActivity.this, getString(R.string.get_data_failed));
                }
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(CarActivity.this, getString(R.string.get_data_failed));
            }
        });
    }

    /**
     * Produces one title per kept category, in menu order, so tab index i matches the i-th
     * MenuBean of the filtered RootBean.
     */
    private List<String> getTabRegion(RootBean bean) {
        List<String> list = new ArrayList<>();
        List<RootBean.MenuBean> menu = bean.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            list.add(menu.get(i).getClassic());
        }
        return list;
    }

    /**
     * Each fragment receives its category name together with the whole filtered RootBean, not just
     * its own category.
     */
    private void initData(List<String> tabRegion, RootBean rootBeans) {

        mFragmentAdapter = new MyPagerAdapter(getSupportFragmentManager(), tabRegion, rootBeans);
        mVp.setAdapter(mFragmentAdapter);
        mTl.setupWithViewPager(mVp);

        // Records the chosen tab in tabSelectedPosition and moves the pager to it. Unselect and
        // reselect do nothing.
        mTl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
     * 根据用户所拥有的车型，从本地root json的菜单中筛选出对应的车型（跳过第一个分类），
     * 只保留含有车型的分类
     */
    public RootBean getRootBeans(List<VehicleBean.DataBean> list) {
        // The menu path is built from AppFilePath entries 6 and 0 as dir/root_name.json. When
        // there is no file or the vehicle list is empty, there is nothing to filter and null is
        // returned.
        String jsonStr = AppFileUtil
                .getJson(AppFilePath.getPath(6) + File.separator + "root_" + AppFilePath.getPath(0) + ".json");
        if (jsonStr == null || list.size() <= 0)
            return null;
        RootBean data = new Gson().fromJson(jsonStr, RootBean.class);
        // 所有车型的集合
        List<RootBean.MenuBean> tabRegion = data.getMenu();
        // 存放最顶层Classic
        RootBean rootBeans = new RootBean();
        // 存放去掉没有汽车的Classic型号
        List<RootBean.MenuBean> menuBeans = new ArrayList<>();

        // The language decides which vehicle name is compared. Cname is used when the stored
        // language contains "CN", otherwise Ename, and either is matched against the software name
        // ignoring case.
        String language = PreferencesUtil.getLanguagePreferences(this);

        // Index 0 is skipped. Example: the menu [first, Asia{Toyota, Honda}, Europe{BMW}] with one
        // vehicle named "toyota" gives [Asia{Toyota}]. Europe is dropped because nothing in it
        // matched.
        for (int i = 1; i < tabRegion.size(); i++) {
            List<RootBean.MenuBean.SoftwareBean> software = tabRegion.get(i).getSoftware();
            RootBean.MenuBean bean = new RootBean.MenuBean();
            // 存放具体的Car
            List<RootBean.MenuBean.SoftwareBean> list2 = new ArrayList<>();
            for (int j = 0; j < software.size(); j++) {
                String name = software.get(j).getName();
                // A match reuses the SoftwareBean from the parsed menu and updates it in place
                // with the vehicle's code and selected flag. If two vehicles match the same name,
                // the bean is added twice.
                for (int k = 0; k < list.size(); k++) {
                    VehicleBean.DataBean d = list.get(k);
                    if ((language.contains("CN") ?
                            d.getCname() : d.getEname()).equalsIgnoreCase(name)) {
                        LogUtil.it(TAG, " Classic=" + tabRegion.get(i).getClassic() + " Vehicle name=" + name);
                        RootBean.MenuBean.SoftwareBean s = software.get(j);
                        s.setCode(d.getCode());
                        s.setSelected(d.getSelected());
                        list2.add(s);
                    }
                }
            }
            // The new MenuBean copies only the classic name and the matched software, so
            // categories with no match never become tabs.
            if (list2.size() > 0) {
                bean.setClassic(tabRegion.get(i).getClassic());
                bean.setSoftware(list2);
                menuBeans.add(bean);
            }
        }

        rootBeans.setMenu(menuBeans);
        return rootBeans;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in the static RunEnvironmentSetting.mContext each time it comes to
        // the front.
        RunEnvironmentSetting.mContext = this;
    }

    // 记录当前选中的tab位置
    private int tabSelectedPosition = 0;

    class MyPagerAdapter extends FragmentPagerAdapter {

        private List<String> carTypes;
        private List<Fragment> fragments;
        private RootBean bean;

        public MyPagerAdapter(FragmentManager fm, List<String> carTypes, RootBean o) {
            super(fm);
            this.carTypes = carTypes;
            this.bean = o;
            fragments = new ArrayList<>();
        }

        /**
         * The pager calls this the first time a page is needed. fragments records each fragment in
         * call order, so getMyFragment indexes by creation order.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("carType", carTypes.get(position));
            bundle.putSerializable("rootBean", bean);
            Fragment fragment = new CarFragment1();
            fragment.setArguments(bundle);
            fragments.add(fragment);
            return fragment;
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
    }

}
