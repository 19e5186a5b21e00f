/*
 * Plays a video full screen, starting from the URL and position handed over in the launching
 * Intent. It registers on the default EventBus in onCreate and unregisters in onDestroy; while
 * registered, a PlistaVedioEvent of type 7 closes the screen. Pressing back posts the playback
 * position reached as a PlistaVedioPosition, then stops and releases the player.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.PlistaVedioEvent;
import com.cynerel.ireader.event.PlistaVedioPosition;
import com.cynerel.ireader.vedio.VideoPlayView;

import de.greenrobot.event.EventBus;

public class FullScreenVedioActivity extends Activity {
	private String url;

	private long position;
	private VideoPlayView videoPlayView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fullscreen);
		EventBus.getDefault().register(this);
		url = getIntent().getStringExtra("url");
		// A missing extra gives 0, so playback starts from the beginning; the long is narrowed to
		// int for seekTo, which is called after start.
		position = getIntent().getLongExtra("position", 0);
		videoPlayView = (VideoPlayView) findViewById(R.id.vedioplayview);
		videoPlayView.setShowContoller(true);
		videoPlayView.getCustomMediaContoller().callback = false;
		videoPlayView.start(url);
		videoPlayView.seekTo((int) position);
		// Hides the controller's full-screen button on this screen.
		videoPlayView.getCustomMediaContoller().getFull()
				.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// The position is read before stop and release, which follow.
		long position = videoPlayView.getPalyPostion();
		EventBus.getDefault().post(new PlistaVedioPosition(position));
		videoPlayView.stop();
		videoPlayView.release();
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses playback whenever the activity leaves the foreground.
		if (videoPlayView != null) {
			videoPlayView.pause();
		}
	}

	public void onEventMainThread(PlistaVedioEvent plistaVedioEvent) {
		int type = plistaVedioEvent.type;
		if (type == 7) {
			finish();
		}
	}
}
