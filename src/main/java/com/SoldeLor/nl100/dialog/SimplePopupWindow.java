/*
 * Popup menu of three text actions, inflated from pop_simple, that reports the tapped action as an
 * int code through ClickListener.
 */
package com.SoldeLor.nl100.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.SoldeLor.nl100.R;

public class SimplePopupWindow extends BasePopupWindow
        implements View.OnClickListener {
    private Context mContext;
    private ClickListener mListener;

    public SimplePopupWindow(Context context, int w, int h) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_simple, null), w, h);
        this.mContext = context;
        initView();
    }

    @Override
    public void onClick(View v) {
        // Codes: rename is 0, edit is 1, delete is 2. With no listener set, taps are ignored.
        switch (v.getId()) {
            case R.id.tv_rename:
                if (mListener != null) mListener.onClick(0);
                break;
            case R.id.tv_edit:
                if (mListener != null) mListener.onClick(1);
                break;
            case R.id.tv_delete:
                if (mListener != null) mListener.onClick(2);
                break;
        }
    }

    /**
     * Can be called at any time after construction; the latest listener replaces the previous one.
     */
    public void setClickListener(ClickListener listener) {
        this.mListener = listener;
    }

    private void initView() {
        findViewById(R.id.tv_rename).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);

    }

    public interface ClickListener {
        void onClick(int function);
    }
}
