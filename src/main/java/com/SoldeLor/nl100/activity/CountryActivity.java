/*
 * Shows a searchable list of country names and returns the chosen one to the caller. initData
 * reads the bundled country.json asset through getJson and parses it with Gson. Each entry is
 * split on "-", and one part is kept depending on AppFilePath.getPath(0). As the user types, the
 * listener rebuilds the adapter from either the full list or a prefix-filtered copy. A tap returns
 * the tapped name as the "country" extra with RESULT_OK and finishes the activity.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.CountryAdapter;
import com.SoldeLor.nl100.bean.CountryBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.view.ClearEditText;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CountryActivity extends BaseActivity {

    private ClearEditText mEt;
    private ListView mLv;
    /**
     * Full list of names in the chosen language, built once in initData and never filtered.
     */
    private List<String> mData;
    private CountryAdapter mAdapter;
    /**
     * Filtered subset for the current search text; it is reused, so it is cleared before each
     * refill.
     */
    private List<String> mShowData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        // The order matters: initView must find mLv before initData sets its adapter, and
        // initListener needs mData and mAdapter to exist already.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        mData = new ArrayList<>();
        mShowData = new ArrayList<>();
        String jsonData = getJson();
        CountryBean gson = new Gson().fromJson(jsonData,
                CountryBean.class);
        // For an entry "A-B", split gives ["A","B"]: in CN mode "B" is kept, otherwise "A". In CN
        // mode each entry needs at least one "-" so that str[1] exists, and any part after a
        // second "-" is dropped.
        boolean isCN = AppFilePath.getPath(0).equals("CN");
        List<String> countryList = gson.getCountry();
        for (int i = 0; i < countryList.size(); i++) {
            String[] str = countryList.get(i).split("-");
            if (isCN){
                mData.add(str[1]);
            }else {
                mData.add(str[0]);
            }
        }
        mAdapter = new CountryAdapter(this, mData);
        mLv.setAdapter(mAdapter);
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.country);
        mEt = findViewById(R.id.cet_country);
        mLv = findViewById(R.id.lv_country);
    }

    private void initListener() {
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    // Empty text restores the full list with a fresh adapter instead of filtering
                    // with an empty prefix.
                    mAdapter = new CountryAdapter(CountryActivity.this, mData);
                    mLv.setAdapter(mAdapter);
                } else {
                    // Without this clear, matches from earlier keystrokes would pile up.
                    mShowData.clear();
                    getShowData(s.toString());
                    mAdapter = new CountryAdapter(CountryActivity.this, mShowData);
                    mLv.setAdapter(mAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // mAdapter is always the adapter currently shown, so position indexes the filtered
                // list when a search is active, not mData.
                intent.putExtra("country", mAdapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Appends to mShowData each name that starts with s, ignoring case. For example, "ca" matches
     * "Cabo" and "CANADA" but not "Arcadia". The caller must clear mShowData first.
     */
    private void getShowData(String s) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).toLowerCase().startsWith(s.toLowerCase())) {
                mShowData.add(mData.get(i));
            }
        }
    }

    /**
     * Lines are joined without newlines, which is enough for JSON. On an IOException it returns
     * whatever was read before the failure.
     */
    private String getJson() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getResources().getAssets();

            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("country.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
