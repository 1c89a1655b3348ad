/*
 * Renders DTC lookup results into item_dtcquery_list rows showing the code ID, the vehicle and a
 * prefixed description. Each row has a network icon that opens DTCWebQueryActivity for that ID
 * with an empty vehicle value.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DTCWebQueryActivity;
import com.SoldeLor.nl100.entity.DTCQuery;

import java.util.List;

public class DTCQueryAdapter extends CommonAdapter<DTCQuery> {
    private Context mContext;
    public DTCQueryAdapter(Context context, List<DTCQuery> data) {
        super(context, R.layout.item_dtcquery_list, data);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, final DTCQuery dtcQuery,int position) {

        TextView textView_id =holder.getView(R.id.tv_dtcquery_id);
        TextView textView_vehicle = holder.getView(R.id.tv_dtcquery_vehicle);
        TextView textView_description= holder.getView(R.id.tv_dtcquery_description);
        ImageView imageView_net = holder.getView(R.id.iv_net);

        textView_id.setText(dtcQuery.ID);

        imageView_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dtcId = dtcQuery.ID;
                Intent intent=new Intent(ctx, DTCWebQueryActivity.class);
                intent.putExtra(DTCWebQueryActivity.DTC_QUERY_HTML_ID,dtcId);
                intent.putExtra(DTCWebQueryActivity.DTC_QUERY_HTML_VEHICLE,"");

                ctx.startActivity(intent);
            }
        });

        // A Vehicle equal to the literal string 0x00000000 is shown as the localized general
        // label. Any other value is shown as given.
        if(dtcQuery.Vehicle.equals("0x00000000")){
            textView_vehicle.setText(R.string.general);
        }else{
            textView_vehicle.setText(dtcQuery.Vehicle);
        }
        // The description line is the localized dtc_query_description text followed directly by
        // the raw Description, with no separator added here.
        textView_description.setText(ctx.getString(R.string.dtc_query_description) + dtcQuery.Description);

    }


}
