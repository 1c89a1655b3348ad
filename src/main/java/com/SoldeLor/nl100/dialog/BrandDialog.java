/*
 * Shows a full-screen picker listing the vehicle names of the app files returned by AppFileUtil.
 * The picker index maps one to one onto mData. The confirm button passes the AppData at the
 * selected index to the listener and then closes the dialog.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.DensityUtil;
import com.SoldeLor.nl100.view.MyNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class BrandDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private MyNumberPicker mPicker;

    private String[] models;

    private List<AppData> mData;

    public interface onConfirmClickListener {
        void onConfirmClick(AppData data);

    }

    private onConfirmClickListener mListener;

    public BrandDialog(Context context, onConfirmClickListener mListener) {
        super(context, R.style.customDialog);
        this.context = context;
        this.mListener = mListener;
        Window window = getWindow();
        // Together with the screen-sized layout params set in initView, this flag makes the dialog
        // cover the whole screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_country, null);
        setContentView(view);
        TextView tv = findViewById(R.id.tv_dialog_title);
        tv.setText(R.string.model);
        view.getLayoutParams().height = DensityUtil.getScreenHeight(context);
        view.getLayoutParams().width = DensityUtil.getScreenWidth(context);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.view_none).setOnClickListener(this);
        mPicker = view.findViewById(R.id.np_height);
        setCountries();
    }

    /**
     * Rebuilds mData and the picker from the app files. Names are added in mData order, so picker
     * index i matches mData entry i.
     */
    public void setCountries() {
        mData = new ArrayList<>();
        List<String> modelList = new ArrayList<>();
        mData = AppFileUtil.getAllAppFile(false);
        for (AppData appData : mData) {
            modelList.add(appData.appVehicleName);
        }

        // With no entries, the picker keeps its previous range and values, and mData stays empty.
        if (modelList.size() == 0)
            return;

        models = new String[modelList.size()];
        modelList.toArray(models);

        // The displayed values are cleared before the range changes, so the old array is never
        // checked against the new range.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(models.length - 1);
        mPicker.setDisplayedValues(models);
        // Preselects index 3, the fourth name.
        mPicker.setValue(3);

    }

    /**
     * Gives the count of loaded entries, which callers can check before showing the dialog.
     */
    public int getDataSize() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.view_none:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mListener != null) {
                    mListener.onConfirmClick(mData.get(mPicker.getValue()));
                }
                dismiss();
                break;
        }
    }
}
