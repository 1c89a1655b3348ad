/*
 * Opens a screen with the activity_diagnosis layout whose title bar shows the title passed to
 * actStart. actStart also puts textTitle and content in the intent, and initView reads them, but
 * only the title is set on the screen.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.SoldeLor.nl100.R;

public class TextActivity extends BaseActivity {

    public static void actStart(Context context, String title, String textTitle, String content) {
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("textTitle", textTitle);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        intent.getStringExtra("textTitle");
        intent.getStringExtra("content");
        mTitle.tvTitle.setText(title);
    }
}
