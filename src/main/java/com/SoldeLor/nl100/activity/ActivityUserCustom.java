/*
 * Shows the custom user layout, forwards received bytes as hex to the base interrupt handling, and
 * routes title taps to a back handler that does nothing.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.view.View;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.ble.api.DataUtil;

public class ActivityUserCustom extends BaseActivity implements DiagnoseInter {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_user_custom);
        // A tap on the title text, not on a back icon, is what calls backPressed here.
        mTitle.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    @Override
    protected void onDataAvailable(byte[] datas) {
        super.onDataAvailable(datas);
        super.interrupt(this, DataUtil.byteArrayToHex(datas));
    }
    private void backPressed() {

    }
}
