/*
 * A feedback form that uploads a description, device and account details, a screenshot and log
 * files as one multipart request. The constructor inflates the layout at once, and imgPath names
 * the screenshot, which is attached if it exists and deleted whenever the dialog is dismissed.
 * When the Context is a DiagnoseInter, brand and version come from RunEnvironmentSetting and the
 * diagnosis log is attached; otherwise the user picks a brand through BrandDialog and every file
 * in that brand's folder is attached. A reply whose JSON carries code 200 shows a success toast
 * and closes the dialog.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseResponse;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @desc 反馈
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Brand chosen in BrandDialog; while it is null, send attaches no brand folder.
     */
    private AppData mBean;
    private EditText mEt;
    private TextView mTvBrand;
    private RelativeLayout mRlBrand;

    /**
     * Screenshot path; send uploads the file and dismiss deletes it.
     */
    private String imgPath;


    public FeedbackDialog(Context context,String path) {
        super(context, R.style.customDialog);
        // The layout is set in the constructor rather than onCreate, so initView can look up views
        // straight away.
        setContentView(R.layout.dialog_feedback);
        this.mContext = context;
        initView();
        imgPath = path;
    }

    private void initView() {
        mEt = findViewById(R.id.et_feedback);
        mRlBrand = findViewById(R.id.rl_brand);
        mTvBrand = findViewById(R.id.tv_brand);
        mRlBrand.setOnClickListener(this);
        // In diagnosis screens the brand picker is hidden, because send takes the brand from
        // RunEnvironmentSetting instead.
        if (mContext instanceof DiagnoseInter){
            mRlBrand.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_send:
                send();
                break;
            case R.id.rl_brand:
                showBrand();
                break;
            default:
                break;
        }
    }

    private void showBrand() {
        // The callback stores the chosen AppData for send and shows its vehicle name in the brand
        // row.
        BrandDialog dialog = new BrandDialog(mContext, new BrandDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick(AppData bean) {
                mBean = bean;
                mTvBrand.setText(bean.appVehicleName);
            }
        });
        // The picker opens only when it has entries; otherwise a toast reports that no brand is
        // available.
        if (dialog.getDataSize() > 0) {
            dialog.show();
        } else {
            ToastUtil.showToast(mContext ,mContext.getString(R.string.no_brand_available));
        }
    }

    /**
     * Path of the log file or brand folder being attached; only send uses it.
     */
    private String fileName;

    private void send() {
        String _content = mEt.getText().toString();
        String _brandName = mTvBrand.getText().toString();
        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants.URL_FEEDBACK).create();
        // Text fields, each sent as a text/plain part under the form name given as its key.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("problemDescription", RequestBody.create(MediaType.parse("text/plain"), _content));
        if (mContext instanceof DiagnoseInter){//诊断车型反馈
            // A null vehicle name becomes an empty string, so the brand part is sent empty rather
            // than null.
            String diagnoseVehicleName = ((RunEnvironmentSetting.diagnoseVehicleName == null) ? "" : RunEnvironmentSetting.diagnoseVehicleName);
            map.put("brand", RequestBody.create(MediaType.parse("text/plain"), diagnoseVehicleName));
            map.put("feedbacktype", RequestBody.create(MediaType.parse("text/plain"),diagnoseVehicleName));
            // Commas in the stored version become dots, for example "1,2,3" is sent as "1.2.3".
            map.put("softwareVersion", RequestBody.create(MediaType.parse("text/plain"), RunEnvironmentSetting.downCarVersion.replace(",", ".")));
        }else{
            // Outside diagnosis the brand is whatever text the picker row currently shows.
            map.put("brand", RequestBody.create(MediaType.parse("text/plain"), _brandName));
        }
        map.put("email", RequestBody.create(MediaType.parse("text/plain"), PreferencesUtil.getAccountPreferences(mContext)));
        map.put("clientVersion", RequestBody.create(MediaType.parse("text/plain"), CommUtils.getVersionName(mContext)));
        map.put("serialNumber", RequestBody.create(MediaType.parse("text/plain"), PreferencesUtil.getSerPreferences(mContext)));
        map.put("softwareLanguage", RequestBody.create(MediaType.parse("text/plain"), AppFilePath.getPath(0)));
        map.put("operatingSystem", RequestBody.create(MediaType.parse("text/plain"), "Android"));
        map.put("feedbackWay", RequestBody.create(MediaType.parse("text/plain"), "1"));

        List<MultipartBody.Part> parts = new ArrayList<>();
        File screenShotFile = new File(imgPath);
        // A missing screenshot is skipped and the upload still goes ahead.
        if(screenShotFile.exists()){
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), screenShotFile);
            // Every file shares the "fileArray[]" field name, and commas in file names become
            // dashes, for example "a,b.png" is sent as "a-b.png".
            MultipartBody.Part part = MultipartBody.Part.createFormData("fileArray[]", screenShotFile.getName().replaceAll(",", "-"), body);
            parts.add(part);
        }
        if (mContext instanceof  DiagnoseInter){
            // Attaches only the single diagnosis log, and only when its path is set and the file
            // exists.
            if (!TextUtils.isEmpty(RunEnvironmentSetting.DiagnosisLogPath)){
                fileName = RunEnvironmentSetting.DiagnosisLogPath;
                File file = new File(fileName);
                if (file.exists()) {
                    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    //添加文件
                    MultipartBody.Part part = MultipartBody.Part.createFormData("fileArray[]", file.getName().replaceAll(",", "-"), body);
                    parts.add(part);
                    LogUtil.dt("Feedback2 日志文件path：", file.getAbsolutePath());
                }
            }
        }else {
            if (mBean != null){
                // The folder is the AppFilePath.getPath(23) directory joined with the chosen app's
                // appName; every entry in it is attached.
                fileName = AppFilePath.getPath(23) + File.separator + mBean.appName;
                File fil = new File(fileName);
                if (fil.exists() && fil.listFiles().length > 0) {
                    for (File file : fil.listFiles()) {
                        if ( file.exists()) {
                            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            MultipartBody.Part part = MultipartBody.Part.createFormData("fileArray[]", file.getName().replaceAll(",", "-"), body);
                            //添加文件
                            parts.add(part);
                        }
                    }
                }
            }
        }
        client.requestUpload(map, parts);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                //返回的json转为对象
                BaseResponse baseResponse = gson.fromJson(data, BaseResponse.class);
                // Only code 200 counts as success and closes the dialog; other codes go to
                // StringUtils for a localized prompt, and the form stays open for another try.
                if (baseResponse.getCode() == 200) {
                    ToastUtil.showToast(mContext ,mContext.getString(R.string.feedback_success));
                    FeedbackDialog.this.dismiss();
                } else {
                    StringUtils.getPromptForMultiLanguage(mContext, baseResponse.getCode(), baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                // Any request failure shows the generic network hint and keeps the dialog open.
                ToastUtil.showToast(mContext , R.string.network_connection_hint);
            }
        });
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, whether by cancel or after a successful send, so the screenshot
        // is removed whether or not it was uploaded.
        File file = new File(imgPath);
        if (file.exists()){
            file.delete();
        }
        super.dismiss();
    }
}
