/*
 * Modal dialog that shows a loading message whose text can be changed while it is visible.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;

public class LoadingDialog extends Dialog {

    private TextView tv;

    public LoadingDialog(Context context) {
        super(context, R.style.customDialog);
        setContentView(R.layout.dialog_loading);
        tv = (TextView) findViewById(R.id.tv_loading);
        tv.setText(R.string.loading);
    }

    /**
     * Text set before the dialog is showing is dropped, and the default loading text stays.
     */
    public void setText(String s) {
        if(isShowing()) {
            tv.setText(s);
        }
    }
}
