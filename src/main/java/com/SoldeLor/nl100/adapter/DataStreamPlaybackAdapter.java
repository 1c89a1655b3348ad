/*
 * Binds recorded data-stream samples into item_playback_datastream rows, showing each sample's
 * name and its value plus unit as HTML-colored text. A null item only logs a message and leaves
 * the row's views untouched.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.PlaybackBean;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.List;

public class DataStreamPlaybackAdapter extends CommonAdapter<PlaybackBean.DataBean> {

    public DataStreamPlaybackAdapter(Context context, List<PlaybackBean.DataBean> data) {
        super(context, R.layout.item_playback_datastream, data);
    }

    @Override
    public void convert(ViewHolder holder, PlaybackBean.DataBean playback,int position) {
        TextView name = holder.getView(R.id.tv_playback_item_name);
        TextView value = holder.getView(R.id.tv_playback_item_value);
        if (playback != null) {
            name.setText(playback.getName());
            // The plain value set here is immediately replaced by the formatted one, which also
            // puts a space before the unit.
            value.setText(playback.getValue());
            value.setText(Html.fromHtml("<font size=\"35\" color=\"#58a1ff\">" + playback.getValue() + "</font>" + "<font size=\"20\" color=\"#000000\"> "
                    + playback.getUnit() + "</font>"));
        }else{
            LogUtil.d("数据流异常");
        }
    }
}
