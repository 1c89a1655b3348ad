package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.dialog.CustomDialog;

/**
 * Common handling of the server's reply codes.
 */
public class UnusualCodes {

    private static final int CODE_OK = 200;
    private static final int CODE_NOT_LOGGED_IN = 401;

    /**
     * 200 is success and does nothing. 401 (login missing or expired) asks whether to log in, as
     * the store screens do; without an activity it only shows the message. Any other code shows
     * the server's message, or a generic error when there is none.
     */
    public static void WarnCode(Context context, int code, String message) {
        if (context == null || code == CODE_OK) {
            return;
        }
        if (code == CODE_NOT_LOGGED_IN && context instanceof Activity) {
            final Activity activity = (Activity) context;
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.show();
            dialog.setHintText(activity.getString(R.string.whether_to_login));
            dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlApplication.sInstance.finishAllActivity();
                    LoginActivity.actStart(activity);
                    dialog.dismiss();
                }
            });
            return;
        }
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(context, R.string.unknownerror_please_contact_the_manufacturer);
        } else {
            ToastUtil.showToast(context, message);
        }
    }
}
