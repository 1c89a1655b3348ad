/*
 * Binds saved diagnostic records to rows, each with a name, a formatted date and an optional
 * checkbox, and tracks which rows are checked. Each record's appName is split into a type prefix,
 * an optional label and a timestamp, and the prefix picks a localized title. Checked state lives
 * in selectCheckBoxs, keyed by row position and seeded false for every item at construction.
 * Checkbox taps and the selectItem, selectAllItem and selectUnAllItem calls write to that map.
 * Each change recounts the checked rows and reports the total to the registered listener.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.TimestampUtil;

import java.util.HashMap;
import java.util.List;

public class DtcManageAdapter extends CommonAdapter<AppData> {

    /**
     * Receives the checked-row count after each selection change; setCheckedNum does nothing while
     * it is null.
     */
    private OnCheckedNumChangeListener mListener;
    /**
     * Read in convert on every bind, so a change takes effect once the rows are redrawn.
     */
    public boolean isShowCheckBox = false;
    //用于记录用户选择的checkbox
    public HashMap<Integer, Boolean> selectCheckBoxs = new HashMap<>();

    public DtcManageAdapter(Context context, List<AppData> list) {
        super(context, R.layout.item_manage_data_dtc, list);
        // Seeds keys 0..size-1 for the list given here; convert and setCheckedNum read the map by
        // row position.
        for (int i = 0; i < list.size(); i++) {
            selectCheckBoxs.put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder holder, AppData item, int i) {
        TextView tv_name = holder.getView(R.id.tv_manage_item_dtc_name);
        TextView tv_date = holder.getView(R.id.tv_manage_item_dtc_date);
        LinearLayout ll_content = holder.getView(R.id.ll_manage_item_dtc_content);
        final CheckBox checkBox = holder.getView(R.id.cb_manage_dtc_select_item);

        // appName is either "TYPE_date" or "TYPE_prefix_date". For example, "DTC_x_t" shows the
        // name "x - " plus the DTC title, with date t. A name without "_" shows its raw text and
        // no date.
        String[] appNameList = item.appName.split("_");
        String name;
        // Known prefixes map to string resources; any other prefix is shown as it stands, e.g.
        // "ABC_t" shows the name "ABC".
        switch (appNameList[0]) {
            case "MIL":
                name = ctx.getString(R.string.mil_status);
                break;
            case "DTC":
                name = ctx.getString(R.string.report_pdf_dtc_info);
                break;
            case "DS":
                name = ctx.getString(R.string.report_pdf_live_data);
                break;
            case "IM":
                name = ctx.getString(R.string.im_readiness);
                break;
            case "PB":
                name = ctx.getString(R.string.pb_toolbar_playback);
                break;
            case "Vehicle":
                name = ctx.getString(R.string.quick_scan);
                break;
            case "EI":
                name = ctx.getString(R.string.dia_toolbar_ecu_info);
                break;
            case "QS":
                name = ctx.getString(R.string.dia_toolbar_quick_scan);
                break;
            default:
                name = appNameList[0];
                break;
        }
        String date;
        // Segments past index 2 are ignored: "MIL_a_b_c" gets date "b" and name "a - " followed by
        // the MIL title.
        if (appNameList.length < 3) {
            date = appNameList.length == 2 ? appNameList[1] : "";
        } else {
            date = appNameList[2];
            name = appNameList[1] + " - " + name;
        }
        if (!TextUtils.isEmpty(item.appName)) {
            String time = TimestampUtil.ChangeTimestampToDate(date, TimestampUtil.TIME_FORMAT_ONE);
            tv_name.setText(name);
            tv_date.setText(time);
        }
        //根据显示标记变量,控制checkBox是否显示
        if (isShowCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The tag is set before setChecked because a recycled checkbox still carries the listener
        // from its last bind. If setChecked changes the state, that listener fires and reads this
        // tag, so it writes row i's own value back instead of touching the row the view showed
        // before.
        checkBox.setTag(i);
        //根据当前列表项的选中情况,设置checkBox的选中情况
        checkBox.setChecked(selectCheckBoxs.get(i));
        //checkBox的点击监听
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position comes from the tag, not from the captured i, and the new state is
                // stored under it before recounting.
                if (isChecked) {
                    selectCheckBoxs.put((Integer) buttonView.getTag(), true);
                } else {
                    selectCheckBoxs.put((Integer) buttonView.getTag(), false);
                }
                setCheckedNum();
            }
        });
    }

    /**
     * 设置某项的选中状态
     */
    public void selectItem(int position, boolean state) {
        // Sets one row, reports the new count, then redraws so the checkbox shows the state.
        selectCheckBoxs.put(position, state);
        setCheckedNum();
        notifyDataSetChanged();
    }

    /**
     * 全选中项
     */
    public void selectAllItem() {
        // Loops over the current data size, so rows added after construction get entries here too.
        for (int i = 0; i < getData().size(); i++) {
            selectCheckBoxs.put(i, true);
        }
        setCheckedNum();
        notifyDataSetChanged();
    }

    /**
     * 全不选中项
     */
    public void selectUnAllItem() {
        for (int i = 0; i < getData().size(); i++) {
            selectCheckBoxs.put(i, false);
        }
        setCheckedNum();
        notifyDataSetChanged();
    }

    /**
     * 选中项发生变化,通知外部处理
     */
    private void setCheckedNum() {
        // Without a listener the count is not computed at all.
        if (mListener == null) {
            return;
        }
        // Counts true entries over positions 0..getCount()-1; e.g. states {false, true, true}
        // report 2.
        int allCount = getCount();
        int ckNum = 0;
        for (int i = 0; i < allCount; ++i) {
            if (selectCheckBoxs.get(i)) {
                ++ckNum;
            }
        }
        mListener.onCheckedNumChange(ckNum);
    }

    public void setOnCheckedNumChangeListener(OnCheckedNumChangeListener l) {
        mListener = l;
    }

    public interface OnCheckedNumChangeListener {
        void onCheckedNumChange(int num);
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and their own writes affect
     * what convert shows.
     */
    public HashMap<Integer, Boolean> getSelectCheckBoxs() {
        return selectCheckBoxs;
    }
}
