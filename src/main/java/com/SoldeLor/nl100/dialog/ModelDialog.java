/*
 * Full-screen picker dialog that shows the string array R.array.models in a MyNumberPicker and
 * passes the chosen entry to a listener. The constructor sets the fullscreen flag, inflates the
 * dialog_country layout and fills the picker. The picker's value is an index into the models
 * array, and on confirm onClick turns it back into the string.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.DensityUtil;
import com.SoldeLor.nl100.view.MyNumberPicker;

public class ModelDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private MyNumberPicker mPicker;
    private String[] models;
    private onConfirmClickListener mListener;

    public ModelDialog(Context context, onConfirmClickListener mListener) {
        super(context, R.style.customDialog);
        this.context = context;
        this.mListener = mListener;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_country, null);
        setContentView(view);
        TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(R.string.model);
        // The layout params exist only after setContentView, which wraps the view in match-parent
        // params, so this sizing has to come after it.
        view.getLayoutParams().height = DensityUtil.getScreenHeight(context);
        view.getLayoutParams().width = DensityUtil.getScreenWidth(context);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.view_none).setOnClickListener(this);

        mPicker = (MyNumberPicker) view.findViewById(R.id.np_height);
        setCountries();
    }

    public void setCountries() {
        models = context.getResources().getStringArray(R.array.models);
        // Clearing the displayed values first stops the picker from indexing an older, shorter
        // array while the range is being widened.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(models.length - 1);
        mPicker.setDisplayedValues(models);
        // Preselects index 3, the fourth entry of the array.
        mPicker.setValue(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on view_none works like Cancel: it dismisses without notifying the listener.
            case R.id.view_none:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mListener != null) {
                    // getValue() stays within 0 to models.length - 1 because of the min and max
                    // set above, so it indexes the array directly; for example, value 3 returns
                    // models[3].
                    mListener.onConfirmClick(models[mPicker.getValue()]);
                }
                dismiss();
                break;
        }
    }

    public interface onConfirmClickListener {
        void onConfirmClick(String model);
    }
}
