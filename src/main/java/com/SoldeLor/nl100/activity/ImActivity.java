/*
 * Runs a smog-check sequence: confirmed, pending and current trouble codes are read in turn, then
 * readiness status, with each request issued from the previous one's callback. Each code count
 * fills a numbered circle in the list header, green for zero and red otherwise. mSmogFlag records
 * whether an earlier step has already chosen the verdict text. The last step fills the list, sets
 * the lamp icon, writes an HTML report and dismisses the progress dialog shown at the start.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.ImAdapter;
import com.SoldeLor.nl100.bean.ImBean;
import com.SoldeLor.nl100.bean.SystemBean;
import com.SoldeLor.nl100.command.control.DtcNumberObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCurrentCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroublePendingCodesObdCommand;
import com.SoldeLor.nl100.command.linklayer.OBDParameter;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CreateReportUtil;

import java.util.ArrayList;
import java.util.List;

public class ImActivity extends BaseActivity {

    private ListView mLv;
    /**
     * Readiness rows, filled only in getIm and also handed to the report.
     */
    private List<ImBean> mData;
    private ImAdapter mAdapter;

    private CmdDataUtil mUtil;

    private TextView mTvConfirmNum;
    private TextView mTvPendingNum;
    private TextView mTvCurrentNum;
    private TextView mTvSmog;
    private ImageView mIvLamp;

    /**
     * Set when any confirmed or pending codes are found. Later steps then leave mTvSmog unchanged,
     * so the earliest message wins.
     */
    private boolean mSmogFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        initView();
        // initView must come first, because the callbacks write to the header views it looks up.
        initData();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.smog_check);
        mLv=(ListView)findViewById(R.id.lv_im_activity);
        mData=new ArrayList<>();
        mAdapter=new ImAdapter(this,mData);
        View view=getLayoutInflater().inflate(R.layout.im_header,null);
        mTvConfirmNum=(TextView)view.findViewById(R.id.tv_confirm_num);
        mTvPendingNum =(TextView)view.findViewById(R.id.tv_pending_num);
        mTvCurrentNum=(TextView)view.findViewById(R.id.tv_current_num);
        mTvSmog=(TextView)view.findViewById(R.id.tv_smog);
        mIvLamp=(ImageView)view.findViewById(R.id.iv_lamp);
        mLv.addHeaderView(view);
        mLv.setAdapter(mAdapter);
    }

    private void initData() {
        mUtil=new CmdDataUtil(this);
        showDialog();
        getConfirmCode();
        // Static shared value, set to 255 right after the first request is handed to mUtil. It
        // stays there through the trouble-code reads until getIm sets it back to 1.
        OBDParameter.ReceiveNum=255;
    }

    private void getConfirmCode(){
        final TroubleCodesObdCommand cmd=new TroubleCodesObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String s) {
                cmd.setRawData(s);
                cmd.getFormattedResult();
                List<SystemBean> systemBeans= cmd.getCodes();
                int size=0;
                // Confirmed codes take priority for the verdict text, and the flag stops the
                // pending and readiness steps from overwriting it.
                if(systemBeans.size()>0){
                    mSmogFlag=true;
                    mTvSmog.setText(R.string.address_issues_before_smog_check);
                }
                for(SystemBean bean:systemBeans){
                    // The count is the total number of codes across all systems; systems holding 2
                    // and 1 codes give 3 and a red circle.
                    size=size+bean.getData().size();
                }
                mTvConfirmNum.setText(size+"");
                mTvConfirmNum.setBackgroundResource(size==0?R.drawable.shape_circle_num_green:R.drawable.shape_circle_num_red);
                // Next step: pending codes, then current codes, then readiness.
                getPendingCode();
            }
        });
    }

    private void getCurrentCode(){
        final TroubleCurrentCodesObdCommand cmd=new TroubleCurrentCodesObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String s) {
                cmd.setRawData(s);
                cmd.getFormattedResult();
                List<SystemBean> systemBeans= cmd.getCodes();
                int size=0;
                for(SystemBean bean:systemBeans){
                    size=size+bean.getData().size();
                }
                mTvCurrentNum.setText(size+"");
                mTvCurrentNum.setBackgroundResource(size==0?R.drawable.shape_circle_num_green:R.drawable.shape_circle_num_red);
                // Current codes only update their count. They do not change the verdict text or
                // the flag.
                getIm();
            }
        });
    }

    private void getPendingCode(){
        final TroublePendingCodesObdCommand cmd=new TroublePendingCodesObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String s) {
                cmd.setRawData(s);
                cmd.getFormattedResult();
                List<SystemBean> systemBeans= cmd.getCodes();
                int size=0;
                // Pending codes set the verdict only when confirmed codes have not already done
                // so.
                if(systemBeans.size()>0&&!mSmogFlag){
                    mSmogFlag=true;
                    mTvSmog.setText(R.string.issues_a_smog_check_to_fail);
                }
                for(SystemBean bean:systemBeans){
                    size=size+bean.getData().size();
                }
                mTvPendingNum.setText(size+"");
                mTvPendingNum.setBackgroundResource(size==0?R.drawable.shape_circle_num_green:R.drawable.shape_circle_num_red);
                getCurrentCode();
            }
        });
    }

    private void getIm() {
        // Reset to 1 before the readiness request.
        OBDParameter.ReceiveNum=1;
        final DtcNumberObdCommand cmd=new DtcNumberObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String s) {
                cmd.setRawData(s);
                // A parse failure is only logged, and getList is still read, so the list shows
                // whatever the command holds.
                try{
                    cmd.getFormattedResult();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mData.addAll(cmd.getList());
                // With no codes from earlier steps, the MIL state decides between the two
                // verdicts.
                if(!mSmogFlag){
                    if(cmd.getMilOn()){
                        mTvSmog.setText(R.string.address_issues_before_smog_check);
                    }else{
                        mTvSmog.setText(R.string.smog_readiness_check_successful);
                    }
                }
                // The lamp icon follows the MIL state regardless of the verdict text.
                mIvLamp.setImageResource(cmd.getMilOn()?R.mipmap.res_im_ico_lig:R.mipmap.res_im_ico_lig_un);
                mAdapter.notifyDataSetChanged();
                mLv.setVisibility(View.VISIBLE);
                // The report is written after mData is filled, so it includes the readiness rows.
                // The dialog closes only after that.
                saveReport();
                dismissDialog();
            }
        });
    }

    private void saveReport(){
        CreateReportUtil.createHtmlReportIM(this, this.mData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the value is static, resetting it here keeps 255 from outliving this screen if
        // it closes partway through the sequence.
        OBDParameter.ReceiveNum=1;
    }
}
