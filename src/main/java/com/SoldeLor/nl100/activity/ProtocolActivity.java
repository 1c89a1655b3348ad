/*
 * Shows scan progress over a fixed list of OBD protocols while an ECU reset runs, then moves on to
 * the screen chosen by the "action" extra. onCreate builds the rows and starts ResetEcu with this
 * activity's Handler, and results come back through handleMessage. A reset success starts
 * initData. A failure closes the screen. Any other message updates one protocol row through
 * setData. initData opens SubsystemActivity when more than one result comes back, or else selects
 * the first entry on a worker thread and starts the action's activity. The reset button rebuilds
 * the rows and runs the reset again. It is only enabled after the last protocol reports status 2.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.CommonAdapter;
import com.SoldeLor.nl100.bean.ProtocolBean;
import com.SoldeLor.nl100.command.common.VinObdCommand;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.command.utils.CBinary;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.controller.ResetEcu;
import com.SoldeLor.nl100.utils.ActivityUtil;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProtocolActivity extends BaseActivity implements Handler.Callback {
    private String TAG = "ProtocolActivity.java";

    private Handler mHandler;

    private ListView mLv;
    private ProtocolAdapter mAdapter;
    private List<ProtocolBean> mData;
    private CmdDataUtil mUtil;
    /**
     * Static, so it keeps the last action set by any instance. getVin reads this field, while the
     * single-ECU path in initData reads the Intent again.
     */
    private static int action = -1;
    private TextView mTvReset;

    public static boolean mIsReading;
    /**
     * Public static store for the last VIN read by getVin; it stays empty until one is read.
     */
    public static String sVin = "";

    public static void actStart(Context context, int action) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        mHandler = new Handler(this);
        // Falls back to 1 when the launching Intent has no "action" extra.
        action = getIntent().getIntExtra("action", 1);
        initView();
        ResetEcu();
    }

    private void initView() {
        mLv = (ListView) findViewById(R.id.lv_protocol_activity);
        mTitle.tvTitle.setText(R.string.protocol_scan);
        mData = new ArrayList<>();
        mUtil = new CmdDataUtil(this);
        getData();
        mAdapter = new ProtocolAdapter(ProtocolActivity.this, mData);
        mLv.setAdapter(mAdapter);
        mTvReset = (TextView) findViewById(R.id.tv_reset);
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset button puts every row back to status 0, runs the reset again and greys
                // itself out until setData enables it.
                getData();
                mAdapter.notifyDataSetChanged();
                //重置车辆

                ResetEcu();
                //置灰
                mTvReset.setClickable(false);
                mTvReset.setTextColor(ContextCompat.getColor(ProtocolActivity.this,R.color.light_gray));
            }
        });
        // Disabled at start, so it can only be used once a scan has reported that no protocol was
        // found.
        mTvReset.setClickable(false);
    }

    private void getData() {
        mData.clear();
        // Adds one row per protocol index from PROTOCOL_CAN_500K_11bits to PROTOCOL_VPW inclusive,
        // each starting at status 0. Clearing first keeps a reset from adding duplicate rows.
        for (int i = ProtocolBean.PROTOCOL_CAN_500K_11bits; i <= ProtocolBean.PROTOCOL_VPW; i++) {
            mData.add(new ProtocolBean(ProtocolBean.arrProtocol[i], 0));
        }
    }

    /**
     * Sends the VIN command and parses the reply. If parsing throws, result keeps "NODATA". sVin
     * is only updated when the raw reply is not "NODATA", so a reply that arrives but fails to
     * parse stores "NODATA". For actions other than 2 and 3 the target activity is started, and
     * this screen finishes in every case.
     */
    public void getVin() {
        final VinObdCommand cmd = new VinObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String cb) {
                cmd.setRawData(cb);
                String result = "NODATA";

                try {
                    result = cmd.getFormattedResult();
                } catch (Exception e) {
                }

                if (!"NODATA".equals(cb)) {
                    sVin = result;
                }

                if (action != 3
                        && action != 2) {
                    Intent intent = new Intent(ProtocolActivity.this, ActivityUtil.getActivity(action));
                    startActivity(intent);
                }
                ProtocolActivity.this.finish();
            }
        });
    }

    private void ResetEcu() {
        // If a diagnosis is already running, no reset is started and no messages arrive, so the
        // rows stay at status 0.
        if (RunEnvironmentSetting.isStartDiagnose) {
            LogUtil.it(TAG, "isStartDiagnose is true, back right now");
            return;
        }

        // This activity's Handler is passed in so that reset progress and results arrive in
        // handleMessage on the main thread.
        ResetEcu ResetEcu = new ResetEcu(this.mHandler, this, true);
        ResetEcu.initReset();
    }

    private void initData() {
        // The dialog stays up until the init2 callback runs, whatever the result.
        showDialog();
        mUtil.init2(mHandler, new CmdDataUtil.OnResultListener2() {
            @Override
            public void onResult(String str, CBinary cb) {
                dismissDialog();
                if (str.equalsIgnoreCase("SUCCESS")) {
                    FlApplication.binResult = cb.GetData();
                    // More than one entry sends the whole list to SubsystemActivity. Otherwise the
                    // first entry is selected directly.
                    if (FlApplication.binResult.size() > 1) {
                        SubsystemActivity.actStart(ProtocolActivity.this, action, FlApplication.binResult);
                        ProtocolActivity.this.finish();
                    } else {
                        // Select_ECU_ID runs on a new thread, and startActivity and finish are
                        // called from that thread once it returns.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                BasicDiagnosticUnitObd.GetInstance().Select_ECU_ID(FlApplication.binResult.get(0), 1);
                                Intent intent = new Intent(ProtocolActivity.this, ActivityUtil.getActivity(getIntent().getIntExtra("action", 1)));
                                startActivity(intent);
                                finish();
                            }
                        };

                        thread.start();
                    }
                } else if (str.equalsIgnoreCase("FAIL")) {
                    //连接失败，
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The two reset outcomes are matched first. Every other message is treated as a protocol
        // status update and must carry a Bundle in obj.
        if (msg.what == ResetEcu.ResetEcuSucceed) {
            initData();
        } else if (msg.what == ResetEcu.ResetEcuFailed) {
            finish();
        } else {
            Bundle bundle = (Bundle) msg.obj;
            setData(bundle);
        }
        // Returning false also lets the Handler's own handleMessage run, and the plain Handler
        // built in onCreate does nothing there.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * protocolId is 1-based: row protocolId-1 gets the new status, and ids of 0 or less are
     * ignored. When the id equals the row count and the status is 2, the last protocol has failed,
     * so the not-found toast is shown and the reset button is enabled. For example, id 3 with
     * status 1 marks the third row with the status-1 icon.
     */
    public void setData(Bundle msg) {
        int protocolId = msg.getInt("protocolId");
        int pro_state = msg.getInt("status");

        if (protocolId <= 0)
            return;

        if (protocolId == mData.size() && pro_state == 2) {
            ToastUtil.showToast(ProtocolActivity.this, R.string.can_not_found_protocol);
            mTvReset.setClickable(true);
            mTvReset.setTextColor(ContextCompat.getColor(ProtocolActivity.this, R.color.gray_333));
        }
        mData.get(protocolId - 1).setStatus(pro_state);
        mAdapter.notifyDataSetChanged();
    }

    class ProtocolAdapter extends CommonAdapter<ProtocolBean> {

        public ProtocolAdapter(Context context, List<ProtocolBean> datas) {
            super(context, R.layout.item_protocol, datas);
        }

        @Override
        public void convert(ViewHolder holder, ProtocolBean bean, int position) {
            ImageView ivStatus = (ImageView) holder.getView(R.id.iv_status_protocol_dialog);
            TextView tvName = (TextView) holder.getView(R.id.tv_name_protocol_dialog);
            tvName.setText(bean.getName());
            // Status 0, 1 and 2 each pick an icon, and other values leave the icon as it was.
            // Drawing a status-1 row also stores position+1 in the static PROTOCOL_SELECTED, so
            // that value is set whenever the row is bound.
            switch (bean.getStatus()) {
                case 0:
                    ivStatus.setImageResource(R.mipmap.protocol_status0);
                    break;
                case 1:
                    ProtocolBean.PROTOCOL_SELECTED = (byte) (position + 1);
                    ivStatus.setImageResource(R.mipmap.protocol_status1);
                    break;
                case 2:
                    ivStatus.setImageResource(R.mipmap.protocol_status2);
                    break;
                default:

                    break;
            }
        }
    }
}
