/*
 * Displays one recall's details: actStart puts a single recall entry under "info" and a VIN under
 * "vin". initView copies the entry's campaign number into the title bar and its subject, report
 * date, summary, consequence and corrective action into text views, showing each as received.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

public class RecallsDetailActivity extends BaseActivity {
    public static void actStart(Context context, VinInfoResponse.RecallBean.DataBean data, String vin) {
        Intent intent = new Intent(context, RecallsDetailActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recalls_detail);
        initView();
    }

    private void initView() {
        // The launching intent must carry an "info" extra, since its fields are read without a
        // null check.
        VinInfoResponse.RecallBean.DataBean detail = getIntent().getParcelableExtra("info");
        TextView tvSubject = findViewById(R.id.tv_subject_recalls_detail_activity);
        TextView tvDate = findViewById(R.id.tv_date_recalls_detail_activity);
        TextView tvSummary = findViewById(R.id.tv_summary_recalls_detail_activity);
        TextView tvConsequence = findViewById(R.id.tv_consequence_recalls_detail_activity);
        TextView tvCorrectiveAction = findViewById(R.id.tv_correctiveaction_recalls_detail_activity);
        mTitle.tvTitle.setText(detail.getNhtsaCampaignNumber());
        tvSubject.setText(detail.getSubject());
        tvDate.setText(detail.getReportReceivedDate());
        tvSummary.setText(detail.getSummary());
        tvConsequence.setText(detail.getConsequence());
        tvCorrectiveAction.setText(detail.getCorrectiveAction());
    }
}
