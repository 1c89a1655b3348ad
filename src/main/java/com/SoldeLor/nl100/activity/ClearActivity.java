/*
 * Asks the user to confirm, then sends the clear-trouble-code OBD command through CmdDataUtil and
 * reports the outcome with a toast before closing. clearCodes calls itself from the result
 * callback to resend the command when the response matches a retry pattern, counting attempts in
 * position. A LoadingDialog is shown when sending starts. The activity's context is wrapped with
 * the saved language preference.
 */
package com.SoldeLor.nl100.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ClearTroubleCodeObdCommand;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.dialog.LoadingDialog;
import com.SoldeLor.nl100.utils.AppLanguageUtils;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;

public class ClearActivity extends Activity {

    protected LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setHintText(R.string.clear_tip);
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading dialog before the first send, and the attempt count starts at
                // 0.
                showDialog();
                clearCodes(0);
                dialog.dismiss();
            }
        });
    }

    private void clearCodes(final int position) {
        // Attempts are numbered from 0, so the command is sent at most 101 times. The call with
        // position 101 ends with the not-cleared toast.
        if (position > 100) {
            ToastUtil.showToast(ClearActivity.this, getString(R.string.code_not_cleared));
            finish();
            return;
        }
        ClearTroubleCodeObdCommand clearTroubleCodeObdCommand = new ClearTroubleCodeObdCommand();
        CmdDataUtil cmdDataUtil = new CmdDataUtil(ClearActivity.this);
        String cmd = clearTroubleCodeObdCommand.getCommand();
        cmdDataUtil.getData(cmd, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                // Every response hides the loading dialog before it is checked, including
                // responses that lead to a retry.
                dismissDialog();
                // "44" is tested first, so a response containing both "44" and the retry markers
                // counts as success. A response with "7F" plus "78", "28" or "21" is retried, and
                // any other response fails.
                if (data.contains("44")) {
                    ToastUtil.showToast(ClearActivity.this, getString(R.string.clear_success));
                    finish();
                } else if (data.contains("7F") && (data.contains("78") || data.contains("28") || data.contains("21"))){
                    clearCodes(position + 1);
                } else {
                    ToastUtil.showToast(ClearActivity.this, getString(R.string.code_not_cleared));
                    finish();
                }
            }
        });
    }

    public void showDialog() {
        // Created lazily on first use and reused for later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced before super sees it, so resources resolve in the saved
        // language.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase,
                PreferencesUtil.getLanguagePreferences(newBase)));
    }

    public void dismissDialog() {
        // The null check covers a call made before showDialog ever ran.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()){
                mLoadingDialog.dismiss();
            }
        }
    }
}
