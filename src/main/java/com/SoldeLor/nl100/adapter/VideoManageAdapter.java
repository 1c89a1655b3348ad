/*
 * Binds video file paths to thumbnails, each with a checkbox for multi-select. The static flag
 * VideoFragment.isLongPressed switches between two modes. In play mode, tapping a thumbnail opens
 * VideoSurfaceActivity with the path list and the tapped position. In selection mode, a tap flips
 * that position in the static isSelected map. A long press on any thumbnail enters selection mode,
 * shows every registered checkbox and shows bottomTable. Each selection change ends in
 * setCheckedNum, which reports the count of selected positions to the registered listener.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.VideoSurfaceActivity;
import com.SoldeLor.nl100.fragment.VideoFragment;
import com.SoldeLor.nl100.utils.LogUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoManageAdapter extends CommonAdapter {
    private List<String> datas;
    /*复选框的map*/
    private Map<Integer, CheckBox> checkBoxs = null;
    /*复选框状态map*/
    private static HashMap<Integer, Boolean> isSelected;
    private Context mContext;
    /**
     * The view made visible when a long press starts selection mode; supplied by the constructor.
     */
    private ViewGroup bottomTable;
    /*复选框改变监听器*/
    private CompoundButton.OnCheckedChangeListener checkBoxChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton v, boolean newState) {
            // The tag was set to the row position in convert, so selection state is keyed by
            // position.
            int pos = (Integer) v.getTag();
            LogUtil.d("pos==" + pos);
            isSelected.put(pos, newState);
            setCheckedNum();
        }
    };
    private OnCheckedNumChangeListener mListener;

    /*长按图片监听*/
    private View.OnLongClickListener imageLongClik = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Setting the static flag makes later ImageClick and convert calls behave in selection
            // mode.
            VideoFragment.isLongPressed = true;

            dataManagementShowAllView();
            bottomTable.setVisibility(View.VISIBLE);

            // Returning false does not consume the long press, so Android may still deliver a
            // click on release, and that click now runs in selection mode.
            return false;
        }

    };

    /**
     * datas must be non-null. initData reads its size to seed the selection map.
     */
    public VideoManageAdapter(Context context, int layoutId, List<String> datas, ViewGroup bottomTable) {
        super(context, layoutId, datas);

        this.datas = datas;
        this.bottomTable = bottomTable;
        this.mContext = context;
        initData();
    }

    /**
     * Resets the static map shared by all instances: positions 0 to datas.size()-1 all start as
     * false. This discards any selection left by an earlier adapter. The per-instance checkbox map
     * starts empty.
     */
    private void initData() {
        if (isSelected == null) {
            isSelected = new HashMap<Integer, Boolean>();
        } else {
            isSelected.clear();
        }
        if (checkBoxs == null) {
            checkBoxs = new HashMap<Integer, CheckBox>();
        } else {
            checkBoxs.clear();
        }
        for (int i = 0; i < datas.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * One instance per bound row, remembering that row's position.
     */
    class ImageClick implements View.OnClickListener {
        private int pos;

        public ImageClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (!VideoFragment.isLongPressed) {/*播放*/
                Intent intent = new Intent();
                intent.setClass(mContext, VideoSurfaceActivity.class);
                intent.putExtra(VideoSurfaceActivity.VideoPathKey_POI, pos);
                // The cast requires datas to be an ArrayList at runtime; any other List type
                // throws ClassCastException here.
                intent.putStringArrayListExtra(VideoSurfaceActivity.VideoPathKey_DATA, (ArrayList<String>) datas);
                mContext.startActivity(intent);
            } else {
                // A position that is not a key in the map, for example one added to the list after
                // construction, is ignored.
                if(!isSelected.containsKey(pos)){
                    return;
                }
                // Flips the stored value: a stored false gives Boolean.FALSE.equals(false) = true,
                // and a stored true gives false.
                isSelected.put(pos, Boolean.FALSE.equals(isSelected.get(pos)));
                setCheckedNum();
                // Redraws the rows, so the checkbox shows the flipped state.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void convert(ViewHolder helper, Object item, int pos) {
        ImageView imageView = (ImageView) helper.getView(R.id.image_video_manage);
        CheckBox checkBox = (CheckBox) helper.getView(R.id.chb_select_video);
        TextView tvDuration = (TextView) helper.getView(R.id.tv_show_video_duration);

        checkBox.setTag(pos);/*复选框位置设置*/
        // Registers the checkbox under its position, so the show-all and hide-all methods can
        // reach it.
        checkBoxs.put((Integer) checkBox.getTag(), checkBox);

        LogUtil.d("item==" + item);

        // Prepares a MediaPlayer on the file path and releases it in finally whether or not
        // preparing worked. A failure is only printed, and the row is still bound.
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(item.toString());
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mPlayer.release();
        }

        // Glide loads the thumbnail from the same path asynchronously.
        Glide.with(mContext).load(item.toString()).into(imageView);
        if (VideoFragment.isLongPressed) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // pos must be a key in isSelected, as initData sets up. Unboxing a missing entry throws
        // NullPointerException.
        checkBox.setChecked(isSelected.get(pos));
        // Attached after setChecked, so a checkbox that had no listener yet does not report its
        // initial state.
        checkBox.setOnCheckedChangeListener(checkBoxChange);
        imageView.setOnLongClickListener(imageLongClik);
        imageView.setOnClickListener(new ImageClick(pos));
    }

    /**
     * 全部显示控件
     */
    public void dataManagementShowAllView() {
        // Walks keys 0 to size-1. This assumes a checkbox was registered for each position from 0
        // upward; a gap returns null.
        for (int i = 0; i < checkBoxs.size(); i++) {
            checkBoxs.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 全部不显示控件
     */
    public void dataManagementGONEAllView() {
        for (int i = 0; i < checkBoxs.size(); i++) {
            checkBoxs.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * 选择全部
     */
    public void allSelectCheckItem() {
        // Only existing keys 0 to size-1 are overwritten, so the map size stays the same.
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, true);
        }
        setCheckedNum();
    }

    /**
     * 取消全选
     */
    public void allUnSelectCheckItem() {
        // Same walk as allSelectCheckItem, with every entry set to false.
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, false);
        }
        setCheckedNum();
    }

    /**
     * Counts the true entries; for example, {0:true, 1:false, 2:true} reports 2. It returns early
     * when no listener is set, so nothing is counted then.
     */
    private void setCheckedNum() {
        if (mListener == null) {
            return;
        }
        int size = isSelected.size();
        int checkNum = 0;
        for (int i=0;i<size;i++){
            if (isSelected.get(i)) {
                checkNum++;
            }
        }
        mListener.onCheckedNumChange(checkNum);
    }

    public void setOnCheckedNumChangeListener(OnCheckedNumChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the live static map shared by all instances, so callers read and can change the same
     * selection state.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public interface OnCheckedNumChangeListener {
        void onCheckedNumChange(int checkedNum);
    }
}
