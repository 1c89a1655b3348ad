/*
 * Shows image paths in a grid loaded with Glide, with a checkbox per image for choosing images to
 * manage. A long press turns on the shared ImageFragment.isLongPressed flag and reveals every
 * checkbox and the bottom bar. While the flag is on, taps toggle selection instead of opening the
 * full-size viewer. Selection lives in a static map keyed by position, so all instances share it,
 * and every change recounts the true entries and reports the total to the registered listener.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ShowBigImageActivity;
import com.SoldeLor.nl100.fragment.ImageFragment;
import com.SoldeLor.nl100.utils.LogUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageManageAdapter extends CommonAdapter<String> {
    /**
     * Static, so it is shared by every instance and by getIsSelected callers; each constructor
     * clears it and seeds false for positions 0..size-1 of its own list.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private Context mContext;
    private ViewGroup mBottomTable;
    private List<String> mData;
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    /**
     * Every checkbox bound in convert is appended, so the show and hide methods can change
     * visibility without redrawing rows.
     */
    private List<CheckBox> checkBoxs = new ArrayList<>();

    public ImageManageAdapter(Context context, int resId, List<String> dataList, ViewGroup viewGroup) {
        super(context, resId, dataList);
        this.mData = dataList;
        this.mBottomTable = viewGroup;
        mContext = context;
        isSelected.clear();
        for (int i = 0; i < dataList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder holder, String item, int pos) {
        ImageView imageView = holder.getView(R.id.iv_image_manage);
        CheckBox chb = holder.getView(R.id.chb_select_image);
        // The tag is set before setChecked because the shared checkBoxChange listener, still
        // attached to a recycled box, may fire during setChecked. It reads this tag, so it records
        // the state under pos.
        chb.setTag(pos);

        LogUtil.d("item==" + item);
        Glide.with(mContext).load(item).into(imageView);
        checkBoxs.add(chb);
        // Visibility follows the static flag at bind time, so rows bound after a long press show
        // their boxes too.
        if (ImageFragment.isLongPressed) {
            chb.setVisibility(View.VISIBLE);
        } else {
            chb.setVisibility(View.GONE);
        }

        chb.setChecked(isSelected.get(pos));
        chb.setOnCheckedChangeListener(checkBoxChange);
        imageView.setOnLongClickListener(imageLongClik);
        imageView.setOnClickListener(new ImageClick(pos));
    }

    public void dataManagementShowAllView() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            CheckBox checkBox = checkBoxs.get(i);
            checkBox.setVisibility(View.VISIBLE);
        }
    }


    public void dataManagementGONEAllView() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            CheckBox checkBox = checkBoxs.get(i);
            checkBox.setVisibility(View.GONE);
        }
    }

    public void allSelectCheckItem() {
        // Sets keys 0..size-1 of the map and reports the count without redrawing rows; visible
        // boxes change on their next bind.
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

    private CompoundButton.OnCheckedChangeListener checkBoxChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag set in convert.
            int pos = (int) buttonView.getTag();
            LogUtil.d("pos==" + pos);
            isSelected.put(pos, isChecked);

            setCheckedNum();
        }
    };

    private View.OnLongClickListener imageLongClik = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Sets the flag read by convert and ImageClick, then shows the boxes already bound and
            // the bottom bar.
            ImageFragment.isLongPressed = true;
            dataManagementShowAllView();
            mBottomTable.setVisibility(View.VISIBLE);
            // Returning false leaves the long press unconsumed. On release the image's click
            // listener also runs and, with the flag now set, toggles the pressed image's
            // selection.
            return false;
        }
    };

    private class ImageClick implements View.OnClickListener {
        private int pos;

        public ImageClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Outside selection mode a tap opens ShowBigImageActivity with the tapped position
            // under "IMAGE_POI" and the whole path list under "IMAGE_DATA".
            if (!ImageFragment.isLongPressed) {
                Intent intent = new Intent();
                intent.setClass(mContext, ShowBigImageActivity.class);
                intent.putExtra("IMAGE_POI", pos);

                intent.putStringArrayListExtra("IMAGE_DATA", (ArrayList<String>) mData);
                mContext.startActivity(intent);
            } else {
                // Positions absent from the map are ignored.
                if (!isSelected.containsKey(pos)) {
                    return;
                }

                LogUtil.dt("dong", "booleanValue: " + isSelected.get(pos));
                // Flips the state: false gives true and true gives false.
                isSelected.put(pos, Boolean.FALSE.equals(isSelected.get(pos)));
                setCheckedNum();
                // Redraws so the box shows the new state.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 选中项发生变化,通知外部处理
     */
    private void setCheckedNum() {
        if (mListener == null) {
            return;
        }
        // Counts over map keys 0..size-1; e.g. {0:true, 1:false, 2:true} reports 2.
        int allCount = isSelected.size();
        int ckNum = 0;
        for (int i = 0; i < allCount; ++i) {
            if (isSelected.get(i)) {
                ++ckNum;
            }
        }
        mListener.onCheckedNumChange(ckNum);
    }

    private OnCheckedNumChangeListener mListener;

    public void setOnCheckedNumChangeListener(OnCheckedNumChangeListener l) {
        mListener = l;
    }

    public interface OnCheckedNumChangeListener {
        void onCheckedNumChange(int num);
    }

}
