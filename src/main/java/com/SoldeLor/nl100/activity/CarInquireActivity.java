/*
 * VIN lookup screen. The user types a VIN, scans one, or picks one from history. getInfo posts a
 * 17-character VIN to a VIN info service, and the response fills the make and year fields and
 * shows the info panel in place of the query button. The parsed response is kept in mResult, and
 * the recall, bulletin and specification rows open detail screens from it. On destroy, the current
 * VIN is appended to a saved history.
 */
package com.SoldeLor.nl100.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.dialog.ModelDialog;
import com.SoldeLor.nl100.dialog.YearDialog;
import com.SoldeLor.nl100.entity.VinQuery;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.response.VinInfoResponse;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class CarInquireActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtn;
    private LinearLayout mLlInfo;
    private TextView mTvYear;
    private TextView mTvModel;
    private EditText mEt;
    private VinInfoResponse mResult;
    /**
     * Static hand-off for BulletinsActivity, which is started with only the VIN. It holds the
     * bulletins of the result that was current when the user opened them.
     */
    public static List<VinInfoResponse.ServiceBulletinsBean> sBulletin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;
        setContentView(R.layout.activity_car_inquire);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the camera request code used in onClick. On a grant the scanner opens with
        // request 2, and its result arrives in onActivityResult. On a denial the user is asked to
        // choose or enter the VIN instead.
        if (requestCode == 1000) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CaptureActivity.actStart(this, 2);
            } else if (!ApplyPermissionsUtil.checkHavePermissions(
                    this, Manifest.permission.CAMERA)){
                ToastUtil.showToast(this, getString(R.string.choose_or_enter_vin));
            }
        }
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.vin_query);

        mBtn = findViewById(R.id.btn_vehicle_info_activity);
        mBtn.setOnClickListener(this);
        mEt = findViewById(R.id.et_vin_vehicle_info_activity);
        findViewById(R.id.iv_history_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.iv_codescan_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.ll_vehicle_specifications_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.ll_recalls_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.ll_service_bulletins_vehicle_info_activity).setOnClickListener(this);
        mTvModel = findViewById(R.id.tv_model_vehicle_info_activity);
        mTvYear = findViewById(R.id.tv_year_vehicle_info_activity);
        mLlInfo = findViewById(R.id.ll_info_vehicle_info_activity);
        findViewById(R.id.ll_year).setOnClickListener(this);
        findViewById(R.id.ll_model).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vehicle_info_activity:
                // Empty text asks for a VIN. Otherwise the trimmed text must be exactly 17
                // characters: a 17-character VIN with spaces around it is queried trimmed, while a
                // 16-character entry shows the VIN inquiry message.
                String vin = mEt.getText().toString();
                if (TextUtils.isEmpty(vin)) {
                    ToastUtil.showToast(this, getString(R.string.choose_or_enter_vin));
                } else if (vin.trim().length() == 17){
                    getInfo(vin.trim());

                }else{
                    ToastUtil.showToast(this,getString(R.string.vin_code_inquiry));

                }
                break;
            // Recalls, bulletins and specifications read mResult, which only getInfo assigns. The
            // VIN passed on is the raw edit text, not trimmed.
            case R.id.ll_recalls_vehicle_info_activity:
                RecallsActivity.actStart(this, mResult.getRecall(), mEt.getText().toString());
                break;
            case R.id.ll_service_bulletins_vehicle_info_activity:
                sBulletin = mResult.getServiceBulletins();
                BulletinsActivity.actStart(this,mEt.getText().toString());
                break;
            case R.id.ll_vehicle_specifications_vehicle_info_activity:
                VehicleSpecificationsActivity.actStart(this, mResult.getVininfo(),
                        mEt.getText().toString());
                break;
            case R.id.iv_codescan_vehicle_info_activity:
                // Without camera permission, a request with code 1000 goes out and
                // onRequestPermissionsResult takes over. With permission, the scanner opens at
                // once with request code 2.
                if (!ApplyPermissionsUtil.checkHavePermissions(CarInquireActivity.this,
                        Manifest.permission.CAMERA)){
                    ApplyPermissionsUtil.checkRequestPermissions(CarInquireActivity.this,
                            Manifest.permission.CAMERA, 1000);
                } else {
                    //扫描二维码
                    CaptureActivity.actStart(this,2);
                }
                break;
            case R.id.iv_history_vehicle_info_activity:
                // History opens with request code 1, and the chosen VIN comes back through
                // onActivityResult.
                VinReportActivity.actStart(this, 1);
                break;
            // The year and model dialogs only write the chosen value into their text views and do
            // not start a new query.
            case R.id.ll_year:
                YearDialog mYearDialog = new YearDialog(CarInquireActivity.this,
                        new YearDialog.onConfirmClickListener() {
                            @Override
                            public void onConfirmClick(String year) {
                                mTvYear.setText(year);
                            }
                        });
                mYearDialog.show();
                break;
            case R.id.ll_model:
                ModelDialog modelDialog = new ModelDialog(CarInquireActivity.this,
                        new ModelDialog.onConfirmClickListener() {
                            @Override
                            public void onConfirmClick(String model) {
                                mTvModel.setText(model);
                            }
                        });
                modelDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes carry the VIN in the "vin" extra and simply replace the edit text. No
        // query is started, and results that are not RESULT_OK are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String vin = data.getStringExtra("vin");
            mEt.setText(vin);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String vin = data.getStringExtra("vin");
            mEt.setText(vin);
        }
    }

    /**
     * The dialog is shown before the request, and both callbacks close it first thing.
     */
    private void getInfo(String vin) {
        showDialog();
        HttpClient client = new HttpClient.Builder()
                .setUrl("http://vin.example/api/public/faslink/vin/info/")
                .create();
        VinQuery vinQuery = new VinQuery();
        vinQuery.vin = vin;
        client.requestPost(vinQuery);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                dismissDialog();
                VinInfoResponse info = null;
                // A parse error is caught and printed, which leaves info null and shows the
                // no-data toast. In that case mResult keeps its previous value.
                try {
                    info = new Gson().fromJson(json, VinInfoResponse.class);
                    mResult = info;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    ToastUtil.showToast(CarInquireActivity.this, R.string.no_data);
                    return;
                }
                List<VinInfoResponse.VininfoBean> vininfo = info.getVininfo();
                if (vininfo == null) {
                    ToastUtil.showToast(CarInquireActivity.this, R.string.no_data);
                    return;
                }
                // Labels are matched by substring. Any label containing "Make" fills the model
                // view, and any containing "Year" fills the year view, with "2002" used when the
                // year value is empty. A later matching entry overwrites an earlier one.
                for (VinInfoResponse.VininfoBean bean : vininfo) {
                    if (bean.getLabel().contains("Make")) {
                        mTvModel.setText(bean.getValue());
                    } else if (bean.getLabel().contains("Year")) {
                        mTvYear.setText(TextUtils.isEmpty(bean.getValue()) ? "2002" : bean.getValue());
                    }
                }
                // Nothing in this class shows the query button again once it is hidden here.
                mLlInfo.setVisibility(View.VISIBLE);
                mBtn.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(CarInquireActivity.this, R.string.no_data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving on destroy records whatever VIN is in the field when the screen closes, even one
        // that was never queried.
        saveVin();
    }
    
    /**
     * History is one string joined with "-": stored "A" plus "B" becomes "A-B". An empty field, or
     * a VIN already in history, is not saved.
     */
    private void saveVin(){
        String vin = mEt.getText().toString();
        if (TextUtils.isEmpty(vin)) return;
        String s = CommCache.getVin(this);
        if (TextUtils.isEmpty(s)){
            CommCache.saveVin(this,vin);
        }else if (!Arrays.asList(s.split("-")).contains(vin)) {
            CommCache.saveVin(this,s + "-" + vin);
        }
    }
}
