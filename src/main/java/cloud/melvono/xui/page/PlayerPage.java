/*
 * Plays a local video full-screen: the path comes from the uri intent extra, and playback with a
 * MediaController starts only when that path contains "cloudapps".
 */
package cloud.melvono.xui.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cloud.melvono.xui.R;

import java.io.File;

/**
 * 视频播放器（播放本地文件）
 */
public class PlayerPage extends Activity {

    private MediaController controller;
    private VideoView MyvedioView;
    private RelativeLayout progress;
    private String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, so both window settings are made
        // first.
        setContentView(R.layout.page_player);
        initIntent();
        Initviews();
    }

    /**
     * 初始化参数
     */
    private void initIntent() {
        // Needs the uri extra; Initviews calls contains on it without a null check.
        uri = getIntent().getStringExtra("uri");
    }

    /**
     * 初始化控件并开启播放
     */
    private void Initviews() {
        MyvedioView = (VideoView) findViewById(R.id.myveidoview);
        progress = (RelativeLayout) findViewById(R.id.prgLoading);
        MyvedioView.getHolder().setFixedSize(MyvedioView.getWidth(), MyvedioView.getHeight());
        controller = new MediaController(this);
        // A path without "cloudapps" sets no source and starts nothing.
        if (uri.contains("cloudapps")) {
            //播放本地
            File file = new File(uri);
            // A missing file sets no source, but the controller is still attached and start is
            // still called.
            if (file.exists()) {
                MyvedioView.setVideoPath(file.getAbsolutePath());
            }
            MyvedioView.setMediaController(controller);
            controller.setMediaPlayer(MyvedioView);
            MyvedioView.requestFocus();
            MyvedioView.start();
        }
    }
}
