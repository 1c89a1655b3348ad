/*
 * Reads a fixed list of freeze-frame commands one at a time and shows each decoded value as a row
 * in a list. Requests are chained: each result callback parses its reply and then sends the next
 * index, so only one request is pending at a time. The mReading flag, cleared in onDestroy, stops
 * the chain. A first reply that decodes to NODATA shows a dialog and closes the screen instead.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.FreezeFrameAdapter;
import com.SoldeLor.nl100.bean.ObdResultBean;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.CmdDataUtil;

import java.util.ArrayList;
import java.util.List;

public class FreezeFrameActivity extends BaseActivity {

    /**
     * Rows shown by mAdapter. The adapter holds this same list, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<ObdResultBean> mData;
    private ListView mLv;
    private FreezeFrameAdapter mAdapter;

    private CmdDataUtil mUtil;

    private String[] mCmds;
    /**
     * True while the command chain should keep advancing. It is set before the first send and
     * cleared at the last index or on destroy.
     */
    private boolean mReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_frame);
        initView();
        mUtil=new CmdDataUtil(this);
        mUtil=new CmdDataUtil(this);
        // Must run after initView and the util are created, because the callbacks write to mData
        // and mAdapter.
        getFreezeFrames();
    }

    private void getFreezeFrames() {
        // Split on '-' into one request code per entry. The list order is the order in which
        // commands are sent, and the position is the index passed along the chain.
        mCmds = "0102-020400-020500-020600-020700-020800-020900-020A00-020B00-020C00-020D00-020E00-020F00-021000-021100-021400V-021400P-021500V-021500P-021600V-021600P-021700V-021700P-021800V-021800P-021900V-021900P-021A00V-021A00P-021B00V-021B00P-021F00-022100-022200-022300-022400-022400V-022500-022500V-022600-022600V-022700-022700V-022800-022800V-022900-022900V-022A00-022A00V-022B00-022B00V-022C00-022D00-022E00-022F00-023000-023100-023200-023300-023400-023400A-023500-023500A-023600-023600A-023700-023700A-023800-023800A-023900-023900A-023A00-023A00A-023B00-023B00A-023C00-023D00-023E00-023F00-024200-024300-024400-024500-024600-024700-024800-024900-024A00-024B00-024C00-024D00-024E00-024F00-025100-025200-025300-025400-025900-025A00-025B00-025C00-025D00-025E00".split("-");
        mReading = true;
        sendCommand(0);
    }

    private void sendCommand(final int index) {
        final ObdCommand command = ObdUtil.getObdCommandByCmd2(mCmds[index]);
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                // A blank reply skips parsing and adds no row, but the chain below still advances.
                if (data.trim().length() != 0) {
                    command.setRawData(data);
                    String value;
                    String unit="";
                    try{
                        value=command.getFormattedResult();
                        unit=command.getUnit();
                        if (value.equals("NODATA")) {
                            value="NODATA";
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        value="NODATA";
                    }
                    // Only the first command decides whether freeze data exists. NODATA there
                    // shows the dialog and returns before the next send, which ends the chain. A
                    // blank first reply does not take this path.
                    if (index==0&&"NODATA".equals(value)){
                        final CustomDialog dialog=new CustomDialog(FreezeFrameActivity.this);
                        dialog.show();
                        dialog.setHintText(R.string.no_freeze);
                        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        return;
                    }
                    if (!"NODATA".equals(value)){
                        ObdResultBean bean=new ObdResultBean(command.getName(),command.getEName());
                        bean.setValue(value);
                        bean.setUnit(unit);
                        // The PID is the two characters at positions 2 and 3 of the command
                        // string; a command string of "020C00" would give "0C".
                        bean.setPid(command.getCommand().substring(2, 4));
                        // Rows are appended in reply order. The row at this index is replaced only
                        // once the list already holds one row per command.
                        if(mData.size()==mCmds.length){
                            mData.remove(index);
                            mData.add(index,bean);
                        }else{
                            mData.add(bean);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Advance while reading is on and entries remain. Reaching the last index switches
                // reading off instead.
                if (mReading&&index<mCmds.length-1){
                    sendCommand(index+1);
                }else if(index==mCmds.length-1){
                    mReading=false;
                }
            }
        });
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.freeze_frame);
        mLv=(ListView)findViewById(R.id.lv_freeze_frame_activity);
        View view=getLayoutInflater().inflate(R.layout.freeze_frame_header,null);
        mLv.addHeaderView(view);
        mData=new ArrayList();
        mAdapter=new FreezeFrameAdapter(this,mData);
        mLv.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the chain at the next callback, so no further request starts after the screen
        // closes.
        mReading =false;
    }
}
