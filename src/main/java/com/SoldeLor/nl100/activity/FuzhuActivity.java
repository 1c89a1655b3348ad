/*
 * Runs an on-screen bench for the adapter link. The screen keeps a live log of the traffic in
 * ConnectServer's read and write queues, and lets the user pick a protocol, a baud rate and
 * receive/transmit pins, then sends the matching setup frames. It can also read back per-pin
 * voltages. mhander is the hub: it polls the queues every 100 ms while the screen is resumed, and
 * it turns ResetEcu results (110 = ready, 109 = fault) into initState. The background threads that
 * send setup frames wait on initState before writing anything. All device writes go through
 * writCMD on worker threads, and UI changes are routed back through a handler.
 */
package com.SoldeLor.nl100.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.WifiAdapter;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.controller.Controller;
import com.SoldeLor.nl100.controller.ResetEcu;
import com.SoldeLor.nl100.dialog.WifiListDialog;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class FuzhuActivity extends BaseActivity {
    private ScrollView scrollView;
    private LinearLayout lay_content;
    /**
     * Placeholder only; onCreate replaces it with a dimension resource before any log line is
     * built.
     */
    private float textSize = 8;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * ARGB colours for the log: received lines use textColor, sent lines use textColor2.
     */
    private int textColor = 0xCC000000;
    private int textColor2 = 0xFF0051C0;
    /**
     * Set true by mhander on message 110 and false on 109; the KLine and CAN setup threads poll it
     * for up to 10 s before sending any frame.
     */
    private boolean initState;
    private Controller.ControllerBinder controllerBinder;
    /**
     * Rows are indexed by baudRatePos, and both setup threads read the first three bytes of the
     * chosen row into the baud-rate frame.
     */
    private static final byte[][] baudRateCmd=new byte[][]{};
    /**
     * The index of the chosen label here becomes baudRatePos and so selects the baudRateCmd row,
     * so the two arrays must stay in the same order.
     */
    private static final String[] baudRateArray=new String[]{"9600","10416","57600","","","","","",""};
    /**
     * Index 0 routes the start button to KlineInit and index 1 to CanLineInit; the match is made
     * on tv_xieyi's text, not on xieyiPos.
     */
    private static final String[] protocolArray=new String[]{"KLine","CAN"};
    private TextView tv_obd_pin1,tv_obd_pin2,tv_obd_pin3;
    private TextView tv_obd_pin6,tv_obd_pin7,tv_obd_pin8,tv_obd_pin9,tv_obd_pin10;
    private TextView tv_obd_pin11,tv_obd_pin12,tv_obd_pin13,tv_obd_pin14,tv_obd_pin15,tv_obd_pin16;
    private TextView tv_baud_rate;
    private TextView tv_xieyi;
    /**
     * -1 means nothing has been chosen yet, and the start button refuses to run until the dialog
     * sets it.
     */
    private int baudRatePos=-1;
    /**
     * Pins default to 7 until the pin dialogs change them. KLine sends these numbers as raw bytes,
     * while CAN maps the pair to a channel byte.
     */
    private int xieyiPos=-1,recPort=7,sendPort=7;
    private TextView tv_tx_port;
    private TextView tv_rx_port;
    private AppCompatCheckBox ck_dianzu;
    private AppCompatCheckBox ck_can_filter;
    private EditText et_can_filter;
    /**
     * Created in onCreate when a link exists, and again from the start button while initState is
     * false; it reports back to mhander with 110 or 109.
     */
    private ResetEcu resetEcu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuzhu);
        // Views must be bound first, because the handler and listeners use them; textSize and
        // layoutParams are set next and then shared by every log line.
        initView();
        textSize=getResources().getDimension(R.dimen.common_measure_7sp);
        layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin=(int)getResources().getDimension(R.dimen.common_measure_10sp);
        // Only with a live link is a reset started and the Controller service bound; otherwise svc
        // is never bound, which is why onDestroy wraps unbindService in a try.
        if (RunEnvironmentSetting.bluetoothConnection) {
            resetEcu = new ResetEcu(this);
            resetEcu.SetHandler(mhander);
            resetEcu.initReset();
            Intent serverIntent2 = new Intent();
            serverIntent2.setClass(this, Controller.class);
            bindService(serverIntent2, svc, BIND_AUTO_CREATE);
        }
        // Kept true for the life of this screen and cleared in onDestroy.
        ConnectServer.fuzhuDataFlag=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the log loop: message 1 schedules itself again every 100 ms until onPause clears
        // the queue.
        mhander.sendEmptyMessage(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scv_cont);
        lay_content = (LinearLayout) findViewById(R.id.lay_content);
         tv_obd_pin1 = (TextView) findViewById(R.id.tv_obd_pin1);
         tv_obd_pin2 = (TextView) findViewById(R.id.tv_obd_pin2);
         tv_obd_pin3 = (TextView) findViewById(R.id.tv_obd_pin3);
         tv_obd_pin6 = (TextView) findViewById(R.id.tv_obd_pin6);
         tv_obd_pin7 = (TextView) findViewById(R.id.tv_obd_pin7);
         tv_obd_pin8 = (TextView) findViewById(R.id.tv_obd_pin8);
         tv_obd_pin9 = (TextView) findViewById(R.id.tv_obd_pin9);
         tv_obd_pin10 = (TextView) findViewById(R.id.tv_obd_pin10);
         tv_obd_pin11 = (TextView) findViewById(R.id.tv_obd_pin11);
         tv_obd_pin12 = (TextView) findViewById(R.id.tv_obd_pin12);
         tv_obd_pin13 = (TextView) findViewById(R.id.tv_obd_pin13);
         tv_obd_pin14 = (TextView) findViewById(R.id.tv_obd_pin14);
         tv_obd_pin15 = (TextView) findViewById(R.id.tv_obd_pin15);
         tv_obd_pin16 = (TextView) findViewById(R.id.tv_obd_pin16);
         ck_dianzu=(AppCompatCheckBox)findViewById(R.id.ck_dianzu);
        ck_can_filter=(AppCompatCheckBox)findViewById(R.id.ck_can_filter);
         // The baud-rate, protocol and CAN filter fields reuse view ids with other names in the
         // layout.
         tv_baud_rate = (TextView)findViewById(R.id.tv_qudao_encode);
         tv_xieyi = (TextView) findViewById(R.id.tv_menufacture_encode);
         tv_rx_port = (TextView) findViewById(R.id.tv_rx_port);
         tv_tx_port = (TextView) findViewById(R.id.tv_tx_port);
         et_can_filter=(EditText)findViewById(R.id.et_send);
         findViewById(R.id.lay_qudao_encode).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 getBaudrateDialog();
             }
         });
        findViewById(R.id.lay_menufacture_encode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProtocolDialog();
            }
        });
        findViewById(R.id.lay_rx_port).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRxPortDialog();
            }
        });
        findViewById(R.id.lay_tx_port).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTxPortDialog();
            }
        });
         // Both states send a frame on a new thread with a 10 ms pause; if CommData has no
         // instance, nothing is sent and the box text is still changed.
         ck_dianzu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                 if (b) {
                     ck_dianzu.setText("");
                     new Thread(new Runnable() {
                         @Override
                         public void run() {
                             CommData commDataPF = CommData.getInstance();
                             if (commDataPF == null) {
                                 return;
                             }
                             writCMD(commDataPF, new byte[]{}, 10);
                         }
                     }).start();
                 }else{
                     ck_dianzu.setText("");
                     new Thread(new Runnable() {
                         @Override
                         public void run() {
                             CommData commDataPF = CommData.getInstance();
                             if (commDataPF == null) {
                                 return;
                             }
                             writCMD(commDataPF, new byte[]{},10);
                         }
                     }).start();
                 }
             }
         });
         // Order of checks: there must be a link; if not yet initialized, show progress and
         // restart the reset; then a protocol is required, then a baud rate. Each failed check
         // closes the progress dialog before returning.
         findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RunEnvironmentSetting.bluetoothConnection) {
                    ToastUtil.showToast(FuzhuActivity.this, R.string.toast_no_conn_vci);
                    return;
                }
                if(!initState){
                    showDialog();
                    resetEcu = new ResetEcu(FuzhuActivity.this);
                    resetEcu.SetHandler(mhander);
                    resetEcu.initReset();
                }
                if(xieyiPos==-1){
                    dismissDialog();
                    ToastUtil.showToast(FuzhuActivity.this,R.string.please_select_protocol);
                    return;
                }
                if(baudRatePos==-1){
                    dismissDialog();
                    ToastUtil.showToast(FuzhuActivity.this,R.string.please_select_baud_rate);
                    return;
                }
                String op=tv_xieyi.getText().toString().trim();
                if(op.equals(protocolArray[0])){
                    KlineInit();
                }else  if(op.equals(protocolArray[1])){
                    CanLineInit();
                }else{
                    ToastUtil.showToast(FuzhuActivity.this,R.string.please_select_protocol);
                }
            }
        });
        findViewById(R.id.tv_read_voltage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readVoltage();
            }
        });
    }
    private void sendDataToDiagnose(Bundle data) {
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        data.putInt("where_are_you_from", 20);
        intent.putExtras(data);
        sendBroadcast(intent);
    }
    /**
     * Sends the KLine setup sequence on a worker thread so that the waits and sleeps do not block
     * the UI.
     */
    private void KlineInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommData commDataPF = CommData.getInstance();
                if (commDataPF == null) {
                    return;
                }
                // Waits at most 10 s, checking every 100 ms, for mhander to mark the link ready;
                // an interrupt ends the thread through a RuntimeException.
                long time=System.currentTimeMillis();
                while (!initState){
                    if((System.currentTimeMillis()-time)>=10000){
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Still not ready after the wait: show the fault and close the progress dialog,
                // posting both through handler because this is a worker thread.
                if(!initState){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(FuzhuActivity.this,R.string.hardware_connection_fault);
                            dismissDialog();
                        }
                    });
                    return;
                }
                // Each frame is followed by a 100 ms pause inside writCMD, so the frames go out
                // one by one in this order.
                writCMD(commDataPF,new byte[]{},100);
                writCMD(commDataPF,new byte[]{},100);
                writCMD(commDataPF,new byte[]{},100);
                //波特率和最小字节长度
                writCMD(commDataPF,new byte[]{0x01,0x03,baudRateCmd[baudRatePos][0],baudRateCmd[baudRatePos][1],baudRateCmd[baudRatePos][2],(byte)0x00},100);
                //波特率和最小字节长度

                writCMD(commDataPF,new byte[]{0x01,0x01, (byte) recPort, (byte) sendPort,(byte) 0x0C,(byte) 0x03},100);
                // The two frames before this one carry the chosen baud-rate row and the raw pin
                // numbers; for example, rx 7 and tx 7 become the bytes 0x07 and 0x07.
                writCMD(commDataPF,new byte[]{},100);
                writCMD(commDataPF,new byte[]{},100);
                // The dialog closes only after all eight frames, about 800 ms of sleeps, have been
                // written.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Same readiness wait and frame pacing as KlineInit, with a CAN filter frame and a pin-pair
     * mapping added.
     */
    private void CanLineInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommData commDataPF = CommData.getInstance();
                if (commDataPF == null) {
                    return;
                }
                long time=System.currentTimeMillis();
                while (!initState){
                    if((System.currentTimeMillis()-time)>=10000){
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                if(!initState){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(FuzhuActivity.this,R.string.hardware_connection_fault);
                            dismissDialog();
                        }
                    });
                    return;
                }
                writCMD(commDataPF,new byte[]{},100);
                writCMD(commDataPF,new byte[]{},100);
                writCMD(commDataPF,new byte[]{},100);
                //设置can通道过滤
                List<byte[]> list= new ArrayList<>();
                // Filters apply only when the box is ticked and the field is not empty. Each token
                // is parsed as hex, zero values are skipped, and tokens that fail to parse are
                // printed and ignored.
                if(ck_can_filter.isChecked()) {
                    String s = et_can_filter.getEditableText().toString();
                    if(!StringUtils.isEmpty(s)){
                        String txt = s.replaceAll("", ",");
                        txt = txt.replaceAll("\\|", ",");
                        txt = txt.replaceAll(" ", "");
                        txt = txt.trim();
                        String[] commands = txt.split(",");
                        for (String command : commands) {
                            command = command.toLowerCase().replaceAll("", "").replaceAll(" ", "");
                            LogUtil.dt("dong", command);
                            try {
                                int i = Integer.parseInt(command.trim(), 16);
                                if(i!=0) {
                                    byte[] can_filter = new byte[]{};
                                    list.add(can_filter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Frame layout is a 4-byte header followed by 4 bytes per filter. For example, two
                // filters give 4*2+4 = 12 bytes, with byte 3 = 2, and filter j in bytes j*4+4 to
                // j*4+7.
                if (list.size() > 0) {
                    byte[] cmd = new byte[4 * list.size() + 4];
                    cmd[0] = 0x04;//can通道过滤标识
                    cmd[1] = 0x01;
                    cmd[2] = 0x01;//can通道号
                    cmd[3] = (byte) list.size();//can过滤条件长度
                    for (int j = 0; j < list.size(); j++) {
                        cmd[j * 4 + 4] = list.get(j)[0];
                        cmd[j * 4 + 5] = list.get(j)[1];
                        cmd[j * 4 + 6] = list.get(j)[2];
                        cmd[j * 4 + 7] = list.get(j)[3];
                    }
                    LogUtil.dt("dong",Arrays.toString(cmd));
                    writCMD(commDataPF, cmd, 100);
                } else {
                    // With no usable filter, this frame is sent in place of the filter frame, so
                    // the number of frames stays the same.
                    writCMD(commDataPF, new byte[]{}, 100);
                }
                //波特率和最小字节长度
                writCMD(commDataPF,new byte[]{0x01,0x03,baudRateCmd[baudRatePos][0],baudRateCmd[baudRatePos][1],baudRateCmd[baudRatePos][2],(byte)0x00},100);
                //波特率和最小字节长度
                //设置can通道
                // map the selected rx/tx pin pair to the channel bytes
                int recNum = 0x86;
                // Both bytes always take the same value, chosen from the rx/tx pair.
                int sendNum = 0x86;
                // Only the eight listed ordered pairs change the value; any other pair, including
                // the default 7/7, keeps 0x86 like 6/14. Order matters: rx 12 with tx 13 gives
                // 0x8F, but rx 13 with tx 12 gives 0x89, and rx 3 with tx 8 gives 0x88.
                if (recPort == 6 && sendPort == 14) {
                    recNum = 0x86;
                    sendNum = 0x86;
                } else if (recPort == 3 && sendPort == 11) {
                    recNum = 0x83;
                    sendNum = 0x83;
                } else if (recPort == 3 && sendPort == 8) {
                    recNum = 0x88;
                    sendNum = 0x88;
                } else if (recPort == 1 && sendPort == 9) {
                    recNum = 0x8B;
                    sendNum = 0x8B;
                } else if (recPort == 12 && sendPort == 13) {
                    recNum = 0x8F;
                    sendNum = 0x8F;
                } else if (recPort == 13 && sendPort == 12) {
                    recNum = 0x89;
                    sendNum = 0x89;
                } else if (recPort == 11 && sendPort == 12) {
                    recNum = 0x8C;
                    sendNum = 0x8C;
                } else if (recPort == 8 && sendPort == 12) {
                    recNum = 0x9E;
                    sendNum = 0x9E;
                }
                //设置can通道
                writCMD(commDataPF,new byte[]{0x01,0x01, (byte) recNum, (byte) sendNum,(byte) 0x05,(byte) 0x03},100);
                // The channel frame just before this one sends the mapped byte twice, where the
                // KLine path sends the raw pins.
                writCMD(commDataPF,new byte[]{},100);
                writCMD(commDataPF,new byte[]{},100);
                // Runs after all frames are written, including the filter frame when one was
                // built.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }
        }).start();
    }
    /**
     * Sends the voltage request, then reads one reply of up to 400 bytes on a worker thread;
     * replies shorter than 37 bytes are dropped and nothing is posted.
     */
    private void readVoltage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommData commDataPF = CommData.getInstance();
                if (commDataPF == null) {
                    return;
                }
                writCMD(commDataPF,new byte[]{},10);
                byte[] buf=new byte[400];
                int size=commDataPF.Read(buf,null);
                // Each pin value is a whole byte plus a tenths byte, read in pairs from offset 8.
                // For example, buf[8]=12 and buf[9]=5 give 12.5 for pin 1. Java bytes are signed,
                // so raw values above 127 come out negative.
                if(size>=37){
                    float[] voltage=new float[16];
                    voltage[15] = (buf[34] + buf[35] * 0.1f);
                    voltage[14] = (buf[32] + buf[33] * 0.1f);
                    voltage[13] = (buf[30] + buf[31] * 0.1f);
                    voltage[12] = (buf[28] + buf[29] * 0.1f);
                    voltage[11] = (buf[26] + buf[27]* 0.1f);
                    voltage[10] = (buf[24] + buf[25]* 0.1f);
                    voltage[9] = (buf[22] + buf[23]* 0.1f);
                    voltage[8] = (buf[20] + buf[21]* 0.1f);
                    voltage[7] = (buf[18] + buf[19]* 0.1f);
                    voltage[6] = (buf[16] + buf[17]* 0.1f);
                    voltage[5] = (buf[14] + buf[15]* 0.1f);
                    // Entries 3 and 4 (pins 4 and 5) are not read from the reply and have no views
                    // on screen.
                    voltage[4] = 0;
                    voltage[3] = 0;
                    voltage[2] = (buf[12] + buf[13]* 0.1f);
                    voltage[1] = (buf[10] + buf[11]* 0.1f);
                    voltage[0] = (buf[8] + buf[9]* 0.1f);
                    // Hands the array to mhander as message 2, so the TextViews are only touched
                    // on the handler's thread.
                    mhander.obtainMessage(2,voltage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Dispatches on what: 1 = log tick, 110 = reset ready, 109 = reset fault, 2 = voltage array.
     */
    private Handler mhander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1) {
                // Takes at most one entry from each queue per tick, so at 100 ms a tick the log
                // gains up to ten received and ten sent lines a second.
                String s = ConnectServer.bleReadDataQueue.pollLast();
                if(!StringUtils.isEmpty(s)){
                    TextView textView = new TextView(FuzhuActivity.this);
                    textView.setLayoutParams(layoutParams);
                    textView.setTextColor(textColor);
                    textView.setTextSize(textSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    textView.setText(getString(R.string.accept)+""+s);
                    lay_content.addView(textView);
                }
                String s1 = ConnectServer.bleWriteDataQueue.pollLast();
                if(!StringUtils.isEmpty(s1)){
                    TextView textView = new TextView(FuzhuActivity.this);
                    textView.setLayoutParams(layoutParams);
                    textView.setTextColor(textColor2);
                    textView.setTextSize(textSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    textView.setText(getString(R.string.send)+""+s1);
                    lay_content.addView(textView);
                }
                // Keeps the newest line in view after each tick, even when nothing new was added.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                mhander.sendEmptyMessageDelayed(1,100);
            }else if(msg.what==110){
                // Ready: unblock the setup threads' wait and enable the checkbox; the reset helper
                // is told to quit because its job is done.
                initState=true;
                if(resetEcu!=null){
                    ck_dianzu.setEnabled(true);
                    resetEcu.quit();
                }
            }else if(msg.what==109){
                // Fault: the setup threads time out on their wait and show their own fault toast
                // as well.
                initState=false;
                ToastUtil.showToast(FuzhuActivity.this,R.string.hardware_connection_fault);
                if(resetEcu!=null){
                    resetEcu.quit();
                }
            }else if(msg.what==2){
                float[] voltage=(float[])msg.obj;
                // Ignores anything but a 16-entry array; indices 3 and 4 are never shown.
                if(voltage==null||voltage.length!=16){
                    return true;
                }
                tv_obd_pin1.setText(String.format("",voltage[0]));
                tv_obd_pin2.setText(String.format("",voltage[1]));
                tv_obd_pin3.setText(String.format("",voltage[2]));
                tv_obd_pin6.setText(String.format("",voltage[5]));
                tv_obd_pin7.setText(String.format("",voltage[ 6]));
                tv_obd_pin8.setText(String.format("",voltage[7]));
                tv_obd_pin9.setText(String.format("",voltage[8]));
                tv_obd_pin10.setText(String.format("",voltage[9]));
                tv_obd_pin11.setText(String.format("",voltage[10]));
                tv_obd_pin12.setText(String.format("",voltage[11]));
                tv_obd_pin13.setText(String.format("",voltage[12]));
                tv_obd_pin14.setText(String.format("",voltage[13]));
                tv_obd_pin15.setText(String.format("",voltage[14]));
                tv_obd_pin16.setText(String.format("",voltage[15]));
            }

            return true;
        }
    });
    /**
     * Writes the whole array, then blocks the caller for time ms; every shown caller runs on its
     * own thread. An interrupt is printed and swallowed, unlike in the setup wait loops.
     */
    private void writCMD(CommData commDataPF, byte[] cmd, int time) {
        commDataPF.Write(cmd,cmd.length);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the log loop and drops any pending result not yet handled; onResume starts the
        // loop again.
        mhander.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in onCreate, stops any reset still running, and asks the bound
        // Controller to leave diagnosis before unbinding.
        ConnectServer.fuzhuDataFlag=false;
        if(resetEcu!=null){
            resetEcu.quit();
        }
        if (controllerBinder!=null){
            controllerBinder.getController().exitDiagnose();
        }
        try {
            // Throws when the service was never bound (no link at onCreate), so the exception is
            // caught and printed.
            unbindService(svc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }
    /**
     * The binder is stored once connected; a disconnect leaves the stored binder in place.
     */
    private ServiceConnection svc = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            controllerBinder = ((Controller.ControllerBinder) service);
            LogUtil.dt("dong","连接Controller服务成功");
        }
    };
    /**
     * Lists each baudRateArray entry with its index as id, a " bit/s" label and the raw string as
     * value. On a pick, the raw string is shown and its first matching index becomes baudRatePos.
     */
    private void getBaudrateDialog(){

        WifiListDialog dialog=new WifiListDialog(this);
        List<WifiAdapter.WifiBean> data=new ArrayList<>();
        for(int i=0;i<baudRateArray.length;i++) {
            data.add(new WifiAdapter.WifiBean("" + i, "   " + baudRateArray[i] + "  bit/s", baudRateArray[i]));
        }
        dialog.setData(data);
        dialog.show();
        dialog.setTitle("");
        dialog.setSelectListener(new WifiListDialog.SelectListener() {
            @Override
            public void onSelect(WifiAdapter.WifiBean configuration) {
                dialog.dismiss();
                tv_baud_rate.setText(configuration.describe);
                for(int i=0;i<baudRateArray.length;i++){
                    if(configuration.describe.equals(baudRateArray[i])){
                        baudRatePos=i;
                        break;
                    }
                }
            }
        });
    }
    /**
     * Lists the protocol names; a pick sets tv_xieyi, which the start button matches, and
     * xieyiPos, which only gates it.
     */
    private void getProtocolDialog(){

        WifiListDialog dialog=new WifiListDialog(this);
        List<WifiAdapter.WifiBean> data=new ArrayList<>();
        for(int i=0;i<protocolArray.length;i++) {
            data.add(new WifiAdapter.WifiBean("" + i, "   " + protocolArray[i], protocolArray[i]));
        }
        dialog.setData(data);
        dialog.show();
        dialog.setTitle("");
        dialog.setSelectListener(new WifiListDialog.SelectListener() {
            @Override
            public void onSelect(WifiAdapter.WifiBean configuration) {
                dialog.dismiss();
                tv_xieyi.setText(configuration.describe);
                for(int i=0;i<protocolArray.length;i++){
                    if(configuration.describe.equals(protocolArray[i])){
                        xieyiPos=i;
                        break;
                    }
                }
            }
        });
    }
    /**
     * Offers pins 1 to 15 (the loop stops before 16). The chosen value is the pin number as text
     * and is parsed back, so picking "Pin 6" sets recPort to 6.
     */
    private void getRxPortDialog(){

        WifiListDialog dialog=new WifiListDialog(this);
        List<WifiAdapter.WifiBean> data=new ArrayList<>();
        for(int i=1;i<16;i++) {
            data.add(new WifiAdapter.WifiBean("" + i, "   Pin   " + i, ""+i));
        }
        dialog.setData(data);
        dialog.show();
        dialog.setTitle("");
        dialog.setSelectListener(new WifiListDialog.SelectListener() {
            @Override
            public void onSelect(WifiAdapter.WifiBean configuration) {
                dialog.dismiss();
                tv_rx_port.setText(configuration.describe);
                recPort=Integer.parseInt(configuration.describe);
            }
        });
    }
    /**
     * Same 1 to 15 pin list as the receive dialog, but it sets sendPort; together the two picks
     * choose the CAN mapping, for example 6 and 14.
     */
    private void getTxPortDialog(){

        WifiListDialog dialog=new WifiListDialog(this);
        List<WifiAdapter.WifiBean> data=new ArrayList<>();
        for(int i=1;i<16;i++) {
            data.add(new WifiAdapter.WifiBean("" + i, "   Pin   " + i, ""+i));
        }
        dialog.setData(data);
        dialog.show();
        dialog.setTitle("");
        dialog.setSelectListener(new WifiListDialog.SelectListener() {
            @Override
            public void onSelect(WifiAdapter.WifiBean configuration) {
                dialog.dismiss();
                tv_tx_port.setText(configuration.describe);
                sendPort=Integer.parseInt(configuration.describe);
            }
        });
    }

}
