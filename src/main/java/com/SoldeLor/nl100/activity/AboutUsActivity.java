/*
 * Shows the about-us layout as a plain screen on top of BaseActivity, with no further logic.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;

import com.SoldeLor.nl100.R;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

}
