/*
 * A RecyclerView adapter that shows each NewQuickScan as a row with a system name and a value. The
 * data list is kept by reference and replaced through setDatas, which swaps a null list for an
 * empty one and redraws. A click handler is attached during binding only when a listener has
 * already been set, so rows bound earlier ignore clicks until they are bound again.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.NewQuickScan;

import java.util.ArrayList;
import java.util.List;

public class NewQuickScanListAdapter extends RecyclerView.Adapter<NewQuickScanListAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    /**
     * May be null if the constructor received null; getItemCount treats that as empty.
     */
    private List<NewQuickScan> mDatas;
    private Context mContext;

    public NewQuickScanListAdapter(Context mContext, List<NewQuickScan> datas) {
        this.mContext = mContext;
        this.mDatas = datas;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_new_quick_scan, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindData(holder, position);
    }

    private void bindData(final MyViewHolder holder, final int position) {
        final NewQuickScan data = mDatas.get(position);
        holder.mName.setText(data.sysName);
        holder.mValue.setText(data.value);
        // Checked at bind time, so a listener set later only applies to rows bound afterwards.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current layout position at click time, not the position at
                    // bind time, so the reported index follows later moves.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setDatas(List<NewQuickScan> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mValue;

        MyViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.tv_diagnosis_new_quick_scan_name);//systemname
            // Forces left alignment in code, whatever gravity the layout sets.
            mName.setGravity(Gravity.LEFT);
            mValue = view.findViewById(R.id.tv_diagnosis_new_quick_scan_value);
        }
    }
}
