/*
 * Tests the QR scanner end to end without a camera. openScanner builds the activity and fires its
 * surface callbacks so scanning starts. show draws a real QR code into a grey frame and passes it
 * to CameraManager. The scanner finishes after a decode. A URL opens CommonWebViewActivity with
 * that URL, while any other text is only toasted.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylenex.Backend;
import com.sylenex.R;
import com.sylenex.sys.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Scanning a QR code: a URL opens in the web page, other text is shown. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Runs before each test, so every scanner built afterwards finds the beep's media info.
	 */
	@Before
	public void setUp() {
		// The scanner beeps on a find: the beep's media.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** The scanner as the square tab opens it, with its preview surface made. */
	private static CaptureActivity openScanner() {
		// Built from an explicit intent for the class, as the scanner takes no extras here.
		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
		SurfaceView preview = screen.findViewById(R.id.preview_view);
		// Robolectric's holder does not create a surface by itself, so each registered callback is
		// fired by hand, as a device would.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return screen;
	}

	/** Holds a QR code of text (UTF-8, as phones make them) in front of the camera. */
	private static void show(String text) throws Exception {
		// A 240 by 240 matrix; the UTF-8 hint keeps the Chinese text intact in
		// plainTextIsShownAndNothingOpens.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// One byte per pixel, row by row, like the luminance plane of a preview frame.
		byte[] frame = new byte[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// matrix.get takes column then row; dark modules become 0 and light ones 255.
				frame[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		CameraManager.setPreviewFrame(frame, 240, 240);
	}

	@Test
	public void aUrlCodeOpensTheWebPage() throws Exception {
		CaptureActivity screen = openScanner();
		show("http://w.lifeportal.example/coupon/1?from=qr");
		// The scanner finishes once it has handled a code, so isFinishing marks that decoding is
		// done.
		Backend.await(screen::isFinishing);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://w.lifeportal.example/coupon/1?from=qr", next.getStringExtra("webUrl"));
		// Building the web page checks that it loads exactly the scanned URL.
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
		assertEquals("http://w.lifeportal.example/coupon/1?from=qr",
				shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void plainTextIsShownAndNothingOpens() throws Exception {
		CaptureActivity screen = openScanner();
		show("同城生活 优惠码 8848");
		Backend.await(screen::isFinishing);
		assertEquals("同城生活 优惠码 8848", ShadowToast.getTextOfLatestToast());
		// Text that is not a URL is only toasted, so no activity is started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
