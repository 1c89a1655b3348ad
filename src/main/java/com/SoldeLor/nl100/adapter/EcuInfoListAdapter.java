/*
 * Binds ECU info entries to rows of a left label and a right value; when the app's Dia_Type is 3
 * it also shows a state icon chosen from the right value.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.EcuInfo;
import com.SoldeLor.nl100.utils.ValidateUtil;
import com.SoldeLor.nl100.utils.VehicleImageUtil;

import java.util.List;

public class EcuInfoListAdapter extends CommonAdapter<EcuInfo> {

    public EcuInfoListAdapter(Context context, List<EcuInfo> list) {
        super(context, R.layout.item_diagnosis_ecu_info, list);
    }

    @Override
    public void convert(ViewHolder holder, EcuInfo item, int i) {
        TextView name = holder.getView(R.id.tv_ecu_item_name);
        TextView value = holder.getView(R.id.tv_ecu_item_value);
        ImageView iv_state = holder.getView(R.id.iv_ecu_item_state);

        // A null item leaves the row's views as they were.
        if (item != null) {
            String rightName = item.rightName;
            name.setText(item.leftName);
            value.setText(rightName);
            if (FlApplication.Dia_Type == 3) {
                iv_state.setVisibility(View.VISIBLE);
                // Numeric values are reduced to two icon keys: "0" becomes "NUB_NO" and any other
                // number, e.g. "5", becomes "NUB". The text view still shows the original value,
                // and non-numeric values pass to the icon lookup unchanged.
                if (ValidateUtil.isNumber(rightName)) {
                    rightName = item.rightName.equals("0") ? "NUB_NO"
                            : "NUB";
                }
                VehicleImageUtil.setResourceDiagnosisIM(iv_state, rightName);
            } else {
                iv_state.setVisibility(View.GONE);
            }
        }
    }


}
