/*
 * A dialog that shows a prompt above an edit field prefilled with a given string and reports the
 * user's choice through a ClickListener. The constructor only stores the strings, and onCreate
 * binds them to the views. With a listener set, OK rejects empty input with a toast and otherwise
 * passes the text to onClick without dismissing; without a listener, OK simply dismisses.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ToastUtil;

/**
 * @desc 编辑框
 */
public class EditDialog extends Dialog {
    private String mContent;

    private String mEditContent;

    private TextView mTvContent;


    private EditText mEt;

    private ClickListener mListener;
    private Context mContext;

    public EditDialog(Context context, String content, String string) {
        super(context, R.style.customDialog);
        // Both strings are kept until onCreate, because the views do not exist yet at
        // construction.
        mContent = content;
        mEditContent = string;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        mTvContent = findViewById(R.id.tv_content);
        mEt = findViewById(R.id.et_edit_dialog);
        mTvContent.setText(mContent);
        mEt.setText(mEditContent);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so onCancel runs with the dialog already closing.
                EditDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Empty input is checked only when a listener is set, and TextUtils.isEmpty
                    // tests only length, so whitespace-only text passes.
                    if (TextUtils.isEmpty(mEt.getText().toString())) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.file_name_cannot_be_empty));
                        return;
                    }
                    // The dialog stays open here; closing it is left to the listener once it
                    // accepts the text.
                    mListener.onClick(mEt.getText().toString());
                } else {
                    EditDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Works before or after show(), since the click handlers read mListener only when clicked.
     */
    public void setClickListener(ClickListener clickListener) {
        mListener = clickListener;
    }

    public interface ClickListener {
        void onClick(String content);
        void onCancel();
    }

}
