/*
 * Lists strings, each with a checkbox, and keeps the checked state in a static map from row
 * position to Boolean. setCheckData must fill the map for every position before rows are bound,
 * because convert unboxes the stored value for its position. Checkbox clicks, selectItem,
 * only_Select and the select-all and clear-all methods write the map and then redraw.
 * getSelectCheckBoxs hands the same map to callers.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class MultiSelectAdapter extends CommonAdapter<String> {
    /**
     * Static, so every instance shares one map and the state outlives any single adapter; keys are
     * list positions.
     */
    public static HashMap<Integer, Boolean> selectCheckBoxs = new HashMap<>();
    private int debugFlag;

    public MultiSelectAdapter(Context context, List<String> data,int debugFlag) {
        super(context, R.layout.item_diagnosis_multiselect, data);
        this.debugFlag=debugFlag;
    }

    /**
     * Resets the map to maxNum unchecked entries; for example, maxNum 3 gives {0:false, 1:false,
     * 2:false}.
     */
    public void setCheckData(int maxNum) {
        selectCheckBoxs.clear();
        for (int i = 0; i < maxNum; i++) {
            selectCheckBoxs.put(i, false);
        }
    }

    public void clearCheckData() {
        // Until setCheckData runs again, binding any row would unbox a missing value.
        selectCheckBoxs.clear();
    }

    @Override
    public void convert(ViewHolder holder, String item, final int position) {
        TextView name = holder.getView(R.id.tv_diagnosis_multi_name);
        CheckBox checkBox = holder.getView(R.id.cb_diagnosis_select_item);
        name.setText(item);
        // The listener reads the position back from this tag rather than capturing it.
        checkBox.setTag(position);
        // The listener from an earlier bind is still attached at this point, but it reads the tag
        // set just above, so any callback only writes this position's own stored value back.
        checkBox.setChecked(selectCheckBoxs.get(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectCheckBoxs.put((Integer) buttonView.getTag(), true);
                } else {
                    selectCheckBoxs.put((Integer) buttonView.getTag(), false);
                }
                // Every toggle redraws all rows so they reflect the shared map.
                notifyDataSetChanged();
            }
        });
    }

    public void selectItem(int position, boolean flag) {
        selectCheckBoxs.put(position, flag);
        notifyDataSetChanged();
    }
    /**
     * Flips the given position and clears all others; e.g. with three items and 1 unchecked, the
     * result is {0:false, 1:true, 2:false}, and a second call clears 1 as well.
     */
    public void only_Select(int position){
        for (int i = 0; i < getData().size(); i++) {
            if(i==position){
                // Reads the old value before it is overwritten in this pass, so the flip uses the
                // state from before the call.
                selectCheckBoxs.put(i, !selectCheckBoxs.get(position));
            }else {
                selectCheckBoxs.put(i, false);
            }
            notifyDataSetChanged();
        }
    }
    public void selectAllItem() {
        for (int i = 0; i < getData().size(); i++) {
            selectCheckBoxs.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void selectUnAllItem() {
        for (int i = 0; i < getData().size(); i++) {
            selectCheckBoxs.put(i, false);
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getSelectCheckBoxs() {
        return selectCheckBoxs;
    }

    /**
     * Each non-empty string is parsed as an index and marked checked only if it already has an
     * entry; for example, ["2", "", "x"] checks row 2 and skips the rest. Entries already checked
     * stay checked.
     */
    public void setSelectCheckBoxs(String[] selectIndexs) {
        for (String s : selectIndexs) {
            if (!StringUtils.isEmpty(s)) {
                try {
                    int index = Integer.parseInt(s);
                    if (index >= 0 && selectCheckBoxs.containsKey(index)) {
                        selectCheckBoxs.put(index, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        notifyDataSetChanged();
    }
}
