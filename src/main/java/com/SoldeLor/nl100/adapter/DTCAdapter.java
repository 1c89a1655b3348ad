/*
 * Binds each read diagnostic trouble code into a row of the item_diagnosis_dtc layout: the code
 * name, status and description text, a freeze indicator, and a network help icon. The shared
 * CommonAdapter supplies the row views through its holder and calls convert once per item. Tapping
 * the help icon opens DTCNetWorkActivity with the row's code name and an empty vehicle value.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DTCNetWorkActivity;
import com.SoldeLor.nl100.entity.ReadDTC;

import java.util.List;

public class DTCAdapter extends CommonAdapter<ReadDTC> {
    public DTCAdapter(Context context, List<ReadDTC> data) {
        super(context, R.layout.item_diagnosis_dtc, data);
    }

    @Override
    public void convert(ViewHolder holder, final ReadDTC readDTC,int position) {
        ImageView imageView_help_net = holder.getView(R.id.iv_diagnosis_dtc_item_help_net);
        ImageView imageView_freeze = holder.getView(R.id.iv_diagnosis_dtc_item_freeze);
        TextView textView_name = holder.getView(R.id.tv_diagnosis_dtc_item_name);
        TextView textView_status = holder.getView(R.id.tv_diagnosis_dtc_item_status);
        TextView textView_describe = holder.getView(R.id.tv_diagnosis_dtc_item_describe);
        // Both branches set visibility, so no earlier state of this view is kept.
        if (readDTC.bFlagFreezeDTC)
            imageView_freeze.setVisibility(View.VISIBLE);
        else
            imageView_freeze.setVisibility(View.GONE);

        // Null or empty text is written as an empty string, which clears the view instead of
        // leaving its earlier content.
        if (!TextUtils.isEmpty(readDTC.dtcName)) {
            textView_name.setText(readDTC.dtcName);
        } else {
            textView_name.setText("");
        }

        if (!TextUtils.isEmpty(readDTC.dtcStatus)) {
            textView_status.setText(readDTC.dtcStatus);
        } else {
            textView_status.setText("");
        }

        if (!TextUtils.isEmpty(readDTC.dtcDescribe)) {
            textView_describe.setText(readDTC.dtcDescribe);
        } else {
            textView_describe.setText("");
        }
        // The listener captures this readDTC. Setting it on each bind replaces any listener left
        // from an earlier binding of the same icon.
        imageView_help_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DTCNetWorkActivity.class);
                intent.putExtra(DTCNetWorkActivity.DTC_HTML_ID, readDTC.dtcName);
                intent.putExtra(DTCNetWorkActivity.DTC_HTML_VEHICLE, "");
                getContext().startActivity(intent);
            }
        });
    }

}
