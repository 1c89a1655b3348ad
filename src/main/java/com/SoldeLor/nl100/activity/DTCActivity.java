/*
 * Shows the trouble codes passed in the "GUIPARAM" extra and relays the user's actions to the
 * diagnosis side. initData picks a format from the NEWDIAGNOSEFLAG extra: NewTroubleCode goes
 * through setContent(NewTroubleCode) into ReadDTCV2 rows and DTCAdapterV2, and DTCQuery goes
 * through setContent(DTCQuery) into ReadDTC rows and DTCAdapter. Clear, back and row taps become a
 * "SELECT_BUTTON" byte bundle sent through sendDataToDiagnose, and Save writes an HTML report of
 * whichever row list was built. Incoming device bytes are forwarded as hex to interrupt. A
 * broadcast receiver, registered at most once through isReceiverRegistered, answers a specific
 * service reply with a request of its own.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DTCAdapter;
import com.SoldeLor.nl100.adapter.DTCAdapterV2;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.config.StaticClass;
import com.SoldeLor.nl100.entity.DTCQuery;
import com.SoldeLor.nl100.entity.NewTroubleCode;
import com.SoldeLor.nl100.entity.ReadDTC;
import com.SoldeLor.nl100.entity.ReadDTCV2;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Show DTC Info Activity. Operation Buttons: Clear, Save PDF
 *
 */
public class DTCActivity extends BaseActivity implements DiagnoseInter, View.OnClickListener {


    /* show Dtc Info List View */
    ListView mContentLv;
    HorizontalScrollView mHorizontalScrollView;
    /* Show Current DTC Item Title */
    TextView mTitleNameTv;
    /* Control Clear Button */
    ImageView mClearIv;
    /* Control Save Report Button */
    ImageView mSavePDFIv;
    private final String TAG = "DTCActivity";
    /**
     * Key bytes are sent as "SELECT_BUTTON"; KEY_ITEM also carries the row index as "ITEM".
     */
    private static final byte KEY_BACK = 0x000B;
    /* Dtc Items */
    private List<ReadDTC> datas;
    /**
     * Built by setContent(NewTroubleCode); read by the V2 click listener and by the save button.
     */
    private List<ReadDTCV2> datasV2;
    private static final byte KEY_CLEAR = 0x0022;
    public static final byte KEY_FREEZE = 0x0024;
    public static final byte KEY_HELP = 0x0023;
    private static final byte KEY_ITEM = 0x000D;
    private String[] strings = null;
    private boolean isFreeze;
    private int counts;
    /**
     * initData sets only one of param and paramV2, and neither is reset, so on a later intent the
     * other may still hold its earlier value. onClick checks each one separately.
     */
    private DTCQuery param;
    private NewTroubleCode paramV2;
    private int isNewDiagnosisUI;
    /**
     * onCreate, onResume and onNewIntent all call registBroadcastReceiver, so without this flag
     * the same receiver would be registered more than once.
     */
    private boolean isReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_dtc);
        /* Find the content view */
        mContentLv = findViewById(R.id.lv_diagnosis_dtc_content);
        /* Title scroll view */
        mHorizontalScrollView = findViewById(R.id.hsv_dtc_title);
        /*  Dtc title*/
        mTitleNameTv = findViewById(R.id.tv_diagnosis_dtc_title_name);
        /* Find the buttons view */
        mClearIv = findViewById(R.id.iv_dia_dtc_bottom_clear);
        mSavePDFIv = findViewById(R.id.iv_dia_dtc_bottom_save_pdf);

        // RunEnvironmentSetting.mContext is set here and again in onResume, so it points to this
        // activity whenever it is in the foreground.
        mTitle.tvTitle.setText(RunEnvironmentSetting.vehicleNameReality);
        RunEnvironmentSetting.mContext = this;
        //注册组件
        registBroadcastReceiver();
        initData();
        initListener();
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });
    }

    @Override
    protected void onDataAvailable(byte[] bytes) {
        super.onDataAvailable(bytes);
        // Raw bytes are turned into a hex string before being handed to interrupt.
        interrupt(DTCActivity.this, DataUtil.byteArrayToHex(bytes));
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle req = intent.getExtras();
        // Only the value 0x1 selects the NewTroubleCode path. Any other value, including the
        // default 0 when the extra is missing, treats GUIPARAM as a DTCQuery.
        char diagnoseFlag = intent.getCharExtra(StaticClass.NEWDIAGNOSEFLAG, (char) 0);
        if (diagnoseFlag == 0x1) {
            paramV2 = (NewTroubleCode) req.getSerializable("GUIPARAM");
            // With no parameter the method returns early, so the list and title keep their current
            // state.
            if (paramV2 == null) {
                return;
            }
            if (!TextUtils.isEmpty(paramV2.strtitle)) {
                setTitlePath(paramV2.strtitle);
            }
            setContent(paramV2);
        } else {
            param = (DTCQuery) req.getSerializable("GUIPARAM");
            if (param == null) {
                return;
            }
            if (!TextUtils.isEmpty(param.title)) {
                setTitlePath(param.title);
            }
            setContent(param);
        }
    }

    private void initListener() {
        mClearIv.setOnClickListener(this);
        mSavePDFIv.setOnClickListener(this);
    }

    /**
     * Setting Title
     *
     * @param title The menu title
     */
    private void setTitlePath(String title) {
        // The title is recorded in MenuListPath as well as shown. The scroll is posted so that it
        // runs after layout, when the scroll view's width includes the new text and FOCUS_RIGHT
        // reaches its end.
        MenuListPath.getInstance().addMenu(this, title);
        mTitleNameTv.setText(title);
        mHorizontalScrollView.post(new Runnable() {
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * set ListView data
     *
     * @param dtc the DTC query data
     */
    private void setContent(DTCQuery dtc) {
        //Add data into strings
        strings = dtc.contents;
        //Display how many list of data
        counts = dtc.col;
        // A single freeze flag applies to every row in this format.
        isFreeze = dtc.freezeFlag;
        datas = new ArrayList<ReadDTC>();
        //process and get Table data
        if (counts == 2) {
            // contents is row-major and its length is expected to be a multiple of col. With col
            // 2, each pair is name and description, with an empty status. With col 3, a status is
            // added, so 6 strings give 2 rows. Any other col leaves the list empty, and an empty
            // list clears the adapter.
            for (int i = 0; i < strings.length; i = i + 2) {
                ReadDTC data = new ReadDTC();
                data.bFlagFreezeDTC = isFreeze;
                data.dtcName = strings[i];
                data.dtcDescribe = strings[i + 1];
                data.dtcStatus = "";
                datas.add(data);
            }
        } else if (counts == 3) {
            for (int i = 0; i < strings.length; i = i + 3) {
                ReadDTC data = new ReadDTC();
                data.bFlagFreezeDTC = isFreeze;
                data.dtcName = strings[i];
                data.dtcDescribe = strings[i + 1];
                data.dtcStatus = strings[i + 2];
                datas.add(data);
            }
        }
        if (!datas.isEmpty()) {
            DTCAdapter adapter = new DTCAdapter(DTCActivity.this, datas);
            mContentLv.setAdapter(adapter);
        } else {
            mContentLv.setAdapter(null);
        }
        // The click listener is attached only when the freeze flag is set, and then every row tap
        // sends KEY_ITEM with its position.
        if (isFreeze) {
            mContentLv.setOnItemClickListener(new DtcOnItemClick());
        }
    }

    /**
     * datasV2 is created before the null check, so the save button sees an empty list rather than
     * null. Each item's freeze flag is true only when Key_flag_Freeze is exactly 1. The click
     * listener is always attached, and DTCOnItemClickV2 filters the rows itself.
     */
    public void setContent(NewTroubleCode dtc) {
        datasV2 = new ArrayList<>();
        if (dtc == null) {
            return;
        }
        //process and get Table data
        for (int i = 0; i < dtc.item_List.size(); i++) {
            ReadDTCV2 data = new ReadDTCV2();
            NewTroubleCode.Item code = dtc.item_List.get(i);
            data.dtcName = code.Key_dtcid;
            data.dtcDescribe = code.Key_dtcdesc;
            data.dtcStatus = code.Key_str_status;
            data.bNet = code.Key_net;
            data.bHelp = code.Key_help;
            data.strHelpNote = code.Key_helpMsg;
            data.bFlagFreezeDTC = code.Key_flag_Freeze == 1;
            datasV2.add(data);
        }
        if (!datasV2.isEmpty()) {
            DTCAdapterV2 adapter = new DTCAdapterV2(DTCActivity.this, datasV2);
            mContentLv.setAdapter(adapter);
        } else {
            mContentLv.setAdapter(null);
        }
        mContentLv.setOnItemClickListener(new DTCOnItemClickV2());
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* Clear Dtc */
            case R.id.iv_dia_dtc_bottom_clear:
                Bundle b1 = new Bundle();
                b1.putByte("SELECT_BUTTON", KEY_CLEAR);
                // Clear goes through the two-argument sendDataToDiagnose with the same code 10 as
                // changeOperation, but without an "ITEM" value.
                sendDataToDiagnose(10, b1);
                break;
            /* Output report */
            case R.id.iv_dia_dtc_bottom_save_pdf:
                // A non-null param means setContent(DTCQuery) ran and created datas, so datas is
                // not null here; the same holds for paramV2 and datasV2.
                if (param != null) {
                    if (!datas.isEmpty()) {
                        saveDataInfoPDF(datas);
                    }
                }
                if (paramV2 != null) {
                    if (!datasV2.isEmpty()) {
                        saveDataInfoPDFV2(datasV2);

                    }
                }
                break;
        }
    }

    /**
     * Packs the key byte and a row index into one bundle; back sends index 0.
     */
    public void changeOperation(byte key, int count) {
        Bundle b1 = new Bundle();
        b1.putByte("SELECT_BUTTON", key);
        b1.putInt("ITEM", count);
        sendDataToDiagnose(10, b1);
    }

    @Override
    protected void onResume() {
        RunEnvironmentSetting.mContext = this;
        registBroadcastReceiver();
        super.onResume();
    }

    /**
     * Register Broadcast Receivers
     */
    private void registBroadcastReceiver() {
        if (isReceiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SoldeLor.nl100.DtcActivity.RECEIVER");
        DTCActivity.this.registerReceiver(dtcReceiver, intentFilter);
        isReceiverRegistered = true;
    }

    private BroadcastReceiver dtcReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.SoldeLor.nl100.DtcActivity.RECEIVER".equals(action)) {
                // Only the answer 2020 is handled: it replies with a REQUEST of 1005. Any other
                // value, including the default 0 when the extra is absent, is ignored.
                int answer = intent.getExtras().getInt("ANSWER");
                switch (answer) {
                    case 2020:
                        Bundle b = new Bundle();
                        b.putInt("REQUEST", 1005);
                        sendDataToDiagnose(b);
                        break;
                }
            }
        }
    };

    /**
     * This one-argument overload broadcasts directly to the diagnosis service action, apart from
     * the two-argument form used for key presses.
     */
    private void sendDataToDiagnose(Bundle data) {
        Intent intentToService = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        intentToService.putExtras(data);
        DTCActivity.this.sendBroadcast(intentToService);
    }

    @Override
    protected void onDestroy() {
        DTCActivity.this.unregisterReceiver(dtcReceiver);
        super.onDestroy();
    }

    /**
     * The toolbar back arrow and the system back key both end here. Neither calls finish; only
     * KEY_BACK with item 0 is sent.
     */
    private void backPressed() {
        changeOperation(KEY_BACK, 0);
    }

    class DTCOnItemClickV2 implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows flagged as freeze codes send KEY_ITEM; position indexes datasV2.
            if (datasV2.get(position).bFlagFreezeDTC) {
                changeOperation(KEY_ITEM, position);
            }
        }
    }

    class DtcOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No filtering here, because this listener is only attached when the whole list is
            // flagged freeze.
            changeOperation(KEY_ITEM, position);

        }
    }

    private void saveDataInfoPDF(List<ReadDTC> datas) {
        // The report is built from the rows currently held in the list passed in.
        CreateReportUtil.createHtmlReportDTC(this, datas);
        ToastUtil.showToast(this, getString(R.string.save_image_suc));
    }

    private void saveDataInfoPDFV2(List<ReadDTCV2> datas) {
        CreateReportUtil.createHtmlReportDTCV2(this, datas);
        ToastUtil.showToast(this, getString(R.string.save_image_suc));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in initData read the new extras. When fromHome is true, the
        // current list is kept unchanged.
        setIntent(intent);
        boolean fromHome = intent.getBooleanExtra("fromHome", false);
        if (!fromHome) {
            registBroadcastReceiver();
            initData();
        }
    }
}
