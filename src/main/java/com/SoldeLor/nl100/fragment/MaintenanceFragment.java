/*
 * Shows the vehicles bound to the stored device serial number as one pager page per vehicle, with
 * a tab strip, wrap-around arrows and a rename control. onStart posts the serial number to the
 * bound-vehicle endpoint; a 200 reply is cached in preferences and parsed into server_Data, and
 * foundLayout rebuilds the pages and tab styling from it. A failed request falls back to the
 * cached reply, or to the empty-state view. tabSelectedPosition is shared by the tab listener, the
 * arrows, the rename flow and each reload, so the same vehicle stays selected across a refetch.
 */
package com.SoldeLor.nl100.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CarActivity;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.bean.BindVehicle;
import com.SoldeLor.nl100.bean.MaintenanceBean;
import com.SoldeLor.nl100.bean.SaveMerCarBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.EditDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.DensityUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.utils.UnusualCodes;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceFragment extends Fragment implements View.OnClickListener {

    /**
     * mData and mCar are declared but not read anywhere in this class.
     */
    private List<MaintenanceBean> mData;
    private ViewPager mVp;
    private TabLayout mTl;
    private ImageView ivLeftArrow;
    private ImageView ivRightArrow;
    private TextView mName_revise;
    private ImageView ivNameReviseEdit;
    private ImageView ivVehicleAdd;
    /**
     * Vehicles behind the pages, in page order. It is cleared and refilled in place, and the same
     * list object is handed to each IndexPagerAdapter, so the adapter's count and titles follow
     * its current contents.
     */
    private List<BindVehicle.DataBean> server_Data;
    private String mCar;
    private LinearLayout mLlNoData;
    private TextView tvStateMaintenance;
    private Button btn_store;
    /**
     * Set only by the store button, from the path of type 1 and the serial number held in
     * preferences.
     */
    private File file;
    private IndexPagerAdapter indexPagerAdapter;
    /**
     * Language preference read in onCreateView; when it contains "CN", Chinese names (Cname) are
     * used for page titles and pages, otherwise Ename.
     */
    private String language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance, container, false);
        initView(view);
        // Read before onStart triggers the first load, so getFragments and getPageTitle always
        // find it set.
        language = PreferencesUtil.getLanguagePreferences(getContext());
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, so returning from CarActivity or login reloads the list and
        // reselects the tab that was last selected.
        getData(tabSelectedPosition);
    }

    private void initView(View view) {
        server_Data = new ArrayList<>();
        mTl = view.findViewById(R.id.tl_car);
        mVp = view.findViewById(R.id.vp_car);
        ivLeftArrow = view.findViewById(R.id.iv_left_arrow);
        ivLeftArrow.setOnClickListener(this);
        ivLeftArrow.setVisibility(View.GONE);
        ivRightArrow = view.findViewById(R.id.iv_right_arrow);
        ivRightArrow.setOnClickListener(this);
        ivRightArrow.setVisibility(View.GONE);
        // Swallow touches so tabs can only be changed through the pager or the arrows
        mTl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.dt("MaintenanceFragment","HorizontalScrollView-onTouch");
                return true;
            }
        });
        // Together with the touch listener above, taps cannot pick a tab; selection changes only
        // through mVp, which setupWithViewPager ties to the tab strip.
        mTl.setClickable(false);
        mTl.setupWithViewPager(mVp);
        mTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                tabSelectedPosition = tab.getPosition();
                if (view == null) {
                    tab.setCustomView(R.layout.tab_item);
                    view = tab.getCustomView();
                }
                view.setPadding(0, 0, 0, 0);
                view.invalidate();
                updateTabTextView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view == null) {
                    tab.setCustomView(R.layout.tab_item);
                    view = tab.getCustomView();
                }
                // Unselected tabs are offset right and down by the bar_left and bar_top
                // dimensions, so the selected tab stands out against them.
                view.setPadding(DensityUtil.dip2px(getContext(), getResources().getDimension(R.dimen.bar_left)),
                        DensityUtil.dip2px(getContext(), getResources().getDimension(R.dimen.bar_top)), 0, 0);
                view.invalidate();
                updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mName_revise = view.findViewById(R.id.tv_name_revise);
        mLlNoData = view.findViewById(R.id.ll_no_data);
        ivNameReviseEdit = view.findViewById(R.id.iv_name_revise_edit);
        ivNameReviseEdit.setVisibility(View.GONE);
        ivNameReviseEdit.setOnClickListener(this);
        ivVehicleAdd = view.findViewById(R.id.iv_vehicle_add);
        ivVehicleAdd.setOnClickListener(this);
        tvStateMaintenance = view.findViewById(R.id.tv_state_maintenance);
        btn_store = view.findViewById(R.id.btn_store);
        mName_revise.setText("");
        // Without a login token the user is sent to LoginActivity; otherwise the serial-number
        // file is located and AppFileUtil.checkBaseData runs.
        view.findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(FlApplication.sToken)) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    file = new File(AppFilePath.getPath(1) + File.separator + PreferencesUtil.getSerPreferences(getActivity()));
                    AppFileUtil.checkBaseData(getActivity());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Styles a tab's custom text view, so the tab must already have tab_item set as its custom
     * view. For the selected tab it also fills the name header: the vehicle's custom name from
     * server_Data at tabSelectedPosition when it is non-empty, otherwise the tab's title, which is
     * the localized model name.
     */
    private void updateTabTextView(TabLayout.Tab tab, boolean selected) {
        if (selected) {
            TextView tabItem = tab.getCustomView().findViewById(R.id.tab_item_textview);
            tabItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabItem.setText(tab.getText());
            tabItem.setBackgroundColor(Color.TRANSPARENT);
            tabItem.setTextSize(DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.bar_sel_text_size)));
            if(TextUtils.isEmpty(server_Data.get(tabSelectedPosition).getName())) {
                mName_revise.setText(tab.getText());
            } else {
                mName_revise.setText(server_Data.get(tabSelectedPosition).getName());
            }
        } else {
            TextView tabItem = tab.getCustomView().findViewById(R.id.tab_item_textview);
            tabItem.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabItem.setTextSize(DensityUtil.px2sp(getContext(),getResources().getDimension(R.dimen.bar_unsel_text_size)));
            tabItem.setText(tab.getText());
            tabItem.setBackgroundColor(Color.TRANSPARENT);

        }
    }


    /**
     * Holds the text view of a tab_item layout.
     */
    class ViewHolder {
        TextView mTabItemName;

        ViewHolder(View view) {
            mTabItemName = view.findViewById(R.id.tab_item_textview);
        }

    }


    /**
     * index is the page to select once a successful reply has rebuilt the pages; a negative index
     * leaves the pager's default.
     */
    private void getData(final int index) {
        String serPreferences = PreferencesUtil.getSerPreferences(getContext());
        Map<String, String> map = new HashMap<>();
        map.put("serialNumber", serPreferences);
        ((MainActivity) getActivity()).showDialog();
        // The request is sent before the listener is attached, so the reply depends on HttpClient
        // delivering callbacks registered after requestPost.
        HttpClient httpClient = new HttpClient.Builder().setUrl(SdkConstants.GET_BIND_VEHICLE_LIST).create();
        httpClient.requestPost(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the fragment is detached; returning early avoids
                // touching views or a null context.
                if (!isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).dismissDialog();
                BindVehicle bindVehicle = new Gson().fromJson(response, BindVehicle.class);
                // Only a code of 200 is cached, so the offline fallback always replays the last
                // good list.
                if (bindVehicle.getCode() == 200) {
                    PreferencesUtil.setTrain_CrewSavePreferences(getContext(), response);
                    server_Data.clear();
                    server_Data.addAll(bindVehicle.getData());
                    foundLayout();
                    if (index >= 0) {
                        mVp.setCurrentItem(index);
                    }
                } else {
                    // Any other code shows the empty-state view but leaves server_Data and the
                    // current pages as they were.
                    setUI();
                    UnusualCodes.WarnCode(getContext(), bindVehicle.getCode(), bindVehicle.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).dismissDialog();
                ToastUtil.showToast(getContext(), R.string.network_connection_hint);
                // Fall back to the last cached vehicle list
                String train_crew = PreferencesUtil.getTrain_CrewSavePreferences(getContext());
                if (!TextUtils.isEmpty(train_crew)) {
                    // The cached list is shown from its first page, not the last selected one.
                    setData(train_crew, 0);
                } else {
                    setUI();
                }
            }
        });
    }

    /**
     * Empty-state view: hides the rename icon and store button, shows the no-data layout and the
     * select-mode hint.
     */
    private void setUI() {
        ivNameReviseEdit.setVisibility(View.GONE);
        mLlNoData.setVisibility(View.VISIBLE);
        btn_store.setVisibility(View.GONE);
        tvStateMaintenance.setText(R.string.to_select_mode);
    }

    /**
     * Same parsing as a successful network reply, without caching again; any code other than 200
     * leaves the screen unchanged.
     */
    private void setData(String response, int index) {
        BindVehicle bindVehicle = new Gson().fromJson(response, BindVehicle.class);
        if (bindVehicle.getCode() == 200) {
            server_Data.clear();
            server_Data.addAll(bindVehicle.getData());
            foundLayout();
            if (index >= 0) {
                mVp.setCurrentItem(index);
            }
        }
    }

    /**
     * Rebuilds the screen from server_Data: visibility of the arrows and the empty state, a new
     * page list and adapter, then tab styling.
     */
    private void foundLayout() {
        // Arrows are made visible once more than one vehicle is loaded; this method does not hide
        // them again.
        if (server_Data.size() > 1) {
            ivLeftArrow.setVisibility(View.VISIBLE);
            ivRightArrow.setVisibility(View.VISIBLE);
        }
        if (server_Data.size() > 0) {
            ivNameReviseEdit.setVisibility(View.VISIBLE);
            mLlNoData.setVisibility(View.GONE);
        } else {
            ivNameReviseEdit.setVisibility(View.GONE);
            mLlNoData.setVisibility(View.VISIBLE);
            btn_store.setVisibility(View.GONE);
            tvStateMaintenance.setText(R.string.to_select_mode);
        }
        List<Fragment> fragments = getFragments(server_Data, "");


        indexPagerAdapter = new IndexPagerAdapter(getChildFragmentManager(), server_Data, fragments);
        // Setting a new adapter makes the linked TabLayout rebuild its tabs from the adapter's
        // page titles, and those tabs have no custom view yet.
        mVp.setAdapter(indexPagerAdapter);
        // Gives each rebuilt tab the tab_item view and selected or unselected styling, because the
        // tab listener only restyles tabs that later change state.
        for (int i = 0; i < mTl.getTabCount(); i++) {
            TabLayout.Tab tab = mTl.getTabAt(i);
            View view = tab.getCustomView();
            if (view == null) {
                tab.setCustomView(R.layout.tab_item);
                view = tab.getCustomView();
            }
            if (i == mTl.getSelectedTabPosition()) {
                view.setPadding(0, 0, 0, 0);
                updateTabTextView(mTl.getTabAt(mTl.getSelectedTabPosition()), true);
            } else {
                view.setPadding(DensityUtil.dip2px(getContext(), getResources().getDimension(R.dimen.bar_left)),
                        DensityUtil.dip2px(getContext(), getResources().getDimension(R.dimen.bar_top)), 0, 0);
                updateTabTextView(mTl.getTabAt(i), false);
            }
            view.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //     tab index
    private int tabSelectedPosition = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_arrow:
                // Steps back with wrap-around: with 3 vehicles at position 0, the value becomes -1
                // and is reset to size - 1 = 2, the last page.
                tabSelectedPosition = tabSelectedPosition - 1;
                if (tabSelectedPosition < 0) {
                    tabSelectedPosition = server_Data.size() - 1;
                }
                mVp.setCurrentItem(tabSelectedPosition);
                break;
            case R.id.iv_name_revise_edit:
                // The header text is the custom name or the model name, whichever
                // updateTabTextView showed, and it serves as the dialog's starting value.
                String revise_namee = mName_revise.getText().toString();
                final EditDialog dialog = new EditDialog(getContext(), getString(R.string.rename), revise_namee);
                dialog.setClickListener(new EditDialog.ClickListener() {
                    @Override
                    public void onClick(String employeeName) {
                        // Rejects a blank name or one equal to the current text ignoring case;
                        // returning here skips dismiss, so the dialog stays open for another try.
                        if (employeeName.equalsIgnoreCase(revise_namee) || TextUtils.isEmpty(employeeName.trim())) {
                            ToastUtil.showToast(getContext(), getString(R.string.can_not_be_empty_or_renamed));
                            return;
                        } else {
                            String ser = PreferencesUtil.getSerPreferences(getContext());
                            Map<String, String> map = new HashMap<>();
                            // The vehicle renamed is the one on the selected tab, and the name is
                            // sent trimmed.
                            map.put("carcode", server_Data.get(tabSelectedPosition).getCode());
                            map.put("cusname", employeeName.trim());
                            HttpClient re_name = new HttpClient.Builder().setUrl(SdkConstants.GET_BIND_VEHICLE_RENAME).create();
                            re_name.requestPost(map);
                            re_name.setHttpListener(new HttpCallBack() {
                                @Override
                                public void onSuccess(String response) {

                                    SaveMerCarBean saveMerCarBean = new Gson().fromJson(response, SaveMerCarBean.class);
                                    if (saveMerCarBean.getCode() == 200) {
                                        // A successful rename refetches the whole list, keeping
                                        // the same tab so the new name shows in the header.
                                        getData(tabSelectedPosition);
                                    } else {
                                        StringUtils.getPromptForMultiLanguage(getContext(), saveMerCarBean.getCode(), saveMerCarBean.getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    ToastUtil.showToast(getContext(), R.string.network_connection_hint);
                                }
                            });
                        }
                        // Reached only after a rename request is sent; the dialog closes without
                        // waiting for the reply.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                dialog.show();
                break;
            case R.id.iv_right_arrow:
                // Steps forward with wrap-around: with 3 vehicles at position 2, the value 3
                // exceeds size - 1 = 2 and resets to 0, the first page.
                tabSelectedPosition = tabSelectedPosition + 1;
                if (server_Data.size() - 1 < tabSelectedPosition) {
                    tabSelectedPosition = 0;
                }
                mVp.setCurrentItem(tabSelectedPosition);
                break;
            case R.id.iv_vehicle_add:
                // No handling of the result is needed here, since onStart reloads the list when
                // this screen becomes visible again.
                startActivityForResult(new Intent(getContext(), CarActivity.class), 1000);
                break;
            default:
                break;
        }
    }

    private void getFragments() {
    }

    /* Builds one page per bound vehicle, titled by its localized name */
    public List<Fragment> getFragments(List<BindVehicle.DataBean> list, String carcode) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each page gets the vehicle's localized model name and its position in the list,
            // matching the order of server_Data and of the tabs.
            fragments.add(MaintenanceFragment1.getInstance(
                    language.contains("CN")?list.get(i).getCname():list.get(i).getEname(),
                    i));
        }
        return fragments;
    }

    /**
     * A state pager: the pages of the adapter a load replaces are removed, so each load shows its
     * own pages and none is kept by position from an earlier list.
     */
    class IndexPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list object as server_Data, so getCount tracks its size.
         */
        private List<BindVehicle.DataBean> titleList;
        private List<Fragment> fragmentList;

        public IndexPagerAdapter(FragmentManager fm, List<BindVehicle.DataBean> titleList, List<Fragment> fragmentList) {
            super(fm);
            this.titleList = titleList;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the prebuilt list, so position must stay below the size of the list
            // it was built from.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same language rule as the page names but are trimmed; they become the
            // tab texts that updateTabTextView copies into each tab's custom view.
            return (language.contains("CN")
                    ?titleList.get(position).getCname().trim():titleList.get(position).getEname().trim()
            );
        }
    }
}
