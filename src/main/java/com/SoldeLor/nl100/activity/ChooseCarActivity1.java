/*
 * Shows a grid of vehicle entries loaded from AppFileUtil.getAllAppLogFile(), lets the user narrow
 * them with a search box, select entries through CarAdapter3, and hand the choice back to the
 * caller. mTotalData keeps the full loaded list, while mData is the list the adapter displays. The
 * text watcher rebuilds mData from mTotalData on each edit and then notifies the adapter. Back or
 * the title back icon returns RESULT_CANCELED; commit returns RESULT_OK with three string lists.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.CarAdapter3;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarActivity1 extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to the adapter and refilled in place on each search, so the adapter keeps reading the
     * same instance.
     */
    private List<AppData> mData = new ArrayList<>();
    /**
     * Full list, filled once in initView and used as the source for every filter pass.
     */
    private List<AppData> mTotalData = new ArrayList<>();

    private LinearLayout laySearch;
    private EditText et_search2;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // These guards make edits do nothing when nothing was loaded or before initView has
            // built the adapter.
            if (mTotalData.isEmpty()) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            // An empty box restores the full list. Otherwise the trimmed key is matched
            // case-insensitively as a substring of appVehicleName, so typing "bm" keeps "BMW X5".
            // If the box holds only spaces, the key trims to empty and mData is left unchanged.
            if (StringUtils.isEmpty(editable.toString())) {
                mData.clear();
                mData.addAll(mTotalData);
            } else {
                String key = et_search2.getText().toString().trim();
                if (!StringUtils.isEmpty(key)) {
                    mData.clear();
                    for (int i = 0; i < mTotalData.size(); i++) {
                        if (mTotalData.get(i).appVehicleName.toLowerCase().contains(key.toLowerCase())
                                || mTotalData.get(i).appVehicleName.toLowerCase().contains(key.toLowerCase())
                                || mTotalData.get(i).appVehicleName.toLowerCase().contains(key.toLowerCase())
                                || mTotalData.get(i).appVehicleName.toLowerCase().contains(key.toLowerCase())) {
                            mData.add(mTotalData.get(i));
                        }
                    }
                }
            }
            // Reached in every branch past the guards, so even an unchanged list is redrawn.
            mAdapter.notifyDataSetChanged();
        }
    };

    private CarAdapter3 mAdapter;
    private GridView mGv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car1);
        initView();
    }

    private void initView() {
        laySearch = findViewById(R.id.lay_search);
        et_search2 = laySearch.findViewById(R.id.et_search);
        // The watcher is attached before data is loaded, which is why it checks mAdapter and
        // mTotalData.
        et_search2.addTextChangedListener(textWatcher);
        mGv = (GridView) findViewById(R.id.gv_choose_car);
        mTitle.tvTitle.setText(R.string.vehicle);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The same loaded list goes into both lists, so filtering starts from the full set.
        List<AppData> list = AppFileUtil.getAllAppLogFile();
        mData.addAll(list);
        mTotalData.addAll(list);

        LogUtil.dt("FFLL4", "list_0:" + new Gson().toJson(list));

        mAdapter = new CarAdapter3(this, mData);
        mGv.setAdapter(mAdapter);
        // With no entries, the grid, search bar and operation area are hidden and the no-data view
        // is shown.
        if (mData.isEmpty()) {
            findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_opreate).setVisibility(View.GONE);
            mGv.setVisibility(View.GONE);
            laySearch.setVisibility(View.GONE);
        } else {
            laySearch.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.iv_all_select).setOnClickListener(this);
        findViewById(R.id.iv_commit).setOnClickListener(this);
    }

    /**
     * The back key takes the same cancel path as the title back icon.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_select:
                mAdapter.selectAll();
                break;
            case R.id.iv_commit:
                // Six or more selected entries only show a toast and keep the screen open. Up to
                // five are returned as three lists under the keys car, path and version.
                if (mAdapter.getSelectNum() > 5) {
                    ToastUtil.showToast(this, R.string.maxinum_cars_one_select);
                } else {
                    ArrayList<String> data = mAdapter.getSelectedData();
                    ArrayList<String> path = mAdapter.getSelectedDataPath();
                    ArrayList<String> version = mAdapter.getSelectedVersion();

                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("car", data);
                    intent.putStringArrayListExtra("path", path);
                    intent.putStringArrayListExtra("version", version);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
