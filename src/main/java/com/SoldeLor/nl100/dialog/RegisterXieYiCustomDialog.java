/*
 * General-purpose dialog with a title, a scrollable hint, up to three buttons, a looping progress
 * animation and soft-keyboard helpers. The views are bound in onCreate, so the setters and getters
 * only work once the dialog has been created, normally by show(). Each setter makes its view
 * visible, and the button setters also attach the caller's listener. The animation started by
 * showProcessAnim is stopped when the dialog leaves the window.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;

public class RegisterXieYiCustomDialog extends Dialog {
    protected Button doubleLeftBtn;
    protected Button doubleCenterBtn;
    protected Button doubleRightBtn;

    protected TextView TitleTv;
    protected TextView hintTv;
    private AnimationDrawable animationDrawable;

    private LinearLayout parentLl;
    private ImageView iv_process_anim;
    private Context context;
    /**
     * Obtained once in the constructor and shared by hideKeyboard and showKeyboard.
     */
    private InputMethodManager imm;

    public RegisterXieYiCustomDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_view);
        parentLl = (LinearLayout) findViewById(R.id.ll_common_dialog_layout);
        TitleTv = (TextView) findViewById(R.id.tv_common_dialog_title);
        hintTv = (TextView) findViewById(R.id.tv_common_dialog_hint);


        doubleLeftBtn = (Button) findViewById(R.id.btn_common_dialog_double_left);
        doubleCenterBtn = (Button) findViewById(R.id.btn_common_dialog_double_conter);
        doubleRightBtn = (Button) findViewById(R.id.btn_common_dialog_double_right);


        iv_process_anim = (ImageView) findViewById(R.id.iv_process_anim);
        // Lets a long hint scroll inside the TextView instead of being cut off.
        hintTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A tap on the root layout, anywhere a child does not consume the click, closes the soft
        // keyboard.
        parentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // animationDrawable stays null until showProcessAnim runs, hence the check; stopping it
        // here keeps a looping animation from running after the dialog is gone.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

    }

    public void showProcessAnim() {
        iv_process_anim.setVisibility(View.VISIBLE);
        // The ImageView's background must be an AnimationDrawable or this cast fails; the
        // reference is kept so onDetachedFromWindow can stop it.
        animationDrawable = (AnimationDrawable) iv_process_anim.getBackground();
        //设置循环播放
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    private void hideProcessAnim() {
        animationDrawable.stop();
        iv_process_anim.setVisibility(View.GONE);
    }

    public void setTitleName(String titleName) {
        // The title view becomes visible only once a title is set.
        TitleTv.setVisibility(View.VISIBLE);
        TitleTv.setText(titleName);
    }

    /**
     * The int overloads resolve a string resource through the constructor's context and then
     * delegate to the String versions.
     */
    public void setLeftButton(int resId, View.OnClickListener clickListener) {
        setLeftButton(context.getString(resId), clickListener);
    }

    public void setLeftButton(String text, View.OnClickListener clickListener) {
        doubleLeftBtn.setVisibility(View.VISIBLE);
        doubleLeftBtn.setOnClickListener(clickListener);
        doubleLeftBtn.setText(text);
    }

    public void setRightButton(int resId, View.OnClickListener clickListener) {
        setRightButton(context.getString(resId), clickListener);
    }

    public void setRightButton(String text, View.OnClickListener clickListener) {
        doubleRightBtn.setVisibility(View.VISIBLE);
        doubleRightBtn.setOnClickListener(clickListener);
        doubleRightBtn.setText(text);
    }

    public void setCenterButton(String text, View.OnClickListener clickListener) {
        doubleCenterBtn.setVisibility(View.VISIBLE);
        doubleCenterBtn.setOnClickListener(clickListener);
        doubleCenterBtn.setText(text);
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

    public void setCenterButton(int resId, View.OnClickListener clickListener) {
        setCenterButton(context.getString(resId), clickListener);
    }

    /**
     * One listener serves all three buttons; it can tell them apart by the clicked view's id or by
     * comparing it with getDoubleLeftBtn and the other getters.
     */
    public void setLeftCenterRightButton(String leftText, String centerText, String rightText, View.OnClickListener clickListener) {
        setLeftButton(leftText, clickListener);
        setCenterButton(centerText, clickListener);
        setRightButton(rightText, clickListener);
    }

    public void setLeftRightButton(String leftText, String rightText, View.OnClickListener clickListener) {
        setLeftButton(leftText, clickListener);
        setRightButton(rightText, clickListener);
    }

    public void setHintText(int resId) {
        setHintText(context.getString(resId));
    }

    public void setHintText(String text) {
        hintTv.setText(text);
        hintTv.setVisibility(View.VISIBLE);
    }

    /**
     * Takes string resource ids and only relabels the left and right buttons; their visibility and
     * listeners are left as they are.
     */
    public void setBtnText(int left, int right) {
        doubleLeftBtn.setText(left);
        doubleRightBtn.setText(right);
    }

    public void hideKeyboard(View view) {
        // The call is skipped when the input method manager reports no active input.
        if (imm.isActive()) {
            // The view only supplies the window token, so any view attached to the dialog's window
            // works here.
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and selects all its text so typing replaces it, then forces the soft
     * keyboard; toggleSoftInput shows the keyboard if hidden and hides it if shown.
     */
    public void showKeyboard(EditText input) {
        input.requestFocus();
        input.setSelectAllOnFocus(true);
        input.selectAll();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
