package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.BatteryPackTestAdapter;
import com.SoldeLor.nl100.adapter.BatteryPackTestAdapter.BatteryPackBean;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.CankaoVoltageDialog;
import com.SoldeLor.nl100.entity.DataStream;
import com.SoldeLor.nl100.utils.StringUtils;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery pack test: the data stream of a traction battery (engine function 20 with display flag
 * 0x20) as cells. Rows with unit V are cell voltages (pid 1), rows in degrees are temperatures
 * (pid 2), rows with neither value nor unit are headings (pid 3), other rows plain values (pid 0).
 * The adapter marks the highest and lowest voltage and temperature and the cells outside the
 * reference voltage range. Like DataStreamActivity it asks for every frame (REQUEST 1012, all
 * rows) and sends back as REQUEST 1006 with key 0x0B.
 */
public class BatteryPackTestActivity extends BaseActivity implements DiagnoseInter {
    public static final String RECEIVER = "com.SoldeLor.nl100.BatteryPackTestActivity.RECEIVER";
    private static final int FROM_DATASTREAM = 20;
    private static final byte KEY_BACK = 0x0B;
    private static final int SPAN_COUNT = 4;

    TextView mTitleNameTv;
    TextView mVoltageTv;
    TextView mTempTv;
    Button mReferenceBtn;
    RecyclerView mContentRv;

    private BatteryPackTestAdapter mAdapter;
    private final List<BatteryPackBean> mDatas = new ArrayList<>();
    private DataStream mDataStream;
    private float maxVoltage;
    private float minVoltage;
    private float maxTemp;
    private float minTemp;
    /**
     * Set by back: later frames are answered with back instead of being shown.
     */
    private boolean isLeaving;

    private final BroadcastReceiver packReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RECEIVER.equals(intent.getAction()) && intent.getIntExtra("ANSWER", 0) == 2003) {
                if (isLeaving) {
                    sendBack();
                    return;
                }
                mDataStream = (DataStream) intent.getSerializableExtra("GUIPARAM");
                updateUI(mDataStream);
                requestFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_pack_test);
        mTitleNameTv = findViewById(R.id.tv_battery_pack_title_name);
        mVoltageTv = findViewById(R.id.tv_battery_pack_voltage);
        mTempTv = findViewById(R.id.tv_battery_pack_temp);
        mReferenceBtn = findViewById(R.id.btn_battery_pack_reference);
        mContentRv = findViewById(R.id.rv_battery_pack);

        RunEnvironmentSetting.mContext = this;
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        mAdapter = new BatteryPackTestAdapter(this, mDatas);
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        // Cells share a row; headings and plain values take the whole width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int pid = mDatas.get(position).getPid();
                return pid == 1 || pid == 2 ? 1 : SPAN_COUNT;
            }
        });
        mContentRv.setLayoutManager(layoutManager);
        mContentRv.setAdapter(mAdapter);

        mReferenceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CankaoVoltageDialog dialog = new CankaoVoltageDialog(BatteryPackTestActivity.this);
                dialog.setClickListener(new CankaoVoltageDialog.ClickListener() {
                    @Override
                    public void onClick(String text) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });

        ContextCompat.registerReceiver(this, packReceiver, new IntentFilter(RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        mDataStream = (DataStream) getIntent().getSerializableExtra("GUIPARAM");
        if (mDataStream != null) {
            updateUI(mDataStream);
        }
        requestFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RunEnvironmentSetting.mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packReceiver);
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        String echo = DataUtil.byteArrayToHex(data);
        super.interrupt(this, echo);
        // The VCI's back key, as in DataStreamActivity.
        if (echo.contentEquals("AA 55 00 03 FF FC 01 01 E0 F0 CF")) {
            backPressed();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Back stays on the screen until the session shows the next one.
     */
    private void backPressed() {
        isLeaving = true;
        sendBack();
    }

    /**
     * Asks for the next frame with all rows.
     */
    private void requestFrame() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQUEST", 1012);
        bundle.putInt("topItem", 0);
        bundle.putInt("itemsInView", mDataStream == null ? 0 : mDataStream.allItems);
        sendDataToDiagnose(FROM_DATASTREAM, bundle);
    }

    private void sendBack() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQUEST", 1006);
        bundle.putByte("SELECT_BUTTON", KEY_BACK);
        sendDataToDiagnose(FROM_DATASTREAM, bundle);
    }

    /**
     * Rebuilds the cells from a frame (five strings per row: name, value, unit, min, max), rows
     * from the frame's top line on; then the extremes.
     */
    private void updateUI(DataStream stream) {
        mTitleNameTv.setText(stream.title);
        String[] contents = stream.contents == null ? new String[0] : stream.contents;
        List<BatteryPackBean> rows = new ArrayList<>(mDatas);
        for (int i = 0; i < stream.currentItems && i * 5 + 2 < contents.length; i++) {
            String name = contents[i * 5];
            String value = contents[i * 5 + 1];
            String unit = contents[i * 5 + 2];
            String display = StringUtils.isEmpty(unit) ? name : name + " (" + unit + ")";
            BatteryPackBean bean = new BatteryPackBean(pidOf(value, unit), name, value, display);
            int position = stream.topItem + i;
            if (position < rows.size()) {
                rows.set(position, bean);
            } else {
                rows.add(bean);
            }
        }
        mDatas.clear();
        mDatas.addAll(rows);
        findExtremes();
        mVoltageTv.setText(getString(R.string.battery_pack_voltage, String.valueOf(maxVoltage), String.valueOf(minVoltage)));
        mTempTv.setText(getString(R.string.battery_pack_temp, String.valueOf(maxTemp), String.valueOf(minTemp)));
        mAdapter.notifyDataSetChanged();
    }

    private static int pidOf(String value, String unit) {
        String u = unit == null ? "" : unit.trim();
        if (StringUtils.isEmpty(value) && u.isEmpty()) {
            return 3;
        }
        if (u.equalsIgnoreCase("V")) {
            return 1;
        }
        if (u.contains("℃") || u.contains("°C") || u.contains("°F") || u.equalsIgnoreCase("C")) {
            return 2;
        }
        return 0;
    }

    /**
     * Highest and lowest cell voltage (cells reading 0 are left out) and temperature; 0 when there
     * is none.
     */
    private void findExtremes() {
        boolean hasVoltage = false;
        boolean hasTemp = false;
        maxVoltage = minVoltage = maxTemp = minTemp = 0;
        for (BatteryPackBean bean : mDatas) {
            float value;
            try {
                value = Float.parseFloat(bean.getValue());
            } catch (Exception e) {
                continue;
            }
            if (bean.getPid() == 1 && value > 0) {
                maxVoltage = hasVoltage ? Math.max(maxVoltage, value) : value;
                minVoltage = hasVoltage ? Math.min(minVoltage, value) : value;
                hasVoltage = true;
            } else if (bean.getPid() == 2) {
                maxTemp = hasTemp ? Math.max(maxTemp, value) : value;
                minTemp = hasTemp ? Math.min(minTemp, value) : value;
                hasTemp = true;
            }
        }
    }

    public float getMaxVoltage() {
        return maxVoltage;
    }

    public float getMinVoltage() {
        return minVoltage;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }
}
