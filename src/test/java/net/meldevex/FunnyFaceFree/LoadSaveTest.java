/*
 * Checks Load, Snapshot and Save in the editor. Load and Snapshot get their results through
 * receiveResult, as the picker or the camera app would deliver them. Save writes under
 * /sdcard/FunnyFace and reports through an alert, which alert() reads back as its title and
 * message joined by a space.
 */
package net.meldevex.FunnyFaceFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadSaveTest {

	static void write(Bitmap picture, Bitmap.CompressFormat format, File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Quality 90 matters only for JPEG. PNG is lossless, so the PNG tests compare pixels
		// exactly, while the JPEG ones check colour ranges.
		picture.compress(format, 90, out);
		out.close();
	}

	static String alert() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return alert.getTitle() + " " + alert.getMessage();
	}

	@Test
	public void loadShowsThePickedPicture() throws Exception {
		WarpFaceImageView editor = Editor.start(null);
		Editor.click(editor, R.id.cmd_load);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		File file = File.createTempFile("picked", ".png");
		Bitmap picture = Editor.picture();
		write(picture, Bitmap.CompressFormat.PNG, file);
		// The picked file comes back as the data Uri, as a picker returns it.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Bitmap shown = Editor.shown(editor);
		// (100, 100) lies in the black square and (300, 200) in the shading, so both regions must
		// come through unchanged.
		assertEquals(picture.getPixel(100, 100), shown.getPixel(100, 100));
		assertEquals(picture.getPixel(300, 200), shown.getPixel(300, 200));
		// An own picture may be uploaded: Upload asks before sharing it.
		Editor.click(editor, R.id.cmd_upload);
		assertTrue(alert().startsWith("Warning: By upload"));
	}

	@Test
	public void snapshotShowsThePhotoAtAQuarter() throws Exception {
		WarpFaceImageView editor = Editor.start(null);
		Editor.click(editor, R.id.cmd_snapshot);
		Intent snap = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, snap.getAction());

		// The camera app writes a 640x480 photo, red on the left and green on the right.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		for (int y = 0; y < 480; y++)
			for (int x = 320; x < 640; x++)
				photo.setPixel(x, y, Color.GREEN);
		// The editor chose where the photo goes; the test writes the photo at that path, then
		// reports success with no data.
		Uri output = snap.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(photo, Bitmap.CompressFormat.JPEG, new File(output.getPath()));
		shadowOf(editor).receiveResult(snap, Activity.RESULT_OK, null);

		// 640 / 4 = 160, so the photo is loaded at a quarter of its width.
		assertEquals(160, WarpFaceImageView.bm.getWidth());
		Bitmap shown = Editor.shown(editor);
		// On screen, x 40 falls in the red half and x 280 in the green half; the ranges allow for
		// JPEG loss.
		assertTrue(Color.red(shown.getPixel(40, 120)) > 200 && Color.green(shown.getPixel(40, 120)) < 60);
		assertTrue(Color.green(shown.getPixel(280, 120)) > 200 && Color.red(shown.getPixel(280, 120)) < 60);
		// Row 241 is transparent, so the 4:3 photo is drawn 240 high.
		assertEquals(0, Color.alpha(shown.getPixel(0, 241)));
	}

	@Test
	public void saveWritesThePictureShown() throws Exception {
		WarpFaceImageView editor = Editor.start(Editor.picture());
		Editor.click(editor, R.id.cmd_save);
		assertTrue(alert(), alert().startsWith("Save Success: /sdcard/FunnyFace/"));
		// The file name follows the message's line break and ends in "!".
		String name = alert().split("\n")[1].replace("!", "");
		File saved = new File("/sdcard/FunnyFace", name);
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(320, picture.getWidth());
		assertEquals(Editor.picture().getPixel(100, 100), picture.getPixel(100, 100));
		// The saved path is also the DATA of the first row inserted into the media store.
		assertEquals(saved.getPath(), shadowOf(editor.getContentResolver()).getInsertStatements()
				.get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
		saved.delete();
	}

	@Test
	public void saveRefusesWhenTheFolderIsAFile() throws Exception {
		// The existing folder is moved aside and a plain file takes its name; the finally block
		// puts both back.
		File folder = new File("/sdcard/FunnyFace"), kept = new File("/sdcard/FunnyFace.kept");
		folder.renameTo(kept);
		try {
			folder.createNewFile();
			Editor.click(Editor.start(Editor.picture()), R.id.cmd_save);
			assertEquals("Save Failure: /sdcard/FunnyFace exists but is not a directory", alert());
			// A length of 0 shows nothing was written into that file.
			assertEquals(0, folder.length());
		} finally {
			folder.delete();
			kept.renameTo(folder);
		}
	}
}
