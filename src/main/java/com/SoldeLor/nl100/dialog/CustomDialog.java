/*
 * A styled dialog whose title, scrollable hint text and left, center and right buttons are filled
 * in by setter calls once its layout is inflated. onCreate looks up every view, so the setters and
 * getters work only after the dialog has been created, normally through show(); before that the
 * view fields are null. Each button setter makes its button visible and attaches the given
 * listener, and the int overloads resolve a string resource through the stored Context before
 * delegating to the String forms. Tapping the root layout hides the soft keyboard, and a looping
 * frame animation started by showProcessAnim is stopped when the window detaches.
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

/**
 * @desc  自定义弹框
 */
public class CustomDialog extends Dialog {
    /**
     * View references assigned in onCreate; they stay null until the dialog has been created.
     */
    protected TextView hintTv, TitleTv;
    protected Button doubleLeftBtn, doubleRightBtn, doubleCenterBtn;
    private LinearLayout parentLl;
    private Context context;
    /**
     * Fetched once in the constructor and shared by hideKeyboard and showKeyboard.
     */
    private InputMethodManager imm;
    private ImageView iv_process_anim;
    /**
     * Assigned only by showProcessAnim, so it stays null for dialogs that never show the
     * animation.
     */
    private AnimationDrawable animationDrawable;

    public CustomDialog(Context context) {
        // R.style.customDialog supplies the window theme; the content layout is set later in
        // onCreate.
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
        iv_process_anim = findViewById(R.id.iv_process_anim);
        // Lets hint text taller than the TextView be scrolled inside it.
        hintTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A tap on the root layout closes the soft keyboard, for example after showKeyboard opened
        // it for an input field.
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
        // Skips the stop when showProcessAnim was never called and the drawable is still null.
        if (animationDrawable != null){
            animationDrawable.stop();
        }
    }

    /**
     * 显示滚动动画效果
     */
    public void showProcessAnim() {
        iv_process_anim.setVisibility(View.VISIBLE);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) iv_process_anim.getBackground();
        // Loops the frames until stop() is called by hideProcessAnim or onDetachedFromWindow.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    /**
     * 隐藏滚动动画效果
     * */
    private void hideProcessAnim() {
        // Expects showProcessAnim to have run first, since animationDrawable is null before that.
        animationDrawable.stop();
        iv_process_anim.setVisibility(View.GONE);
    }

    public void setTitleName(String title) {
        // Makes the title visible whatever its layout default is, then sets the text.
        TitleTv.setVisibility(View.VISIBLE);
        TitleTv.setText(title);
    }

    public void setTitleName2(int title) {
        TitleTv.setVisibility(View.VISIBLE);
        TitleTv.setText(context.getString(title));
    }

    /**
     * 设置左边按钮
     *
     * @param str      内容
     * @param listener 点击监听事件
     */
    public void setLeftButton(int str, View.OnClickListener listener) {
        // Resolves the resource and delegates, so both overloads share the visibility, listener
        // and text handling.
        setLeftButton(context.getString(str), listener);
    }

    /**
     * 设置左边按钮
     *
     * @param str      内容
     * @param listener 点击监听事件
     */
    public void setLeftButton(String str, View.OnClickListener listener) {
        doubleLeftBtn.setVisibility(View.VISIBLE);
        doubleLeftBtn.setOnClickListener(listener);
        doubleLeftBtn.setText(str);
    }

    public void setRightButton(int str, View.OnClickListener listener) {
        setRightButton(context.getString(str), listener);
    }

    /**
     * 设置右边按钮
     *
     * @param str      内容
     * @param listener 点击监听事件
     */
    public void setRightButton(String str, View.OnClickListener listener) {
        doubleRightBtn.setVisibility(View.VISIBLE);
        doubleRightBtn.setOnClickListener(listener);
        doubleRightBtn.setText(str);
    }

    public void setCenterButton(String str, View.OnClickListener listener) {
        doubleCenterBtn.setVisibility(View.VISIBLE);
        doubleCenterBtn.setOnClickListener(listener);
        doubleCenterBtn.setText(str);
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

    public void setCenterButton(int str, View.OnClickListener listener) {
        setCenterButton(context.getString(str), listener);
    }

    /**
     * One listener serves all three buttons, so it has to tell them apart, for example by
     * v.getId().
     */
    public void setLeftCenterRightButton(String str1, String str2, String str3,
                                         View.OnClickListener listener) {
        setLeftButton(str1, listener);
        setCenterButton(str2, listener);
        setRightButton(str3, listener);
    }

    public void setLeftRightButton(String str1, String str2,
                                   View.OnClickListener listener) {
        setLeftButton(str1, listener);
        setRightButton(str2, listener);
    }

    public void setHintText(int id) {
        setHintText(context.getString(id));
    }

    /**
     * Makes the hint visible on every call, even when the string is empty.
     */
    public void setHintText(String hint) {
        hintTv.setText(hint);
        hintTv.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the labels; unlike the button setters it neither makes the buttons visible nor
     * attaches listeners.
     */
    public void setBtnText(int leftid, int rightid) {
        doubleLeftBtn.setText(leftid);
        doubleRightBtn.setText(rightid);
    }

    /**
     * 隐藏输入键盘
     *
     * @param view
     */
    public void hideKeyboard(View view) {
        // The keyboard is hidden only when the input method reports it is active.
        if (imm.isActive()) {
            // Only the view's window token is used, so any view attached to this dialog's window
            // can be passed.
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 弹起输入键盘
     */
    public void showKeyboard(EditText et) {
        // Focus and select-all come first so the keyboard opens on this field with its text
        // selected, ready to be typed over.
        et.requestFocus();
        et.setSelectAllOnFocus(true);
        et.selectAll();
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // up hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
