/*
 * Plays back a recorded data-stream file one line at a time, on a timer, in a list of values. A
 * background PlaybackThread reads each line after a delay of pauseTime ms and joins lines until a
 * "***" line. It then parses the joined text as JSON into a PlaybackBean and posts its data to the
 * list and the seek bar on the UI thread. The UI thread and the playback thread share isPlayback,
 * isPause, index and pauseTime: the buttons and back paths write these fields, and the thread
 * reads them on each step. The thread is started only once per playback and stops when isPlayback
 * is cleared.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DataStreamPlaybackAdapter;
import com.SoldeLor.nl100.bean.PlaybackBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.utils.HandleDataUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DataStreamPlaybackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value is the name of the file to play; initData reads it.
     */
    public static String PLAYBACK_FILE_NAME="playback_file_name";
    ListView mContentLv;
    ImageView mLeftIv;
    ImageView mPauseIv;
    ImageView mRightIv;
    TextView mSpeedTv;
    SeekBar mProgressSkb;

    private List<PlaybackBean.DataBean> mData;
    private DataStreamPlaybackAdapter mAdapter;
    /**
     * Delay in ms before each line is read. The left and right buttons step it by 200 within
     * 100..1000, and it is reset to 400 when playback ends.
     */
    private int pauseTime=400;//暂停时间
    /**
     * Line count of the file. It bounds the read loop and gives the seek bar its maximum.
     */
    private int countLine;//数据行数，用于获取配置项数据
    private String fileName;//播放的文件路径和名字
    /**
     * True while a PlaybackThread is running. The pause button starts a thread only while this is
     * false, so a second thread is not started.
     */
    private boolean isPlayback=false;//是否播放
    private boolean isPause=true;//是否暂停
    private int index=-1;//当前读取数据的位置
    private boolean isProgress=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_datastream);

        mContentLv=findViewById(R.id.lv_playback_content);
        mLeftIv=findViewById(R.id.iv_playback_left);
        mPauseIv=findViewById(R.id.iv_playback_pause);
        mRightIv=findViewById(R.id.iv_playback_right);
        mSpeedTv=findViewById(R.id.tv_playback_speed);
        mProgressSkb=findViewById(R.id.skb_playback_progress);

        mTitle.tvTitle.setText(getString(R.string.pb_toolbar_playback));

        initData();
        initListener();
    }

    private void initListener(){
        mLeftIv.setOnClickListener(this);
        mPauseIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        // Consuming every touch stops the user from dragging the bar, so its progress changes only
        // from code.
        mProgressSkb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mProgressSkb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each programmatic progress change also lands here, so index follows every
                // setProgress call made by the thread or by the end-of-play reset.
                index=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Clearing both flags before finish lets the playback loop exit on its next check.
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause=true;
                isPlayback=false;
                finish();
            }
        });
    }

    private void initData(){
        fileName=getIntent().getStringExtra(PLAYBACK_FILE_NAME);
        // With no file name, initData returns before the adapter is made, and countLine stays 0.
        if (TextUtils.isEmpty(fileName)){
            return;
        }

        // The thread reads lines of the same file from the same AppFilePath.getPath(19) folder.
        countLine=HandleDataUtil.readFileLineCount(AppFilePath.getPath(19),fileName);

        // The maximum is the last 0-based line index, so progress can equal a line index: a
        // 50-line file gives a range of 0..49.
        mProgressSkb.setMax(countLine-1);
        mProgressSkb.setProgress(0);

        mData=new ArrayList<>();
        mAdapter=new DataStreamPlaybackAdapter(this,mData);
        mContentLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_playback_left:
                // The left button lengthens the delay, slowing playback: 400 -> 600 -> 800 ->
                // 1000, and after that it stays at 1000.
                pauseTime=pauseTime+200;
                if (pauseTime>=1000){
                    pauseTime=1000;
                }
                break;
            case R.id.iv_playback_pause:

                // The first press while paused starts the thread. Later presses only toggle
                // isPause, and the running thread carries on from index+1.
                if (isPause){
                    if (!isPlayback){
                        isPlayback=true;
                        new PlaybackThread(countLine,fileName).start();
                    }
                    isPause=false;
                    mPauseIv.setImageResource(R.mipmap.menu_ioc_play);
                }else {
                    isPause=true;
                    mPauseIv.setImageResource(R.mipmap.menu_ioc_stop);
                }
                break;
            case R.id.iv_playback_right:
                // The right button shortens the delay: 400 -> 200 -> 0, which is clamped to 100.
                pauseTime=pauseTime-200;
                if (pauseTime<=100){
                    pauseTime=100;
                }
                break;
        }
    }

    /**
     * Takes the line count and file name when it is created and reads the shared flags and the
     * delay on every step.
     */
    private class PlaybackThread extends Thread{

        private int count;
        private String fileName;

        public PlaybackThread(int countLine,String fileName) {
            this.count=countLine;
            this.fileName=fileName;
        }

        @Override
        public void run() {

            try {
                // Kept across pauses, so the lines of a record read before a pause are joined
                // with the rest of it after resume.
                String allString="";
                // While paused, the outer loop idles in 20 ms steps. Each resume starts the inner
                // loop again just after the last line read.
                while (isPlayback){
                    if (isPause){
                        Thread.sleep(20);
                        continue;
                    }

                    int i=index+1;
                    for (;i<count;i++){

                        // Pause is checked before each line, so a pause stops after the current
                        // line, and index still names the last line read.
                        if (isPause){
                            break;
                        }
                        // pauseTime is read again on every line, so a speed change takes effect
                        // from the next line.
                        Thread.sleep(pauseTime);

                        index=i;
                        String string= HandleDataUtil.readFileToStr(AppFilePath.getPath(19),
                                fileName,index);
                        // A "***" line closes a record. The lines before it, joined with no
                        // separator, are one JSON text.
                        if (string.equals("***")){//json
                            PlaybackBean bean=new Gson().fromJson(allString, PlaybackBean.class);
                            // Gson returns null for empty input, for example when "***" is the
                            // first line or two of them come in a row. The empty record is then
                            // skipped.
                            if (bean==null){
                                allString="";
                                continue;
                            }
                            // index keeps changing on this thread, so the runnable takes a fixed
                            // copy of it.
                            final int finalIndex = index;
                            // The list shown is changed on the UI thread, where the list view
                            // reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mData.clear();
                                    mData.addAll(bean.getData());
                                    mProgressSkb.setProgress(finalIndex);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            allString="";
                        }else {
                            allString+=string;
                        }
                    }
                    // Once the last line has been read, playback ends. A pause in mid-file leaves
                    // index+1 below count, so the outer loop goes on waiting.
                    if (count<=index+1){
                        isPlayback=false;
                    }
                }
                // Runs after any exit, whether at the end, on back or on destroy. The state is
                // reset on the UI thread for the next play; the bar is filled first, since its
                // listener also sets index.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressSkb.setProgress(mProgressSkb.getMax());
                        pauseTime=400;//400毫秒
                        index=-1;
                        isPause=true;
                        mPauseIv.setImageResource(R.mipmap.menu_ioc_stop);
                    }
                });

                LogUtil.d("退出播放");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the flags lets the playback thread leave its loops. onDestroy does the same for
        // the other ways of closing.
        isPause=true;
        isPlayback=false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        isPause=true;
        isPlayback=false;
        super.onDestroy();
    }
}
