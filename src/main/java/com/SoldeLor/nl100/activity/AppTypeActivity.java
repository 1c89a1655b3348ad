/*
 * Shows one category of software as tabs, one tab per group. actStart passes a title and an id as
 * intent extras. initView puts the title in the header and sends the id to getData, which makes an
 * HTTP GET request. On a code 200, the callback keeps the groups that have entries in mData and
 * only then builds the pager and tabs, so the adapter always reads a filled list. A code 401
 * offers to log in again. A failure closes the progress dialog and shows a network hint.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.fragment.APPSoftListFragment;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTypeActivity extends BaseActivity {
    private TabLayout mTl;
    private ViewPager mVp;
    private MyPagerAdapter mFragmentAdapter;
    /**
     * Holds only groups whose group list is non-empty. The adapter reads it directly for the page
     * count, the titles and each page's contents.
     */
    private List<SoftListBean.DataBean> mData;
    private String mLanguage;

    /**
     * The title becomes the header text, and the id is sent as the request's id parameter.
     */
    public static void actStart(Context context, String title, String id) {
        Intent intent = new Intent(context, AppTypeActivity.class);
        intent.putExtra("name", title);
        intent.putExtra("cid", id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_type);
        initView();
    }

    private void initView() {
        mTl = findViewById(R.id.tl_app_type);
        mVp = findViewById(R.id.vp_app_type);
        mData = new ArrayList<>();
        String name = getIntent().getStringExtra("name");
        mTitle.tvTitle.setText(name);
        String id = getIntent().getStringExtra("cid");
        getData(id);
        mLanguage = AppFilePath.getPath(0);
    }

    private void initViewPager() {
        mFragmentAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mVp.setAdapter(mFragmentAdapter);
        mTl.setupWithViewPager(mVp);
        // Selecting a tab moves the pager to the same index. Reselecting a tab or leaving one does
        // nothing.
        mTl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Records each fragment in the order getItem created it, so the index in getMyFragment
         * counts creations rather than page positions.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The cast needs the group list to be an ArrayList of Parcelable items. The fragment
            // receives it under the key soft.
            bundle.putParcelableArrayList("soft", (ArrayList<? extends Parcelable>) mData.get(position).getGrouplist());
            Fragment fragment = APPSoftListFragment.newInstance(bundle);
            fragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * The empty body skips the superclass's detach, so a page stays attached after the user
         * scrolls away from it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if(mLanguage.equals("CN")){
                return mData.get(position).getName();
            }else{
                return mData.get(position).getName();
            }
        }

        Fragment getMyFragment(int position){
            return fragments.get(position);
        }
    }

    private void getData(String cid) {
        showDialog();
        // Cleared before the request, so a repeated call starts from an empty group list.
        mData.clear();
        Map<String,String> map = new HashMap<>();
        map.put("id",cid);
        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants1.URL_GET_ITEM_SOFTLIST).create();
        client.requestGet(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                Gson gson = new Gson();
                SoftListBean softListBean = gson.fromJson(result,SoftListBean.class);
                if (softListBean.getCode() == 200) {
                    List<SoftListBean.DataBean> list = softListBean.getData();
                    for (int i = 0; i < list.size(); i++) {
                        SoftListBean.DataBean dataBean = list.get(i);
                        // Groups with no entries are dropped. For example, a response of three
                        // groups whose second is empty gives two tabs.
                        if (dataBean.getGrouplist().size() > 0) {
                            mData.add(dataBean);
                        }
                    }
                    // The pager is built only here, after mData is filled. Codes other than 200
                    // and 401 just close the progress dialog.
                    initViewPager();
                }else if (softListBean.getCode() == 401) {
                    CustomDialog dialog = new CustomDialog(AppTypeActivity.this);
                    dialog.show();
                    dialog.setHintText(getString(R.string.whether_to_login));
                    dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming closes every open activity through the application before
                            // it opens the login screen. Cancel only closes the dialog.
                            FlApplication.sInstance.finishAllActivity();
                            LoginActivity.actStart(AppTypeActivity.this);
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissDialog();
                // A failed request leaves the pager unbuilt and only shows a network hint.
                ToastUtil.showToast(AppTypeActivity.this, R.string.network_connection_hint);
            }
        });
    }
}
