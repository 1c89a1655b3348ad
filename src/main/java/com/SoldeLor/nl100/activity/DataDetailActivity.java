/*
 * Shows and edits one command record (CmdInfo), loaded by id through CmdInfoService: its name, its
 * PID, its unit system, its display colour, and whether the current vehicle supports the PID.
 * initView builds the views, including a colour Gallery that scrolls endlessly. initData then
 * fills the views from the record. Changes in the gallery and in the unit radio group are written
 * straight into mInfo, which is persisted only in onDestroy. actStart is the way in; it passes the
 * record id as the "id" extra.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.UnitBean;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class DataDetailActivity extends BaseActivity {
    private Gallery mGallery;
    private List<Integer> mColors;
    private MyAdapter mColorAdapter;
    private TextView mTvName, mTvPid, mTvStatus, mTvUnit;
    private ViewGroup mLayoutUnit;
    private ViewGroup mLayoutColor;
    private CmdInfo mInfo;
    private RadioGroup mRgUnit;
    /**
     * Holds the stored colour index after initData, and the raw gallery position after any
     * selection.
     */
    private int mTypePosition;
    private boolean mIsMetric;

    public static void actStart(Context context, long id) {
        Intent intent = new Intent(context, DataDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_detail);
        initView();
        initData();
    }

    private void save() {
        CmdInfoService.instance().save(mInfo);
    }

    private void initData() {
        // A missing extra gives id 0.
        long id = getIntent().getLongExtra("id", 0L);
        mInfo = CmdInfoService.instance().getCmdInfoById(id);
        // The record's name is a string resource name, which ResUtil resolves to a resource id.
        mTvName.setText(getString(ResUtil.getResId(mInfo.getName(), R.string.class)));
        // The first two characters of the stored PID are dropped for display, so "AB12" would show
        // as "12".
        mTvPid.setText(mInfo.getPid().substring(2));
        String unit = mInfo.getUnit();
        if (TextUtils.isEmpty(unit)) {
            mLayoutUnit.setVisibility(View.GONE);
        } else {
            mTvUnit.setText(unit);
            // A unitChoose of 0 hides the unit choice and assumes metric. Otherwise the current
            // unit text decides, and check() fires the listener set in initView, which rewrites
            // mInfo's unit.
            if (mInfo.getUnitChoose().intValue() == 0) {
                mRgUnit.setVisibility(View.GONE);
                mIsMetric = true;
            } else {
                mIsMetric = CommUtils.isMetric(unit);
                mRgUnit.check(mIsMetric ? R.id.rb_metric_data_detail_activity : R.id.rb_imperial_data_detail_activity);
            }
        }
        // Hiding the colour row does not skip the colour selection below; it is still applied.
        if (mInfo.getTypeChoose().intValue() == 0) {
            mLayoutColor.setVisibility(View.GONE);
        }
        mTypePosition = mInfo.getColor();
        // With 8 colours and a stored colour of 3, the position is 3 + 80000 = 80003, and 80003 %
        // 8 = 3. This lands deep in the endless range, so the user can scroll either way.
        mGallery.setSelection(mTypePosition + mColors.size() * 10000);
        // The full PID, prefix included, is checked against the application-wide list of supported
        // PIDs.
        if (CommUtils.isSupport(FlApplication.sInstance.getSupportedPids(), mInfo.getPid())) {
            mTvStatus.setText(R.string.supported);
        } else {
            mTvStatus.setText(R.string.vehicle_not_support);
        }
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.data_details);
        mColors = new ArrayList<>();
        mColors.add(R.color.live_color2);
        mColors.add(R.color.live_color3);
        mColors.add(R.color.live_color4);
        mColors.add(R.color.live_color5);
        mColors.add(R.color.live_color6);
        mColors.add(R.color.live_color7);
        mColors.add(R.color.live_color8);
        mColors.add(R.color.live_color9);
        mColorAdapter = new MyAdapter(mColors);
        mGallery = (Gallery) findViewById(R.id.gl_data_detail_activity);
        mGallery.setAdapter(mColorAdapter);
        // Position 80000 maps to colour 0. initData replaces it with the stored colour.
        mGallery.setSelection(mColors.size() * 10000);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mColorAdapter.setSelectItem(position);
                // The colour saved is the position modulo the colour count; for example, position
                // 80005 saves colour 5.
                int index = position % mColors.size();
                mTypePosition = position;
                mInfo.setColor(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPid = (TextView) findViewById(R.id.tv_pid);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvUnit = (TextView) findViewById(R.id.tv_units);
        mLayoutUnit = (ViewGroup) findViewById(R.id.layout_units);
        mLayoutColor = (ViewGroup) findViewById(R.id.layout_color);
        mRgUnit = (RadioGroup) findViewById(R.id.rg_units);
        mRgUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the metric button counts as imperial.
                mIsMetric = checkedId == R.id.rb_metric_data_detail_activity;
                // The unit text comes from the record's unit choice, the chosen system and the
                // matching decimal setting. It updates both the label and the record.
                UnitBean unitBean = CommUtils.getUnit(mInfo.getUnitChoose(), mIsMetric,
                        mInfo.getMetricDecimal(), mInfo.getImperialDecimal());
                mTvUnit.setText(unitBean.getUnit());
                mInfo.setUnit(unitBean.getUnit());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every edit made on this screen lives only in mInfo until this save runs.
        save();
    }

    /**
     * Supplies an endless run of colour swatches. Each position maps to a colour by modulo, and
     * the selected swatch is drawn taller.
     */
    class MyAdapter extends BaseAdapter {
        private List<Integer> mData;
        private int selectItem;

        public MyAdapter(List<Integer> colors) {
            this.mData = colors;
        }

        public void setSelectItem(int position) {
            if (selectItem != position) {
                selectItem = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Reporting Integer.MAX_VALUE items makes the gallery look endless; getView wraps each
            // position back onto the 8 colours.
            return Integer.MAX_VALUE;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = convertView == null ? getLayoutInflater().inflate(R.layout.item_color, parent, false) : convertView;
            int index = position % mData.size();
            View viewColor = convertView.findViewById(R.id.view_color);
            // mColors is the same list passed to the constructor, so indexing it matches mData.
            viewColor.setBackgroundColor(ContextCompat.getColor(DataDetailActivity.this, mColors.get(index)));
            // The selected swatch is 20 pixels tall and the others 10. setSelectItem redraws only
            // when the selection actually changes.
            if (selectItem == position) {
                convertView.setLayoutParams(new Gallery.LayoutParams(280, 20));
            } else {
                convertView.setLayoutParams(new Gallery.LayoutParams(280, 10));
            }
            return convertView;
        }
    }
}
