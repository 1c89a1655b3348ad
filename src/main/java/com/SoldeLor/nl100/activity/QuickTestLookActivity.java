/*
 * Shows quick-test results passed in the launch intent: a NewQuickScan list under STATE_DATA and a
 * set of strings under STATE_DATA2. On Android 7.0 (API 24) and later, the list is sorted by item
 * status, highest first, before an expandable list adapter displays it. On older versions the
 * received order is kept. The save button writes an HTML report from both collections when the
 * list is not empty. Incoming device bytes are passed on as hex.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.QuickScanResultAdapter;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.NewQuickScan;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class QuickTestLookActivity extends BaseActivity implements View.OnClickListener, DiagnoseInter {
    /**
     * Intent extra keys: the first holds the result list and the second a HashSet of strings.
     */
    public static String STATE_DATA = "get_dtc_datas";
    public static String STATE_DATA2 = "get_no_dtc_datas";
    private List<NewQuickScan> mDatas;
    private HashSet<String> noDtcDatas;
    ExpandableListView mContentRv;
    private ImageView mSavePdf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dtc_look);
        initView();
        QuickTestLookActivity.this.mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);

        Intent intent = this.getIntent();
        mDatas = (List<NewQuickScan>) intent.getSerializableExtra(STATE_DATA);
        noDtcDatas = (HashSet<String>) intent.getSerializableExtra(STATE_DATA2);
        // A missing list becomes an empty list, so onClick's isEmpty check has a list to read.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The reversed comparator puts the highest status first; for example, statuses 0,
                // 2, 1 become 2, 1, 0.
                mDatas = mDatas.stream().sorted(Comparator.comparingInt(NewQuickScan::getItemStatus).reversed()).collect(Collectors.toList());
            }
        }
        QuickScanResultAdapter adapter = new QuickScanResultAdapter(QuickTestLookActivity.this, mDatas);
        mContentRv.setAdapter(adapter);//设置适配器
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        super.interrupt(this,DataUtil.byteArrayToHex(data));
    }

    private void initView() {
        mContentRv = findViewById(R.id.rlv_new_dtc_look_content);
        mSavePdf = findViewById(R.id.iv_dia_ecuinfo_bottom_save_pdf);
        mSavePdf.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dia_ecuinfo_bottom_save_pdf:
                // noDtcDatas is passed to the report as received, even if that extra was missing.
                if (!mDatas.isEmpty()) {
                    CreateReportUtil.createHtmlReportNewQuickTest(this, mDatas,noDtcDatas);
                    ToastUtil.showToast(this, getString(R.string.save_image_suc));
                }
        }
    }
}
