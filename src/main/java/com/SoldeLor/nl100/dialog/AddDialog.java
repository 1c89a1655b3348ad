/*
 * Collects a serial number and password, or launches a code scanner, and hands the input to the
 * SelectSerialActivity that opened the dialog.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CaptureActivity;
import com.SoldeLor.nl100.activity.SelectSerialActivity;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;

public class AddDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText mEtSerial;
    private EditText mEtPassword;

    /**
     * The context must be a SelectSerialActivity, because the scanner and continue buttons cast it
     * to that type.
     */
    public AddDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        setContentView(R.layout.dialog_add);
        initView();
    }

    private void initView() {
        mEtSerial = findViewById(R.id.et_serial);
        mEtPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.id_iv_scanner).setOnClickListener(this);
    }

    /**
     * Prefills both fields. The views are bound in the constructor, so this can be called before
     * show().
     */
    public void setData(String serial, String password) {
        mEtSerial.setText(serial);
        mEtPassword.setText(password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_scanner:
                // Without camera permission it only requests it, with request code 200, and
                // returns. The user has to tap the scanner again after granting.
                if (!ApplyPermissionsUtil.checkHavePermissions(mContext, "android.permission.CAMERA")) {
                    ApplyPermissionsUtil.checkRequestPermissions(mContext, "android.permission.CAMERA", 200);
                    return;
                }
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((SelectSerialActivity) mContext).startActivityForResult(intent, 1028);
                break;
            case R.id.btn_continue:
                ((SelectSerialActivity) mContext).addSerial(mEtSerial.getText().toString(), mEtPassword.getText().toString());
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }

    }
}
