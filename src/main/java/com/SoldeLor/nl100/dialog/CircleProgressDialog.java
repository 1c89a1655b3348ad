/*
 * Shows a round progress bar with its percentage as text, in a dialog the user cannot cancel.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.view.RoundProgressBar;

public class CircleProgressDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.dialog_circle_progress);
        mLoadingClv=findViewById(R.id.clv_circle_progress);
    }

    public CircleProgressDialog(Context context) {
        super(context, R.style.customDialog);
    }

    private RoundProgressBar mLoadingClv;

    /**
     * The bar exists only after onCreate, so call this after show(). For example, 45 sets the bar
     * to 45 and its text to "45%".
     */
    public void setProgress(int progress) {
        mLoadingClv.setProgress(progress);
        mLoadingClv.setText(progress+"%");
    }




}
