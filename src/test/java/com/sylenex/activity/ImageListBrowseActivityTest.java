/*
 * Opens ImageListBrowseActivity with a list of image URLs, a starting position and isShowTitle. It
 * checks the page counter while paging, that saving writes a non-empty file named in the toast,
 * and that the back button finishes the screen.
 */
package com.sylenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sylenex.Backend;
import com.sylenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** A theme's pictures full screen, as the theme screens open them; paging and saving one. */
@RunWith(RobolectricTestRunner.class)
public class ImageListBrowseActivityTest {

	@Test
	public void showsThePictureTappedAndSavesTheOneShown() throws Exception {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://img.lifeportal.example/seed/v1.png",
				"http://img.lifeportal.example/seed/bg.png"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageListBrowseActivity.class)
				.putExtra("list", urls).putExtra("position", 1).putExtra("isShowTitle", true);
		final ImageListBrowseActivity screen = Robolectric.buildActivity(ImageListBrowseActivity.class, intent).setup().get();
		TextView page = (TextView) screen.findViewById(R.id.listBrowserPageTxt);
		assertEquals("2/2", page.getText().toString());
		assertEquals(1, screen.viewPager.getCurrentItem());

		screen.viewPager.setCurrentItem(0);
		// Moving the pager to item 0 updates the counter to "1/2", so the save below acts on the
		// first picture.
		assertEquals("1/2", page.getText().toString());
		screen.findViewById(R.id.listBrowserShareBtn).performClick();
		// Saving runs in the background; the toast appears only once the file is written.
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("图片已保存到"));
		// The toast text after its fixed prefix is the saved file's path, and that file must have
		// content.
		assertTrue(new File(saved.substring("图片已保存到".length())).length() > 0);

		screen.findViewById(R.id.listBrowserBackBtn).performClick();
		assertTrue(screen.isFinishing());
	}
}
