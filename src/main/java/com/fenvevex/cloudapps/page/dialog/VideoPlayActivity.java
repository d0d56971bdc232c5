/*
 * Plays a local video full-screen with no title bar, taking the file path from the launching
 * intent's "uri" extra. onCreate sets the window flags before inflating the layout and reads the
 * extra before building the views, because the view setup branches on that path.
 */
package com.fenvevex.cloudapps.page.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fenvevex.cloudapps.R;

import java.io.File;

public class VideoPlayActivity extends Activity {
	private VideoView MyvedioView;
	private RelativeLayout progress;
	private String uri;
	private MediaController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vedio_play);
		// initIntent has to run before Initviews because Initviews reads uri.
		initIntent();
		Initviews();
	}
	
	private void initIntent()
	{
		uri = getIntent().getStringExtra("uri");
	}
	private void Initviews() {
		MyvedioView = (VideoView) findViewById(R.id.myveidoview);
		progress = (RelativeLayout) findViewById(R.id.prgLoading);
		MyvedioView.getHolder().setFixedSize(MyvedioView.getWidth(),
				MyvedioView.getHeight());
		controller = new MediaController(this);
		// Only a path whose text contains "cloudapps" is played; any other value leaves the
		// VideoView idle with no controller attached.
		if (uri.contains("cloudapps"))  // 本地播放
		{
			File file = new File(uri);
			if (file.exists()) {
				MyvedioView.setVideoPath(file.getAbsolutePath());
			}
			// The controller and the view are linked both ways so the controller's play, pause and
			// seek controls drive this VideoView.
			MyvedioView.setMediaController(controller);
			controller.setMediaPlayer(MyvedioView);
			MyvedioView.requestFocus();
			MyvedioView.start();
		}
	}
}
