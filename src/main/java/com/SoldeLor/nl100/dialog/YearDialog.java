/*
 * Full-screen picker dialog that offers every year from 1980 through the current year and passes
 * the chosen year, as a string, to a listener. The constructor sets the fullscreen flag and builds
 * the view from dialog_country. setCountries then generates the years and loads them into the
 * picker. onClick maps the picker's index back into the years array.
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

import java.util.Calendar;

public class YearDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private MyNumberPicker mPicker;
    private String[] years;
    private onConfirmClickListener mListener;

    public YearDialog(Context context, onConfirmClickListener mListener) {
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
        tv_dialog_title.setText(R.string.year);
        // The layout params exist only after setContentView, which wraps the view in match-parent
        // params, so the full-screen sizing has to come after it.
        view.getLayoutParams().height = DensityUtil.getScreenHeight(context);
        view.getLayoutParams().width = DensityUtil.getScreenWidth(context);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.view_none).setOnClickListener(this);

        mPicker = (MyNumberPicker) view.findViewById(R.id.np_height);
        setCountries();
    }

    public void setCountries() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The count is inclusive: for a current year Y there are Y - 1979 entries, so index 0 is
        // "1980" and the last index holds Y.
        int yearLength = year - 1980 + 1;
        years = new String[yearLength];
        for (int i = 0; i < years.length; i++) {
            // Each index is an offset from 1980; for example, i = 3 gives "1983".
            String yearStr = String.valueOf(i + 1980);
            years[i] = yearStr;
        }

        // Clearing the displayed values first stops the picker from indexing an older, shorter
        // array while the range is being widened.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(years.length - 1);
        mPicker.setDisplayedValues(years);
        // Preselects index 3, which is "1983", not the current year.
        mPicker.setValue(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_none:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mListener != null) {
                    // The picker value is an index into years, so value 0 returns "1980".
                    mListener.onConfirmClick(years[mPicker.getValue()]);
                }
                dismiss();
                break;
        }
    }

    public interface onConfirmClickListener {
        /**
         * Receives the selected year as its string form, for example "1983".
         */
        void onConfirmClick(String model);
    }
}
