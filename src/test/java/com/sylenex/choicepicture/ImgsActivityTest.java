/*
 * Fills the emulated media store with PNG copies of a test picture and opens the picker as the
 * publish screen does, with from set to 1. Picked paths land in the shared MyApplication.pictures
 * list when the confirm button is pressed, and the tests read that list back. Because that list
 * and ImageListDialog.msindex are static, both are reset before each test. The grid puts a camera
 * tile and a folder tile before the pictures, so picture n sits at adapter position n + 2.
 */
package com.sylenex.choicepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.sylenex.DetailActivityTest;
import com.sylenex.MyApplication;
import com.sylenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Picking pictures from the album: ImgsActivity as the publish screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ImgsActivityTest {

	@Before
	public void clear() {
		MyApplication.pictures.clear();
		com.sylenex.dialog.ImageListDialog.msindex = 0;
	}

	/** Saves a picture into the device's album, as a camera app does; answers its path. */
	static String album(String name) throws Exception {
		return album("Pictures/", name);
	}

	static String album(String folder, String name) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		// The relative path decides which folder the picture is filed under; the folder dialog
		// later lists it by that name.
		row.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			// The bytes are copied from the file DetailActivityTest.picture names, so each row
			// holds a real image.
			out.write(Files.readAllBytes(new File(DetailActivityTest.picture(name)).toPath()));
		}
		// Reads back the DATA column, the file path the store assigned, which is what the picker
		// reports as picked.
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	ImgsActivity open() {
		return Robolectric.buildActivity(ImgsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ImgsActivity.class).putExtra("from", 1)).setup().get();
	}

	@Test
	public void picksTwoPicturesForThePost() throws Exception {
		String a = album("a.png");
		String b = album("b.png");
		ImgsActivity screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// The camera and folder tiles come first.
		assertEquals(4, grid.getAdapter().getCount());
		// Positions 2 and 3 are the two pictures, as the 2/9 counter then shows.
		grid.getChildAt(2).performClick();
		grid.getChildAt(3).performClick();
		Button ok = (Button) screen.findViewById(R.id.num_button);
		assertEquals(" 确定(2/9) ", ok.getText().toString());
		ok.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(2, MyApplication.pictures.size());
		assertTrue(MyApplication.pictures.contains(a) && MyApplication.pictures.contains(b));
	}

	@Test
	public void aTenthPictureIsRefused() throws Exception {
		for (int i = 0; i < 10; i++) {
			album("p" + i + ".png");
		}
		ImgsActivity screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// Positions 2 to 11 are the ten pictures. Not all of them may be on screen at once, so
		// each is scrolled to and laid out again. Its child is then clicked at the position less
		// the first visible position.
		for (int i = 2; i < 12; i++) {
			grid.setSelection(i);
			grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(grid.getWidth(), android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(grid.getHeight(), android.view.View.MeasureSpec.EXACTLY));
			grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
			grid.getChildAt(i - grid.getFirstVisiblePosition()).performClick();
		}
		// The tenth click is refused with a toast, and the count stays at 9.
		assertEquals("最多选择9张照片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Button ok = (Button) screen.findViewById(R.id.num_button);
		assertEquals(" 确定(9/9) ", ok.getText().toString());
		ok.performClick();
		assertEquals(9, MyApplication.pictures.size());
	}

	@Test
	public void aFolderOfTheAlbumShowsOnlyItsPictures() throws Exception {
		album("Pictures/", "x.png");
		String camera = album("DCIM/", "y.png");
		ImgsActivity screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		assertEquals(4, grid.getAdapter().getCount());
		// Position 1 is the folder tile, which opens the folder dialog.
		grid.getChildAt(1).performClick();
		android.app.Dialog folders = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView rows = (android.widget.ListView) folders.findViewById(R.id.listView_imglist);
		// Finds the DCIM row by the filename key of its map item rather than assuming its
		// position; it stays -1 if no such row exists.
		int dcim = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if ("DCIM".equals(((java.util.Map<?, ?>) rows.getAdapter().getItem(i)).get("filename"))) {
				dcim = i;
			}
		}
		rows.performItemClick(null, dcim, dcim);
		// Runs the posted work, so the dialog closes and the grid reloads with the chosen folder.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!folders.isShowing());
		// The two fixed tiles plus the one DCIM picture.
		assertEquals(3, grid.getAdapter().getCount());
		// Lays the grid out again so its children match the new adapter before position 2 is
		// clicked.
		grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(grid.getWidth(), android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(grid.getHeight(), android.view.View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		grid.getChildAt(2).performClick();
		screen.findViewById(R.id.num_button).performClick();
		// Only the DCIM picture's path is picked, and it is the only entry.
		assertEquals(java.util.Arrays.asList(camera), MyApplication.pictures);
	}
}
