/*
 * Plays one video with a MediaController, taking the source from either the intent's data URI or
 * one path in a string list chosen by an index. onCreate reads these extras, onStart starts
 * playback and onStop stops it. With a data URI the share button is hidden. With a path list,
 * sharing sends the path at the chosen index, and the video loops after its first completion.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频介绍界面
 */
public class VideoSurfaceActivity extends BaseActivity {
    /**
     * 视频播放控件
     */
    private VideoView surfaceView;
    /**
     * 视频序号key
     */
    public static String VideoPathKey_POI = "VideoPathKey_POI";
    /**
     * 视频路径list key
     */
    public static String VideoPathKey_DATA = "VideoPathKey_DATA";
    /**
     * 视频路径List
     */
    private List<String> videos = null;
    /**
     * 视频地址
     */
    private Uri videoUri = null;

    private Intent intent = null;

    private int sigvideo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_surface);
        videos = new ArrayList<>();
        // 获取传入的视频路径和视频地址
        intent = getIntent();

        // Index into the path list; it stays 0 when the extra is absent.
        sigvideo = intent.getIntExtra(VideoPathKey_POI, sigvideo);
        videos = intent.getStringArrayListExtra(VideoPathKey_DATA);
        // When a data URI is present, onStart plays it instead of any list entry.
        videoUri = intent.getData();

        surfaceView = (VideoView) findViewById(R.id.video_surface);

        if (videoUri != null) {
            findViewById(R.id.iv_share).setVisibility(View.GONE);
        }

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.shareVideo(VideoSurfaceActivity.this, videos.get(sigvideo));
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // 播放指定视频
        if (videoUri != null) {
            this.initLocalVideo(videoUri);
        } else if (videos.size() > sigvideo) {
            this.initLocalVideo(videos.get(sigvideo));
            surfaceView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Restarting the player and setting looping in the first completion makes
                    // every later run loop.
                    mp.start();
                    mp.setLooping(true);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped only if it is running when the screen leaves view; onStart sets the
        // source and starts again on return.
        if (surfaceView != null && surfaceView.isPlaying()) {
            surfaceView.stopPlayback();
        }
    }


    /**
     * 装载视频路径
     */
    private void initLocalVideo(String path) {
        MediaController mc = new MediaController(this);
        surfaceView.setMediaController(mc);
        if (videoUri != null) {
            surfaceView.setVideoURI(videoUri);
        } else {
            File videoFile = new File(path);
            // The title bar shows the file name taken from the path.
            mTitle.tvTitle.setText(videoFile.getName());
            Uri videoUri = null;
            // Below Android N a file URI is used; from N on a content URI from the FileProvider
            // whose authority is the package name plus ".fileprovider".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                videoUri = Uri.fromFile(videoFile);
            } else {
                videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", videoFile);
            }
            surfaceView.setVideoURI(videoUri);
        }
        surfaceView.start();
    }

    /**
     * 装载video地址
     */
    private void initLocalVideo(Uri videouri) {
        MediaController mc = new MediaController(this);
        surfaceView.setMediaController(mc);
        surfaceView.setVideoURI(videouri);
        surfaceView.start();
    }
}
