/*
 * Binds AppData items to rows with an icon, a name and a checkbox, and tracks which positions are
 * selected in a static position-to-Boolean map. That map is rebuilt with every key set to false
 * whenever the adapter is created or setNotifyDataSetChanged runs. convert reads the map to set
 * each checkbox, and the two click handlers flip entries in it. After each change, setCheckedNum
 * reports the number of checked items to the registered listener. Every bound checkbox is also
 * kept in a list, so dataManagementShowAllView and dataManagementGONEAllView can change their
 * visibility together. getIsSelected exposes the same live map to other classes.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.fragment.AppFragment;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManageAdapter extends CommonAdapter<AppData> {
    /**
     * Static, so the map is shared by every instance, and each new adapter replaces the one that
     * getIsSelected returns. Keys must run from 0 to size-1 with no gaps, because setCheckedNum,
     * allSelectCheckItem and allUnSelectCheckItem walk indices up to size().
     */
    private static HashMap<Integer, Boolean> isSelected;
    private ViewGroup mBottomTable;
    private OnCheckedNumChangeListener mListener;
    private List<CheckBox> checkBoxs = new ArrayList<>();

    public AppManageAdapter(Context context, int layoutId, List<AppData> data, ViewGroup mBottomTable) {
        super(context, layoutId, data);
        this.mBottomTable = mBottomTable;
        // Seeds one false entry per data index, for example three items give {0:false, 1:false,
        // 2:false}.
        isSelected = new HashMap<>();
        this.data = data;
        for (int i = 0; i < data.size(); i++) {
            isSelected.put(i, false);
        }
        // The logo choice is read once here, so it stays fixed for the adapter's lifetime.
        showLogo = StringUtils.useOriginalLogo(context);
        LogUtil.dt("dong", "总共：" + this.data.size() + " 条数据管理");
    }

    /**
     * Discards all current selections and re-keys the map to the current data size. It must run
     * after the list changes length, because convert unboxes isSelected.get(position) and a
     * missing key there would throw a NullPointerException.
     */
    public void setNotifyDataSetChanged() {
        isSelected = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            isSelected.put(i, false);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void convert(final ViewHolder holder, final AppData appData, final int position) {
        ImageView head = (ImageView) holder.getView(R.id.iv_app_manage);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.chb_select_app);
        TextView textView = (TextView) holder.getView(R.id.tv_app_manage);
        FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.fl_app_manage);
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_cb);

        // The position tag lets the relativeLayout handler find the map key for this checkbox.
        checkBox.setTag(position);
        // The checkbox cannot toggle itself; its state changes only through the frameLayout and
        // relativeLayout click handlers.
        checkBox.setClickable(false);
        textView.setText(appData.appVehicleName);
        LogUtil.dt("dong", "AppData : " + new Gson().toJson(appData));
        // The file image is shown only when showLogo is set or the title equals SpecFunc, ignoring
        // case. In every other case, including a missing file, the default car drawable is used.
        if (showLogo || (!StringUtils.isEmpty(appData.title) && appData.title.equalsIgnoreCase("SpecFunc"))) {
            File file = new File(appData.appImagePath);
            if (file.exists()) {
                Glide.with(ctx).load(file).into(head);
            } else {
                head.setImageResource(R.drawable.default_car);
            }
        } else {
            head.setImageResource(R.drawable.default_car);
        }

        // Adds the checkbox on every bind, which lets the show and hide methods reach it.
        checkBoxs.add(checkBox);
        checkBox.setChecked(isSelected.get(position));
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelected.containsKey(position)) {
                    return;
                }
                LogUtil.dt("dong", "booleanValue: " + isSelected.get(position));
                // Flips the entry: a current false gives true, and a current true gives false. A
                // full refresh then re-binds the checkboxes from the map.
                isSelected.put(position, Boolean.FALSE.equals(isSelected.get(position)));
                setCheckedNum();
                notifyDataSetChanged();
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the checkbox directly and copies its new state into the map under its
                // tagged position, without re-binding the list.
                checkBox.setChecked(!checkBox.isChecked());
                int pos = (int) checkBox.getTag();
                LogUtil.d("pos==" + pos);
                isSelected.put(pos, checkBox.isChecked());

                setCheckedNum();
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener checkBoxChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = (int) buttonView.getTag();
            LogUtil.d("pos==" + pos);
            isSelected.put(pos, isChecked);
            setCheckedNum();
        }
    };

    private View.OnLongClickListener imageLongClik = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            AppFragment.isLongPressed = true;
            dataManagementShowAllView();
            mBottomTable.setVisibility(View.VISIBLE);
            return false;
        }
    };

    /**
     * Only affects checkboxes that have already been bound through convert.
     */
    public void dataManagementShowAllView() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            checkBoxs.get(i).setVisibility(View.VISIBLE);
        }
    }

    public void dataManagementGONEAllView() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            checkBoxs.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Marks every key as selected and reports the count, but does not re-bind views, so on-screen
     * checkboxes update only after a refresh.
     */
    public void allSelectCheckItem() {
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, true);
        }
        setCheckedNum();
    }

    public void allUnSelectCheckItem() {
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, false);
        }
        setCheckedNum();
    }

    /**
     * Does nothing without a listener. Otherwise it counts the true entries, so {0:true, 1:false,
     * 2:true} reports 2.
     */
    private void setCheckedNum() {
        if (mListener == null) {
            return;
        }
        int num = 0;
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                num++;
            }
        }
        mListener.onCheckedNumChange(num);
    }

    /**
     * Returns the map object itself, so writes made through it change the adapter's selection
     * state.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public interface OnCheckedNumChangeListener {
        void onCheckedNumChange(int num);
    }

    public void setOnCheckedNumChangeListener(OnCheckedNumChangeListener listener) {
        this.mListener = listener;
    }
    private List<AppData> data;
    private boolean showLogo;
}
