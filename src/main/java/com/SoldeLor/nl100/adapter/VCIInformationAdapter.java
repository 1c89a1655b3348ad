package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.VCIInformation;

import java.util.List;

/**
 * Binds each VCIInformation to a row of leftName and rightValue. The caller supplies the layout
 * id, and that layout must contain tv_vci_name and tv_vci_value.
 */
public class VCIInformationAdapter extends CommonAdapter<VCIInformation> {

    public VCIInformationAdapter(Context context, int layoutId, List<VCIInformation> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, VCIInformation obj, int number) {

        TextView tvName = (TextView) holder.getView(R.id.tv_vci_name);
        TextView tvValue = (TextView) holder.getView(R.id.tv_vci_value);
        tvName.setText(obj.leftName);
        tvValue.setText(obj.rightValue);
    }
}
