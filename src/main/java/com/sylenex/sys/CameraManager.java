/*
 * deliverFrame pairs a stored handler with a stored picture and runs from both sides:
 * requestPreviewFrame after saving the handler, and the static setPreviewFrame after saving the
 * picture. Whichever comes second completes the pair, and both are then cleared, so each picture
 * and each request is used once. Both paths hold the class lock.
 */
package com.sylenex.sys;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera, one per application (init, then get). No camera device exists here, so
 * this is a plain stand-in: opening the driver needs only the preview surface, and while the
 * preview runs, a frame is handed to whoever asked for one only when a picture has been put in
 * front of the camera with setPreviewFrame. Until then nothing is seen and nothing is decoded.
 */
public final class CameraManager {

	/**
	 * Created once by init and never cleared; get returns null before init.
	 */
	private static CameraManager cameraManager;

	/**
	 * Static so setPreviewFrame works before init; a picture set then waits for the first request.
	 */
	private static byte[] frame;
	private static int frameWidth;
	private static int frameHeight;

	private SurfaceHolder surfaceHolder;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera onto the given preview surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null) {
			throw new IOException("no preview surface");
		}
		surfaceHolder = holder;
	}

	public void closeDriver() {
		stopPreview();
		surfaceHolder = null;
	}

	public void startPreview() {
		// Without a surface from openDriver this does nothing, and later frame requests are
		// ignored.
		if (surfaceHolder != null) {
			previewing = true;
		}
	}

	public void stopPreview() {
		synchronized (CameraManager.class) {
			previewing = false;
			// Clearing the handler means a picture set afterward is kept, not sent to a stopped
			// scan.
			previewHandler = null;
		}
	}

	/**
	 * Asks for the next preview frame: it comes to handler as message (arg1 width, arg2 height, obj
	 * the luminance bytes, one per pixel, row by row).
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		synchronized (CameraManager.class) {
			if (!previewing) {
				return;
			}
			previewHandler = handler;
			previewMessage = message;
			deliverFrame();
		}
	}

	/**
	 * Puts a picture in front of the camera (width x height luminance bytes, one per pixel, row by
	 * row): the preview sees it once, as its next frame.
	 */
	public static void setPreviewFrame(byte[] luminance, int width, int height) {
		synchronized (CameraManager.class) {
			frame = luminance;
			frameWidth = width;
			frameHeight = height;
			if (cameraManager != null) {
				cameraManager.deliverFrame();
			}
		}
	}

	private void deliverFrame() {
		if (previewHandler != null && frame != null) {
			// Example: a 640 by 480 picture arrives with arg1 640, arg2 480 and obj the same array
			// that was set.
			previewHandler.obtainMessage(previewMessage, frameWidth, frameHeight, frame).sendToTarget();
			previewHandler = null;
			frame = null;
		}
	}
}
