/*
 * A styled dialog inflated from dialog_custom_view2 with a title, scrollable hint text and left,
 * center and right buttons that callers configure after creation. onCreate looks up all views, so
 * the setters and getters work only once the dialog exists, typically after show(); the int
 * overloads resolve string resources through the stored Context and delegate to the String forms.
 * The center-button setter applies text and listener but leaves that button GONE, so the left and
 * right buttons are the ones that appear. Extra hint setters build the message from resource
 * strings and values, and the hint TextView is public for direct access.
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

public class CustomDialog2 extends Dialog {
    /**
     * Public so callers can change the hint view directly, but it is null until onCreate has run.
     */
    public TextView hintTv;
    protected TextView TitleTv;
    protected Button doubleLeftBtn, doubleRightBtn, doubleCenterBtn;
    private LinearLayout parentLl;
    private Context context;
    /**
     * Fetched once in the constructor and used by hideKeyboard and showKeyboard.
     */
    private InputMethodManager imm;
    private ImageView iv_process_anim;
    /**
     * Assigned only in showProcessAnim; null until then, which onDetachedFromWindow checks for.
     */
    private AnimationDrawable animationDrawable;

    public CustomDialog2(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids looked up below must exist in dialog_custom_view2, or findViewById returns null
        // and the setters fail.
        setContentView(R.layout.dialog_custom_view2);
        parentLl = (LinearLayout) findViewById(R.id.ll_common_dialog_layout);
        TitleTv = (TextView) findViewById(R.id.tv_common_dialog_title);
        hintTv = (TextView) findViewById(R.id.tv_common_dialog_hint);
        doubleLeftBtn = (Button) findViewById(R.id.btn_common_dialog_double_left);
        doubleCenterBtn = (Button) findViewById(R.id.btn_common_dialog_double_conter);
        doubleRightBtn = (Button) findViewById(R.id.btn_common_dialog_double_right);
        iv_process_anim = findViewById(R.id.iv_process_anim);
        // Lets hint text longer than the view be scrolled inside it.
        hintTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A tap on the root layout closes the soft keyboard opened by showKeyboard.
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
        // Guards against dialogs where the animation was never started.
        if (animationDrawable != null){
            animationDrawable.stop();
        }
    }

    /**
     * 显示滚动动画效果
     */
    public void showProcessAnim() {
        iv_process_anim.setVisibility(View.VISIBLE);
        // The background must be an AnimationDrawable or the cast throws ClassCastException.
        animationDrawable = (AnimationDrawable) iv_process_anim.getBackground();
        // Keeps looping until stop() is called by hideProcessAnim or onDetachedFromWindow.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    /**
     * 隐藏滚动动画效果
     * */
    private void hideProcessAnim() {
        // Relies on showProcessAnim having set animationDrawable first.
        animationDrawable.stop();
        iv_process_anim.setVisibility(View.GONE);
    }

    public void setTitleName(String title) {
        // Forces the title visible whatever its layout default, then sets the text.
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
        // Resolves the resource and delegates, so both overloads share the same button handling.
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
        // Text and listener are applied, but the center button is kept GONE rather than shown.
        doubleCenterBtn.setVisibility(View.GONE);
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
     * The center button stays hidden through setCenterButton, and the shared listener has to tell
     * left from right, for example by view id.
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

    public void setHintText(String hint) {
        hintTv.setText(hint);
        hintTv.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the four parts with no separators: resources "From " and " to " with values "A" and
     * "B" give "From A to B", and a null value shows as "null".
     */
    public void setHintText2(int id, String value, int id2, String value2) {
        hintTv.setVisibility(View.VISIBLE);
        hintTv.setText(context.getString(id) + value + context.getString(id2) + value2);
    }

    public void setHintText3(int id) {
        hintTv.setVisibility(View.VISIBLE);
        // Gives the same text as setHintText(int), with visibility set before the text.
        hintTv.setText(context.getString(id));
    }

    public void setBtnText(int leftid, int rightid) {
        // Changes only the labels; it neither shows the buttons nor attaches listeners.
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
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 弹起输入键盘
     */
    public void showKeyboard(EditText et) {
        // Focus and select-all first, so the keyboard opens on this field with its text selected.
        et.requestFocus();
        et.setSelectAllOnFocus(true);
        et.selectAll();
        // This toggles the keyboard, so calling it while the keyboard is showing hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
