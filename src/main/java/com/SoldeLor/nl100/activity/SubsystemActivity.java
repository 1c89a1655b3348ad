/*
 * Lists the ECU ids handed in by the caller and, when one is tapped, selects it on the diagnostic
 * link and opens the screen tied to the caller's action code. actStart puts the id list under
 * "data" and the action under "action". onCreate copies that list into Subdata, which feeds the
 * adapter and is read again by the click handler, so list positions and ids stay in step.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.SubSystemAdapter;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.utils.ActivityUtil;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.ArrayList;

public class SubsystemActivity extends BaseActivity {
    private static String TAG = "SubsystemActivity";
    private ArrayList<Integer> Subdata = new ArrayList<>();
    private ListView mLv;
    private SubSystemAdapter adapter;

    public static void actStart(Context context, int action, ArrayList<Integer> list) {
        Intent intent = new Intent(context, SubsystemActivity.class);
        intent.putIntegerArrayListExtra("data", list);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        mTitle.tvTitle.setText(R.string.system_selection);
        mLv = (ListView) findViewById(R.id.lv_language_activity);
        ArrayList<Integer> data = this.getIntent().getIntegerArrayListExtra("data");
        // The activity has to be started with a "data" list, as actStart does: without it the
        // extra is null and addAll throws a NullPointerException.
        Subdata.addAll(data);
        adapter = new SubSystemAdapter(this, Subdata);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each tap starts its own thread, so the ECU selection and the following launch
                // run off the UI thread. Select_ECU_ID gets both the picked id and the total id
                // count.
                new Thread() {
                    @Override
                    public void run() {
                        BasicDiagnosticUnitObd.GetInstance().Select_ECU_ID(Subdata.get(position), Subdata.size());
                        // The screen to open is looked up from ActivityUtil by action code, with 1
                        // used when no action extra is present.
                        Intent intent = new Intent(SubsystemActivity.this, ActivityUtil.getActivity(getIntent().getIntExtra("action", 1)));
                        startActivity(intent);
                    }
                }.start();
            }
        });
    }

    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message code 2 is handled, and only by logging its protocolId.
            switch (msg.what) {
                case 2:
                    Bundle bundle = msg.getData();
                    int protocolId = bundle.getInt("protocolId");
                    bundle.getInt("status");
                    LogUtil.dt(TAG, "protocolId:" + protocolId);

                    break;
            }
        }
    };

}
