/*
 * Opens one vehicle software entry in a single fragment. actStart serializes the SoftwareBean to
 * JSON in the "softwareData" extra. initView parses it back, or uses an empty bean when the extra
 * is absent, and titles the screen with its name. It then adds a BrandFragment when the entry
 * carries a menu JSON, otherwise a SpecialFragment for its diagnosis directory.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.fragment.BrandFragment;
import com.SoldeLor.nl100.fragment.SpecialFragment;
import com.google.gson.Gson;

import java.io.File;

public class CarActivity1 extends BaseActivity {

    private String mType;
    private RootBean.MenuBean.SoftwareBean mSoftwareData;

    /**
     * The bean travels as a Gson JSON string and is rebuilt with Gson in initView, so both sides
     * must use the same class.
     */
    public static void actStart(Context context, RootBean.MenuBean.SoftwareBean data) {
        Intent starter = new Intent(context, CarActivity1.class);
        starter.putExtra("softwareData", new Gson().toJson(data));
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car1);
        initView();

    }


    private void initView() {
        String json = getIntent().getStringExtra("softwareData");
        if (json != null) {
            mSoftwareData = new Gson().fromJson(json, RootBean.MenuBean.SoftwareBean.class);
        } else {
            mSoftwareData = new RootBean.MenuBean.SoftwareBean();
        }
        mTitle.tvTitle.setText(mSoftwareData.getName());


        String menuJson = mSoftwareData.getJsonMenu();
        Fragment fragment;
        if (!TextUtils.isEmpty(menuJson)) {
            fragment = BrandFragment.getInstance(555, menuJson);
        } else {
            // Takes the second "/"-separated part of diagDir when there is one: "A/B/C" gives "B",
            // while "A" stays "A".
            String appDir = mSoftwareData.getDiagDir();
            String[] values = appDir.split("/");
            if (values.length > 1)
                appDir = values[1];
            // Before the fragment is created, the static DiagnosePath_new is set to AppFilePath
            // entry 4 joined with the full diagDir.
            if (!TextUtils.isEmpty(mSoftwareData.getAppDir())) {
                RunEnvironmentSetting.DiagnosePath_new = AppFilePath.getPath(4) +
                        File.separator + mSoftwareData.getDiagDir();
            } else {
                RunEnvironmentSetting.DiagnosePath_new = AppFilePath.getPath(4) +
                        File.separator + mSoftwareData.getDiagDir();
            }
            fragment = SpecialFragment.getInstance(appDir);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_car1_activity, fragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in RunEnvironmentSetting.mContext again on every resume.
        RunEnvironmentSetting.mContext = this;
    }
}
