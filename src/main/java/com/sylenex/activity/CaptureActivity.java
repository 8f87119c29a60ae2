/*
 * Scans QR codes with the camera through CameraManager and CaptureHandler. It opens a decoded web
 * address in CommonWebViewActivity or shows any other text as a toast, then closes. The camera
 * opens only once a preview surface exists: onResume opens it directly when the surface survived a
 * pause, otherwise surfaceCreated does. onPause stops the handler and closes the camera, so every
 * resume builds a new handler. A successful decode beeps when the ringer mode is normal, and
 * vibrates, before the result is handled.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.sys.CameraManager;
import com.sylenex.sys.CaptureHandler;
import com.sylenex.sys.InactivityTimer;
import com.sylenex.sys.ViewfinderView;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描二维码
 */
public class CaptureActivity extends BaseActivity2 implements
		SurfaceHolder.Callback, OnClickListener {
	private CaptureHandler handler;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private ImageView backButton;
	private boolean vibrate;

	private TextView statusView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells onResume whether it must open the
	 * camera itself.
	 */
	private boolean hasSurface;

	private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
	private String characterSet;

	private ViewfinderView viewfinderView;

	private boolean playBeep;

	/**
	 * If opening the camera throws, this returns without creating a handler, so no decoding starts
	 * and getHandler returns null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder){
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(this,decodeFormats,characterSet);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.status_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off until the next resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}


	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the camera closes and is then dropped, so initCamera
		// creates a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	/**
	 * 结束活动
	 */
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void handleDecode(com.google.zxing.Result s, Bitmap bm) {//二维码识别成功
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		// 判断是否为网址形式
		Pattern pattern = Pattern.compile("[a-zA-z]+://[^\\s]*");
		Matcher matcher = pattern.matcher(s.getText());
		if (matcher.matches()) {// 如果是网址
			Intent contentIntent = new Intent(CaptureActivity.this,
					CommonWebViewActivity.class);
			contentIntent.putExtra("webUrl", s.getText());
			startActivity(contentIntent);
		}else{//不是网址
			showToast(s.getText());
		}
		// The scanner closes after every decode, web address or not.
		finish();
		
		
	}

	private void initBeepSound() {
		// The player is built once and kept across resumes. An IOException while loading or
		// preparing the raw beep leaves it null, and the sound is then skipped.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Both channels play at a tenth of full volume.
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds; vibrate is set true on every resume.
			vibrator.vibrate(200L);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag makes the camera open only once per surface, until surfaceDestroyed clears it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	@Override
	public void onDataAcquiredSuccess(int requestCode, int resultCode,
			String msg, String jsonEntityData) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
