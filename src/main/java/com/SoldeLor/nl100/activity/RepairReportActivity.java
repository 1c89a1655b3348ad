package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.ReadDTC;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Repair report of one trouble code: shows the code and its explanation, and saves them as an
 * HTML trouble code report (the same kind the code-reading screens save, listed with the other
 * reports).
 */
public class RepairReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_EXPLAIN = "explain";

    private String mCode;
    private String mExplain;

    public static void actStart(Context context, String code, String explain) {
        Intent intent = new Intent(context, RepairReportActivity.class);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_EXPLAIN, explain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_report);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.lookups_repair_report);
        mCode = getIntent().getStringExtra(EXTRA_CODE);
        mExplain = getIntent().getStringExtra(EXTRA_EXPLAIN);
        TextView tvCode = findViewById(R.id.tv_code_repair_report_activity);
        TextView tvExplain = findViewById(R.id.tv_explain_repair_report_activity);
        tvCode.setText(mCode);
        tvExplain.setText(mExplain);
        findViewById(R.id.btn_save_repair_report_activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_repair_report_activity:
                saveReport();
                break;
        }
    }

    /**
     * Writes the code as a one-row trouble code report. The caller passes no status, so the
     * status line of the row stays empty.
     */
    private void saveReport() {
        List<ReadDTC> dtcList = new ArrayList<>();
        ReadDTC dtc = new ReadDTC();
        dtc.dtcName = mCode;
        dtc.dtcStatus = "";
        dtc.dtcDescribe = mExplain;
        dtcList.add(dtc);
        CreateReportUtil.createHtmlReportDTC(this, dtcList);
        ToastUtil.showToast(this, getString(R.string.save_image_suc));
    }
}
