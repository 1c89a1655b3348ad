/*
 * Shows live data-stream readings in a list, one item_data_stream row per DataStreamUI entry. Each
 * row has a name, an HTML-colored value plus unit, an optional min-max range, and expandable wave
 * and meter panels. Per-row UI state lives in three position-keyed maps (check mark, wave panel
 * shown, meter panel shown); getView reads them to restore a row and the row's click handlers flip
 * them. Rows reuse views through a ViewHolder stored as the convert view's tag. Positions missing
 * from a map are treated as false everywhere, so entries added after construction start unchecked
 * and collapsed.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.DataStreamUI;
import com.SoldeLor.nl100.view.CircleMeterMaxMinView;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataStreamAdapter extends BaseAdapter {

    private List<DataStreamUI> mData;
    private Context mContext;
    /**
     * Public so callers can read or reset the selection. Keys are list positions, not item
     * identities, so reordering or replacing the data does not move these flags with the items.
     */
    public HashMap<Integer, Boolean> selectCheckBoxs = new HashMap<Integer, Boolean>();
    public HashMap<Integer, Boolean> selectShowWaves = new HashMap<Integer, Boolean>();
    /**
     * Decides the range text's visibility on every row. When true, it also enables the
     * out-of-range coloring for rows that have a meter.
     */
    public boolean isNeedShowMinMax = false;
    public HashMap<Integer, Boolean> selectShowMeter = new HashMap<Integer, Boolean>();

    public DataStreamAdapter(Context context, List<DataStreamUI> data) {
        this.mContext = context;
        this.mData = data;
        // Entries are seeded as false only for the positions present at construction. The click
        // handlers treat a missing entry as false.
        for (int i = 0; i < data.size(); i++)
            selectCheckBoxs.put(i, false);
        for (int i = 0; i < data.size(); i++)
            selectShowWaves.put(i, false);
        for(int i = 0; i < data.size(); i++){
            selectShowMeter.put(i,false);
        }

    }

    @Override
    public int getCount() {
        return mData.size();  //返回数组的长度
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup parent){
        final ViewHolder holder;
        // Inflates the layout and looks up the child views only for a new row; a recycled
        // convertView already carries its ViewHolder in the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data_stream, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            holder.tvRange = (TextView) convertView.findViewById(R.id.tv_range);
            holder.ivDashboard = (ImageView) convertView.findViewById(R.id.iv_dashboard);
            holder.ivGraph = (ImageView) convertView.findViewById(R.id.iv_graph);

            holder.mMeterCmv = (CircleMeterMaxMinView) convertView.findViewById(R.id.lc_dia_item_datastream_meter);
            holder.mWaveLc = (LineChart) convertView.findViewById(R.id.lc_dia_item_datastream_wave);
            holder.mMeterContainerLl = (LinearLayout) convertView.findViewById(R.id.ll_dia_item_datastream_container_meter);
            holder.mWaveContainerLl = (LinearLayout) convertView.findViewById(R.id.ll_dia_item_datastream_container);

            holder.cb = (ImageView) convertView.findViewById(R.id.cb_datastream_select);
            holder.llCheck = (LinearLayout) convertView.findViewById(R.id.ll_check);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        DataStreamUI dataStreamUI = mData.get(position);
        holder.tvName.setText(dataStreamUI.name);
        // The value is drawn first in the normal color, and the meter branch below may redraw it.
        holder.tvValue.setText(Html.fromHtml("<font size=\"35\" color=\"#58a1ff\">" + dataStreamUI.value + "</font>"+"<font size=\"20\" color=\"#000000\">"+dataStreamUI.unit+"</font>"));
        if (dataStreamUI.isHaveMeter) {
            if (isNeedShowMinMax) {
                holder.tvRange.setVisibility(View.VISIBLE);
                try {
                    // Example: valueNumber 120 with minNumber 0 and maxNumber 100 is out of range
                    // and takes the alternate color, while 50 keeps the normal one. Any exception
                    // here is printed and leaves the normal-color text set above.
                    if((dataStreamUI.valueNumber < dataStreamUI.minNumber) || (dataStreamUI.valueNumber > dataStreamUI.maxNumber)){
                        holder.tvValue.setText(Html.fromHtml("<font size=\"35\" color=\"#FF4081\">" + dataStreamUI.value + "</font>"+"<font size=\"20\" color=\"#000000\">"+dataStreamUI.unit+"</font>"));
                    }else{
                        holder.tvValue.setText(Html.fromHtml("<font size=\"35\" color=\"#58a1ff\">" + dataStreamUI.value + "</font>"+"<font size=\"20\" color=\"#000000\">"+dataStreamUI.unit+"</font>"));
                    }
                    holder.tvRange.setText("[" + dataStreamUI.min + " - " + dataStreamUI.max + "]");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                holder.tvRange.setVisibility(View.GONE);
            }
        } else {
            holder.tvRange.setVisibility(View.GONE);
            holder.tvRange.setText("");
        }

        // The chart view records the position it was last bound to.
        holder.mWaveLc.setTag(position);
        if(dataStreamUI.isHaveWave)
            holder.ivGraph.setVisibility(View.VISIBLE);
        else
            holder.ivGraph.setVisibility(View.GONE);

        if(dataStreamUI.isHaveMeter)
            holder.ivDashboard.setVisibility(View.VISIBLE);
        else
            holder.ivDashboard.setVisibility(View.GONE);

        // A missing entry and false both collapse the panel. The explicit null check avoids
        // unboxing a null Boolean.
        if (selectShowWaves.get(position) != null) {
            if (selectShowWaves.get(position)) {
                holder.mWaveContainerLl.setVisibility(View.VISIBLE);
            } else {
                holder.mWaveContainerLl.setVisibility(View.GONE);
            }
        } else {
            holder.mWaveContainerLl.setVisibility(View.GONE);
        }
        if(selectShowMeter.get(position) != null){
            if(selectShowMeter.get(position)){
                holder.mMeterContainerLl.setVisibility(View.VISIBLE);
            }else{
                holder.mMeterContainerLl.setVisibility(View.GONE);
            }
        }else{
            holder.mMeterContainerLl.setVisibility(View.GONE);
        }
        // This step runs last, so the range text's final visibility depends on isNeedShowMinMax
        // only, whatever the meter branch set.
        if(isNeedShowMinMax){
            holder.tvRange.setVisibility(View.VISIBLE);
        }else{
            holder.tvRange.setVisibility(View.GONE);
        }
        // With no entry, the check mark keeps whatever selected state the recycled view already
        // had.
        if (selectCheckBoxs.get(position) != null) {
            holder.cb.setSelected(selectCheckBoxs.get(position));
        }
        // Listeners are replaced on every bind so they capture the current position and holder.
        // Boolean.TRUE.equals turns a missing entry into false before toggling.
        holder.llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCheck = !Boolean.TRUE.equals(selectCheckBoxs.get(position));
                selectCheckBoxs.put(position,isCheck);
                holder.cb.setSelected(isCheck);
            }
        });
        //点击图片显示线性图
        holder.ivGraph.setTag(position);
        if(position == (Integer) holder.ivGraph.getTag()){
            holder.ivGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the wave panel and stores the new state. The icon's selected state
                    // is set opposite to the panel: selected when collapsed, unselected when open.
                    if (Boolean.TRUE.equals(selectShowWaves.get(position))) {
                        holder.mWaveContainerLl.setVisibility(View.GONE);
                        selectShowWaves.put(position, false);
                        holder.ivGraph.setSelected(true);
                    } else {
                        holder.mWaveContainerLl.setVisibility(View.VISIBLE);
                        selectShowWaves.put(position, true);
                        holder.ivGraph.setSelected(false);
                    }
                }
            });
        };
        //点击图片显示仪表
        holder.ivDashboard.setTag(position);
        if(position == (Integer) holder.ivDashboard.getTag()){
            holder.ivDashboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle for the meter panel: tapping an open panel closes it and records
                    // false, otherwise it opens and records true.
                    if(Boolean.TRUE.equals(selectShowMeter.get(position))){
                        holder.mMeterContainerLl.setVisibility(View.GONE);
                        selectShowMeter.put(position,false);
                        holder.ivDashboard.setSelected(true);
                    }else{
                        holder.mMeterContainerLl.setVisibility(View.VISIBLE);
                        selectShowMeter.put(position,true);
                        holder.ivDashboard.setSelected(false);
                    }
                }
            });
        }


        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated view. mMeterCmv and
     * mWaveLc are the meter and chart inside the two collapsible containers.
     */
    public static class ViewHolder {
        public TextView tvName;
        public TextView tvValue;
        public TextView tvRange;
        public ImageView ivDashboard;
        public ImageView ivGraph;

        public CircleMeterMaxMinView mMeterCmv;

        public LineChart mWaveLc;

        public LinearLayout mMeterContainerLl;
        public LinearLayout mWaveContainerLl;


        public ImageView cb;
        public LinearLayout llCheck;

    }

    /**
     * Writes false for keys 0 through the map's size minus one, so with 5 entries, keys 0 to 4 are
     * reset.
     */
    public void clearSelectItem() {
        for (int i = 0; i < selectCheckBoxs.size(); i++) {
            selectCheckBoxs.put(i, false);
        }
    }


    /**
     * Collapses wave panels the same way. Rows already on screen change only on their next
     * getView.
     */
    public void clearSelectWave() {
        for (int i = 0; i < selectShowWaves.size(); i++) {
            selectShowWaves.put(i, false);
        }
    }

    /**
     * Swaps the backing list without reseeding the state maps or notifying the list view. New
     * positions past the old size have no map entries and read as false.
     */
    public void setDatas(List<DataStreamUI> streams) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData = streams;
    }
}
