/*
 * Reusable dialog with a title, a hint line and up to three buttons, each of which the caller
 * reveals and labels through setters. The views are looked up in onCreate, which runs on the first
 * show(), so every setter must be called after show() or it meets null fields. The resource-id
 * overloads resolve their text through the stored context and then delegate to the String
 * versions.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SoldeLor.nl100.R;

public class BaseDataUpdateDialog extends Dialog {

    protected TextView TitleTv;

    protected TextView hintTv;


    protected Button doubleLeftBtn;
    protected Button doubleCenterBtn;
    protected Button doubleRightBtn;


    private Context context;


    /**
     * The context is kept so the setters can resolve string resource ids.
     */
    public BaseDataUpdateDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom_view4);

        TitleTv = findViewById(R.id.tv_common_dialog_title);
        hintTv = findViewById(R.id.tv_common_dialog_hint);

        doubleLeftBtn = findViewById(R.id.btn_common_dialog_double_left);
        doubleCenterBtn = findViewById(R.id.btn_common_dialog_double_conter);
        doubleRightBtn = findViewById(R.id.btn_common_dialog_double_right);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Makes the title visible, since otherwise it keeps whatever visibility the layout gives it.
     */
    public void setTitleName(String content) {
        TitleTv.setVisibility(View.VISIBLE);
        TitleTv.setText(content);
    }

    public void setTitleName2(int resId) {
        TitleTv.setVisibility(View.VISIBLE);
        TitleTv.setText(context.getString(resId));
    }

    public void setLeftButton(int resId, View.OnClickListener listener) {
        setLeftButton(context.getString(resId), listener);
    }

    /**
     * Makes the button visible and attaches the listener. Null or empty text keeps the label from
     * the layout.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        doubleLeftBtn.setVisibility(View.VISIBLE);
        doubleLeftBtn.setOnClickListener(listener);

        if (!TextUtils.isEmpty(text)) {
            doubleLeftBtn.setText(text);
        }
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        setRightButton(context.getString(resId), listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        doubleRightBtn.setVisibility(View.VISIBLE);
        doubleRightBtn.setOnClickListener(listener);

        if (!TextUtils.isEmpty(text)) {
            doubleRightBtn.setText(text);
        }
    }

    public void setCenterButton(String text, View.OnClickListener listener) {
        doubleCenterBtn.setVisibility(View.VISIBLE);
        doubleCenterBtn.setOnClickListener(listener);
        if (!TextUtils.isEmpty(text)) {
            doubleCenterBtn.setText(text);
        }
    }

    public Button getDoubleLeftBtn() {
        return doubleLeftBtn;
    }

    public Button getDoubleCenterBtn() {
        return doubleCenterBtn;
    }

    public Button getDoubleRightBtn() {
        return doubleRightBtn;
    }

    public void setCenterButton(int resId, View.OnClickListener listener) {
        setCenterButton(context.getString(resId), listener);
    }

    /**
     * One listener serves all three buttons, so it must tell them apart by view id.
     */
    public void setLeftCenterRightButton(String left, String center, String right, View.OnClickListener listener) {
        setLeftButton(left, listener);
        setCenterButton(center, listener);
        setRightButton(right, listener);
    }

    /**
     * The center button is left untouched by this call.
     */
    public void setLeftRightButton(String left, String right, View.OnClickListener listener) {
        setLeftButton(left, listener);
        setRightButton(right, listener);
    }

    public void setHintText(int resId) {
        setHintText(context.getString(resId));
    }

    /**
     * Unlike the button setters, this sets the hint even when the text is empty.
     */
    public void setHintText(String text) {
        hintTv.setText(text);
        hintTv.setVisibility(View.VISIBLE);
    }

    /**
     * Takes string resource ids. Unlike the other setters, it changes only the labels, not
     * visibility or listeners.
     */
    public void setBtnText(int left, int right) {
        doubleLeftBtn.setText(left);
        doubleRightBtn.setText(right);
    }

}
