/*
 * Shows battery pack rows in a RecyclerView, each with a name and a value pill, and colours each
 * pill according to the row's pid. Rows with pid 3 show only their name. pid 1 values are checked
 * against the bounds from PreferencesUtil.getMinCankaoVoltage and getMaxCankaoVoltage, and against
 * the activity's getMaxVoltage and getMinVoltage. pid 2 values are checked against the activity's
 * getMaxTemp and getMinTemp. The context must be a BatteryPackTestActivity, because the adapter
 * reads those extremes from it on each bind.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BatteryPackTestActivity;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BatteryPackTestAdapter extends RecyclerView.Adapter<BatteryPackTestAdapter.MyViewHolder> {
    private Context mContext;
    private List<BatteryPackBean> mDatas;
    private LayoutInflater inflater;

    private BatteryPackTestActivity activity;

    public BatteryPackTestAdapter(Context mContext, List<BatteryPackBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        // The cast throws a ClassCastException when the context is any other type.
        this.activity = (BatteryPackTestActivity) mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_battery_pack_test, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mValue;
        LinearLayout root_view;

        MyViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.tv_name);
            mValue = view.findViewById(R.id.tv_value);
            root_view = view.findViewById(R.id.root_view);
        }
    }

    public void setDatas(List<BatteryPackBean> mData) {
        // A null argument becomes an empty list, so later binds never see null.
        this.mDatas = mData == null ? new ArrayList<BatteryPackBean>() : mData;
        notifyDataSetChanged();
    }

    private void bindData(final MyViewHolder holder, int position) {
        // These guards skip binding when the list is null or the position falls outside it.
        if (mDatas == null) return;
        if (position >= mDatas.size()) return;

        final BatteryPackBean batteryPackBean = mDatas.get(position);
        // pid 3 rows hide the value and show getName. All other rows show getDisplay next to the
        // value.
        if (batteryPackBean.pid == 3) {
            holder.mValue.setVisibility(View.GONE);
            holder.mName.setText(batteryPackBean.getName());
        } else {
            holder.mValue.setVisibility(View.VISIBLE);
            // The default blue background is reset on each bind, because recycled views would
            // otherwise keep a red or blue colour from an earlier row.
            holder.mValue.setBackgroundResource(R.drawable.shape_blue2_radius_40);
            if (StringUtils.isEmpty(batteryPackBean.value)) {
                // An empty value is shown as four spaces rather than as an empty string.
                holder.mValue.setText("    ");
            } else {
                holder.mValue.setText(batteryPackBean.value);
            }

            holder.mName.setText(batteryPackBean.getDisplay());

            if (!StringUtils.isEmpty(batteryPackBean.value)) {
                if (batteryPackBean.pid == 1) {
                    // The preference bounds apply only when the minimum is at least 0 and the
                    // maximum is above 0. Otherwise the code falls through to highlighting only
                    // the activity's extremes.
                    if (PreferencesUtil.getMinCankaoVoltage(activity) >= 0 && PreferencesUtil.getMaxCankaoVoltage(activity) > 0) {
                        try {
                            // With a minimum of 3.0, the value "2.950" turns red2, but the exact
                            // string "0.000" keeps the blue2 default. The match is on text, so
                            // "0.00" would still turn red2.
                            if (Float.parseFloat(batteryPackBean.value) <= PreferencesUtil.getMinCankaoVoltage(activity)) {
                                if (!batteryPackBean.value.equals("0.000")) {
                                    holder.mValue.setBackgroundResource(R.drawable.shape_red2_radius_40);
                                }
                            } else if (Float.parseFloat(batteryPackBean.value) >= PreferencesUtil.getMaxCankaoVoltage(activity)) {
                                holder.mValue.setBackgroundResource(R.drawable.shape_red2_radius_40);
                            } else {
                                // Within the bounds, exact float equality with the activity's
                                // maximum gives red and with its minimum gives blue. The minimum
                                // check runs second, so blue wins when both extremes are equal.
                                if (Float.parseFloat(batteryPackBean.value) == activity.getMaxVoltage()) {
                                    holder.mValue.setBackgroundResource(R.drawable.shape_red_radius_40);
                                }
                                if (Float.parseFloat(batteryPackBean.value) == activity.getMinVoltage()) {
                                    holder.mValue.setBackgroundResource(R.drawable.shape_blue_radius_40);
                                }
                            }
                        } catch (Exception e) {
                            // A value that fails to parse only logs the error, and the row keeps
                            // the blue2 background.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (Float.parseFloat(batteryPackBean.value) == activity.getMaxVoltage()) {
                                holder.mValue.setBackgroundResource(R.drawable.shape_red_radius_40);
                            }
                            if (Float.parseFloat(batteryPackBean.value) == activity.getMinVoltage()) {
                                holder.mValue.setBackgroundResource(R.drawable.shape_blue_radius_40);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (batteryPackBean.pid == 2) {
                    try {
                        // A zero extreme disables its highlight, so a maxTemp of 0 never colours
                        // any row red.
                        if (activity.getMaxTemp() != 0 && Float.parseFloat(batteryPackBean.value) == activity.getMaxTemp()) {
                            holder.mValue.setBackgroundResource(R.drawable.shape_red_radius_40);
                        }
                        if (activity.getMinTemp() != 0 && Float.parseFloat(batteryPackBean.value) == activity.getMinTemp()) {
                            holder.mValue.setBackgroundResource(R.drawable.shape_blue_radius_40);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The listener is attached only while a callback is registered.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than when the row was
                    // bound, so it follows the row's current layout position.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * 条目点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 条目回调接口
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * 入口，用于声明条目点击监听方法
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Plain holder for a row's pid, name, value and display text. display has a getter but no
     * setter.
     */
    public static class BatteryPackBean {
        private String value, name, display;
        private int pid;

        public BatteryPackBean(int pid, String name, String value, String display) {
            this.pid = pid;
            this.name = name;
            this.value = value;
            this.display = display;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public String getDisplay() {
            return display;
        }
    }
}
