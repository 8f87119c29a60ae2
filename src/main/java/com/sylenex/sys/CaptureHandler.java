/*
 * Two handlers share the work: this one on the main looper, and decodeHandler on its own
 * HandlerThread. Each frame request goes to CameraManager with decodeHandler as its target, so
 * decoding runs off the main thread; decode then posts DECODE_SUCCEEDED or DECODE_FAILED back
 * here. The running flag gates the loop: it is cleared on the first success or by
 * quitSynchronously, after which incoming messages are ignored.
 */
package com.sylenex.sys;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sylenex.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a scan for CaptureActivity: asks the camera for a preview frame, decodes it with zxing on
 * a background thread, and hands a code found to CaptureActivity.handleDecode (with a small grey
 * picture of the frame). A frame without a code is followed by a request for the next one.
 * Created once the camera is open; quitSynchronously ends the scan.
 */
public final class CaptureHandler extends Handler {

	/**
	 * DECODE is handled on the decode thread; DECODE_SUCCEEDED and DECODE_FAILED come back to this
	 * handler on the main looper.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean running;

	/**
	 * decodeFormats and characterSet may be null: then every format zxing knows is tried, with its
	 * own guess of the text encoding.
	 */
	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Tied to the main looper so that handleMessage, and with it the activity calls, run on
		// the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// An empty vector counts as null and leaves POSSIBLE_FORMATS unset.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
				return true;
			}
		});
		// CameraManager.init must have run, since get() is used directly, and openDriver too, or
		// the preview never starts and no frame comes.
		running = true;
		CameraManager.get().startPreview();
		requestFrame();
	}

	/**
	 * On the decode thread: looks for a code in one frame of luminance bytes.
	 */
	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame, from 0, 0 at full width and height; false means no
		// horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// reset runs whether or not a code was found, so no state carries over into the next
			// frame.
			reader.reset();
		}
		if (result != null) {
			Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, new Object[] {result, bitmap}).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case DECODE_SUCCEEDED:
			// Cleared before handleDecode so that a DECODE_FAILED still queued cannot start
			// another request after a result.
			running = false;
			Object[] decoded = (Object[]) message.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			break;
		case DECODE_FAILED:
			requestFrame();
			break;
		}
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		// Called on every request, so the overlay is redrawn once per frame attempt.
		activity.drawViewfinder();
	}

	/**
	 * Stops the preview and the decode thread, and drops the results still queued.
	 */
	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// join waits at most 500 ms, so a decode still running may post a result later; the
			// removeMessages calls and the cleared running flag drop it.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
