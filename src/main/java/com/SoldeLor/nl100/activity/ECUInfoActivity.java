/*
 * Shows ECU information that arrives as an EcuInfo in the GUIPARAM extra. Its contents array is
 * split into name/value pairs and listed, and the save icon writes an HTML report of those rows.
 * The toolbar back arrow and the system back both broadcast origin 50 and ITEM 11 to the diagnose
 * service receiver and then finish. Device bytes that arrive are turned into hex and passed to the
 * base class's interrupt.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.EcuInfoListAdapter;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.EcuInfo;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.ble.api.DataUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ECUInfoActivity extends BaseActivity implements DiagnoseInter {

    private List<EcuInfo> UIdatas;
    private EcuInfoListAdapter mEcuAdapter;
    /**
     * Sent as ITEM on back. Nothing shown changes it from 11.
     */
    private byte btnCancelPredded = 11;

    HorizontalScrollView mHorizontalScrollView;
    ListView mContentLv;
    TextView mTitleNameTv;
    ImageView mSavePDFIv;//save pdf

    private EcuInfo paramData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_ecuinfo);

        mContentLv=findViewById(R.id.lv_diagnosis_ecuinfo);
        mHorizontalScrollView=findViewById(R.id.hsv_ecuinfo_title);
        mTitleNameTv=findViewById(R.id.tv_ecuinfo_title_name);
        mSavePDFIv=findViewById(R.id.iv_dia_ecuinfo_bottom_save_pdf);

        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);

        // initData must run first: it fills paramData and UIdatas, which initUI then uses to build
        // the adapter.
        initData();
        initUI();
        initListener();

        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backPressed();
            }
        });
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        String str = DataUtil.byteArrayToHex(data);
        super.interrupt(this, str);
    }

    private void initUI(){
        if (paramData != null) {
            mTitleNameTv.setText(paramData.title);
        }
        if (UIdatas != null) {
            mEcuAdapter = new EcuInfoListAdapter(this, UIdatas);
            mContentLv.setAdapter(mEcuAdapter);
        }
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        // The start intent must carry extras. GUIPARAM may be absent, which leaves the list empty.
        paramData = (EcuInfo) bundle.getSerializable("GUIPARAM");
        if (paramData != null) {
            LogUtil.dt("dong","paramData: "+new Gson().toJson(paramData));
            String strTitle = paramData.title;
            // For vehicle name "OBDIINEW", a quick-scan title in English or Chinese hides the
            // bottom layout.
            if (RunEnvironmentSetting.vehicleName.equals("OBDIINEW")) {
                if (!StringUtils.isEmpty(strTitle) && (strTitle.equalsIgnoreCase("Quick scan") || strTitle.equals("快速扫描"))) {
                    findViewById(R.id.lay_bottom).setVisibility(View.GONE);
                }
            }

            mTitleNameTv.setText(paramData.title);
            UIdatas = analyzeDiagnoseMessage(paramData.contents);
        }
    }

    private void initListener(){
        mSavePDFIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A report is written only when there are rows.
                if (UIdatas != null && !UIdatas.isEmpty()) {
                    CreateReportUtil.createHtmlReportECUInfo(ECUInfoActivity.this,
                            UIdatas);
                    ToastUtil.showToast(ECUInfoActivity.this, getString(R.string.save_image_suc));
                }
            }
        });
    }

    /**
     * Pairs consecutive entries of contents into ECU name and value.
     */
    private List<EcuInfo> analyzeDiagnoseMessage(String[] contents) {
        List<EcuInfo> ecuInfo = new ArrayList<EcuInfo>();
        // The contents array must have even length. The i++ in the body and the loop step together
        // advance two entries per pair: {"A","1","B","2"} gives (A,1) and (B,2). With an odd
        // length the last read goes past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < contents.length; i++) {
            String name = contents[i++];//ECU
            String info = contents[i];
            ecuInfo.add(new EcuInfo(name, info));
        }
        return ecuInfo;
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void sendDataToDiagnose(Bundle bundle){
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER"); //Diagnose Service Receiver
        intent.putExtras(bundle);
        sendBroadcast(intent);
        LogUtil.dt("SendFlag", "sendBroadcast");
        // The screen closes right after the broadcast, so every back path ends this activity.
        finish();
    }

    private void backPressed() {
        Bundle bundle = new Bundle();
        // Origin tag 50 tells the receiver where the bundle came from, with ITEM carrying
        // btnCancelPredded.
        bundle.putInt("where_are_you_from", 50);
        bundle.putByte("ITEM", btnCancelPredded);
        sendDataToDiagnose(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
