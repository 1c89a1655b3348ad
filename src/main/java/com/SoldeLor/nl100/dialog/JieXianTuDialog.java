/*
 * Dialog showing an image in a zoomable PhotoView with an OK button. The views are looked up in
 * onCreate, which runs on the first show() or create(), so setOkButton must be called after that.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.view.photoview.PhotoView;

public class JieXianTuDialog extends Dialog {
    private Context    context;
    protected Button okBtn;
    private PhotoView photoView;

    public JieXianTuDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jie_xian_view);
        okBtn=(Button) findViewById(R.id.btn_ok);
        photoView = (PhotoView) findViewById(R.id.pv_jxt);
    }

    /**
     * Shows the button and loads the image from the given file path; an empty path or a file that
     * cannot be decoded leaves the current image.
     */
    public void setOkButton(String url, View.OnClickListener listener) {
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(listener);
        if (!TextUtils.isEmpty(url)) {
            Bitmap jxt = BitmapFactory.decodeFile(url);
            if (jxt != null) {
                photoView.setImageBitmap(jxt);
            }
        }
    }


    public void setJieXianTu(Bitmap jxt) {

    }

}
