/*
 * Edits a minimum and a maximum reference voltage stored through PreferencesUtil. onCreate
 * inflates the layout, wires the cancel and OK buttons, and then prefills each field from its
 * stored value. OK validates both fields, saves them, and reports "ok" to the optional listener
 * before closing.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;

public class CankaoVoltageDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_cankao_value);
        et_min_value=findViewById(R.id.et_min_value);
        et_max_value=findViewById(R.id.et_max_value);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run on min first and then on max, and stop at the first failure with
                // a toast.
                if(StringUtils.isEmpty(et_min_value.getEditableText().toString())){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.min_cannot_be_null));
                    return;
                }
                if(StringUtils.isEmpty(et_max_value.getEditableText().toString())){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.max_cannot_be_null));
                    return;
                }
                float minValue;
                float maxValue;
                try {
                    // Text that does not parse as a float gets the same message as an empty field.
                    minValue = Float.parseFloat(et_min_value.getEditableText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.min_cannot_be_null));
                    return;
                }
                try {
                    maxValue = Float.parseFloat(et_max_value.getEditableText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.max_cannot_be_null));
                    return;
                }
                // Max must be strictly greater than min. For example, min 12 with max 12 is
                // rejected, and so is min 14 with max 12.
                if(maxValue <= minValue){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.min_cannot_be_more_max));
                    return;
                }
                // Both values are parsed again from the fields. They already parsed successfully
                // above, so this cannot throw.
                PreferencesUtil.setMaxCankaoVoltage(getContext(),Float.parseFloat(et_max_value.getEditableText().toString()));
                PreferencesUtil.setMinCankaoVoltage(getContext(),Float.parseFloat(et_min_value.getEditableText().toString()));
                if(mListener!=null){
                    // Reports only success: the listener is never called on cancel or on rejected
                    // input.
                    mListener.onClick("ok");
                }
                dismiss();
            }
        });
        // A stored value of zero or below is not shown, so its field stays empty.
        if (PreferencesUtil.getMinCankaoVoltage(getContext())>0){
            et_min_value.setText(String.valueOf(PreferencesUtil.getMinCankaoVoltage(getContext())));
        }
        if (PreferencesUtil.getMaxCankaoVoltage(getContext())>0){
            et_max_value.setText(String.valueOf(PreferencesUtil.getMaxCankaoVoltage(getContext())));
        }
    }

    public CankaoVoltageDialog(Context context) {
        super(context, R.style.customDialog);
    }


    private ClickListener mListener;
    private EditText et_min_value;
    private EditText et_max_value;

    /**
     * The listener is optional and can be set before or after show, because it is read only when
     * OK is tapped.
     */
    public void setClickListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    public interface ClickListener{
        void onClick(String text);
    }


}
