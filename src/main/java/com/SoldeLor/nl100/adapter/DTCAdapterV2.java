/*
 * Fills the same item_diagnosis_dtc row as DTCAdapter from ReadDTCV2 entries, adding per-item
 * flags that show or hide the freeze, local help and network help icons. The network icon opens
 * DTCNetWorkActivity with the code name. The local help icon pops a CustomDialog showing the
 * item's help note, with a single OK button that closes it.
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
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.ReadDTCV2;

import java.util.List;

/**
 * @DTC的listviewadeapter
 */

public class DTCAdapterV2 extends CommonAdapter<ReadDTCV2> {

    /**
     * Holds the dialog from the most recent help tap. It is replaced on each tap and read again by
     * that dialog's OK button.
     */
    private CustomDialog msgbox = null;

    public DTCAdapterV2(Context context, List<ReadDTCV2> data) {
        super(context, R.layout.item_diagnosis_dtc, data);
    }

    @Override
    public void convert(ViewHolder holder,final ReadDTCV2 readDTC,int position) {

        ImageView imageView_help = holder.getView(R.id.iv_diagnosis_dtc_item_help);
        ImageView imageView_help_net = holder.getView(R.id.iv_diagnosis_dtc_item_help_net);
        ImageView imageView_freeze = holder.getView(R.id.iv_diagnosis_dtc_item_freeze);

        TextView textView_name = holder.getView(R.id.tv_diagnosis_dtc_item_name);
        TextView textView_status = holder.getView(R.id.tv_diagnosis_dtc_item_status);
        TextView textView_describe = holder.getView(R.id.tv_diagnosis_dtc_item_describe);

        // Null or empty strings clear the text view instead of leaving whatever it held before.
        if (!TextUtils.isEmpty(readDTC.dtcName)) {
            textView_name.setText(readDTC.dtcName);
        } else {
            textView_name.setText("");
        }

        if (!TextUtils.isEmpty(readDTC.dtcDescribe)) {
            textView_describe.setText(readDTC.dtcDescribe);
        } else {
            textView_describe.setText("");
        }

        if (!TextUtils.isEmpty(readDTC.dtcStatus)) {
            textView_status.setText(readDTC.dtcStatus);
        } else {
            textView_status.setText("");
        }
        if(readDTC.bFlagFreezeDTC)
            imageView_freeze.setVisibility(View.VISIBLE);
        else
            imageView_freeze.setVisibility(View.GONE);

        // bHelp and bNet only control icon visibility. The click listeners below are attached
        // whether or not the icon is shown.
        if(readDTC.bHelp)
            imageView_help.setVisibility(View.VISIBLE);
        else
            imageView_help.setVisibility(View.GONE);

        if(readDTC.bNet)
            imageView_help_net.setVisibility(View.VISIBLE);
        else
            imageView_help_net.setVisibility(View.GONE);

        imageView_help_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DTCNetWorkActivity.class);
                intent.putExtra(DTCNetWorkActivity.DTC_HTML_ID, readDTC.dtcName);
                intent.putExtra(DTCNetWorkActivity.DTC_HTML_VEHICLE, "");
                getContext().startActivity(intent);
            }
        });

        imageView_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created per tap, and the hint is set after show(). The OK
                // handler dismisses whatever dialog msgbox holds at the moment it is pressed,
                // which is this one unless another help tap has replaced it.
                msgbox = new CustomDialog(ctx);
                msgbox.show();
                msgbox.setHintText(readDTC.strHelpNote);
                msgbox.setCenterButton(R.string.str_button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        msgbox.dismiss();
                    }
                });
            }
        });
    }


}
