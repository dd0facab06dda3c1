/*
 * Streams a URL passed in the start intent onto a SurfaceView: the player is built only once the
 * surface's holder exists, prepared asynchronously, started from its prepared callback, and
 * released in onStop.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

/**
 * Plays the "Video URL" extra in surfaceView1 once its surface exists, and releases the player
 * when the screen stops.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback {

	MediaPlayer player = null;
	private String videoURL = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplay);

		// The starting intent must carry extras with this key.
		videoURL = getIntent().getExtras().getString("Video URL");
		SurfaceView surface = (SurfaceView) findViewById(R.id.surfaceView1);
		surface.getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			player = new MediaPlayer();
			player.setDataSource(videoURL);
			player.setDisplay(holder);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			// Any setup failure is only logged, and nothing plays.
			Log.v("VideoPlayer", e.toString());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onStop() {
		super.onStop();
		if (player != null) {
			player.release();
			// Clearing the field lets a later surfaceCreated build a fresh player and keeps a
			// second onStop from releasing it again.
			player = null;
		}
	}
}
