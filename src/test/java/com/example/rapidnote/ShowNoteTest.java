/*
 * Robolectric tests of a note opened from the main grid. Each test saves one note through the
 * inherited saveNote, taps the grid's first cell, and then inspects ShowNoteActivity. Private
 * fields of that activity are read by reflection, both to wait for its background render of
 * note.jpg and to reach its media player. The tests cover body views in item order, the details
 * dialog's times and size, browsing, two-step delete, picture zoom limits, drawing and audio rows,
 * and the share posts logged by the share stub.
 */
package com.example.rapidnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.rapidnote.activities.BrowseActivity;
import com.example.rapidnote.activities.BurshShowActivity;
import com.example.rapidnote.activities.EditNoteActivity;
import com.example.rapidnote.activities.ImageShowActivity;
import com.example.rapidnote.activities.MainActivity;
import com.example.rapidnote.activities.ShowNoteActivity;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.utils.FileUtils;
import com.example.rapidnote.utils.ScreenTransform;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 8-10, 12, 14-16: a note opened from the grid, its details, browse, delete, share. */
public class ShowNoteTest extends AppTest {

	/**
	 * Folder name of the note under ROOT_PATH; the details dialog's create time is expected to end
	 * with it, so it doubles as the creation stamp.
	 */
	static final String TIME = "2026-12-17_16_45_03";

	/** The note's folder, made ahead of saveNote so that its pictures can live in it. */
	static String noteDir() {
		String dir = Constant.ROOT_PATH + "/" + TIME;
		// mkdirs returns false for an existing folder, which is ignored, so calling this twice in
		// one test is harmless.
		new File(dir).mkdirs();
		return dir;
	}

	/** Starts the grid and taps its only note, as a user opens it. */
	static ShowNoteActivity open() throws Exception {
		return opened().get();
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive the lifecycle itself,
	 * as the audio test does with pause, stop and destroy.
	 */
	static ActivityController<ShowNoteActivity> opened() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		GridView grid = main.findViewById(R.id.gridView);
		// Position and id are both 0, so this always opens the first note the grid shows.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return launched(main);
	}

	/** Waits until the background render wrote note.jpg and read it back, and decodes it. */
	static Bitmap rendered(ShowNoteActivity show, String dir) throws Exception {
		// shareBitmap is private and is read by reflection. Once it is non-null, the file is
		// decoded afresh from disk, so the caller checks what was saved rather than the in-memory
		// copy.
		Field f = ShowNoteActivity.class.getDeclaredField("shareBitmap");
		f.setAccessible(true);
		waitFor(() -> f.get(show) != null);
		return BitmapFactory.decodeFile(dir + "/note.jpg");
	}

	static Bitmap loaded(ImageView v) throws Exception {
		// Polls until the view holds a BitmapDrawable, which the cast below relies on.
		waitFor(() -> v.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	static View body(Activity show, int i) {
		// Children follow saved item order; for example, a note saved as text, stamp, picture,
		// drawing and audio puts the audio row at index 4.
		return ((LinearLayout) show.findViewById(R.id.llyt_show_note)).getChildAt(i);
	}

	static TextView text(View root, int id) {
		return root.findViewById(id);
	}

	@Test
	public void openingANoteShowsItsItemsInOrder() throws Exception {
		String dir = noteDir();
		String audio = dir + "/a.aac";
		new File(audio).createNewFile();
		// Gives the empty file a 3000 ms duration so the shadow player can treat it as a playable
		// clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// After the folder name and title, arguments come in type and value pairs, one pair per
		// body item, in display order.
		saveNote(TIME, "Shopping", "eText", "Milk and bread", "timeStamp", "2026-12-17 16:45",
				"picture", image(dir + "/p.jpg", 300, 200, Color.RED),
				"brush", image(dir + "/b.png", 200, 100, Color.BLUE), "audio", audio);
		ShowNoteActivity show = open();

		assertEquals("Shopping", ((TextView) show.findViewById(R.id.tv_show_note_title)).getText().toString());
		// One child for each saved item: text, time stamp, picture, drawing and audio row.
		assertEquals(5, ((LinearLayout) show.findViewById(R.id.llyt_show_note)).getChildCount());
		assertEquals("Milk and bread", ((TextView) body(show, 0)).getText().toString());
		TextView stamp = (TextView) body(show, 1);
		assertEquals("2026-12-17 16:45", stamp.getText().toString());
		float density = show.getResources().getDisplayMetrics().density;
		// Text size is compared in pixels, so 14 is scaled by density; at density 2 the stamp must
		// measure 28 px.
		assertEquals(14 * density, stamp.getTextSize(), 0.01);
		// The loaded bitmaps keep their saved widths, 300 for the picture and 200 for the drawing,
		// so neither was downsampled.
		assertEquals(300, loaded((ImageView) body(show, 2)).getWidth());
		assertEquals(200, loaded((ImageView) body(show, 3)).getWidth());
		assertNotNull(body(show, 4).findViewById(R.id.ibtn_audio_play));
	}

	@Test
	public void detailsShowCreateTimeModifiedTimeAndSize() throws Exception {
		String dir = saveNote(TIME, "Plans", "eText", "Trip");
		ShowNoteActivity show = open();
		// Waits first so that note.jpg is already in the folder when its size is summed below.
		rendered(show, dir);
		long size = 0;
		// A flat listing is enough because the folder here holds only files, namely the index and
		// note.jpg.
		for (File f : new File(dir).listFiles()) {
			size += f.length();
		}
		show.findViewById(R.id.ibtn_shownote_detail).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout);

		assertTrue(text(dialog, R.id.tv_show_detail_create_time).getText().toString().endsWith(TIME));
		assertTrue(text(dialog, R.id.tv_show_detail_alter_time).getText().toString().endsWith(DateFormat
				.format("yyyy-MM-dd HH:mm:ss", new File(dir, Constant.INDEX_JSON).lastModified()).toString()));
		// Pins the size between 1 KB and 1 MB so the expected text can be written in KB; for
		// example, 5120 bytes must read as 5.00 KB.
		assertTrue(size > 1024 && size < 1048576);
		assertTrue(text(dialog, R.id.tv_show_detail_note_size).getText().toString().endsWith(
				String.format("%.2f KB", size / 1024.0)));
		// A missing file must count as 0 bytes rather than throw.
		assertEquals(0, FileUtils.getFileSize(new File(dir, "gone")));
	}

	/** Opens the note's details and returns the modified time they show. */
	static String modifiedTime(ShowNoteActivity show) {
		show.findViewById(R.id.ibtn_shownote_detail).performClick();
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout),
				R.id.tv_show_detail_alter_time).getText().toString();
	}

	@Test
	public void detailsAfterAnEditShowALaterModifiedTime() throws Exception {
		String dir = saveNote(TIME, "Plans", "eText", "Trip");
		File index = new File(dir, Constant.INDEX_JSON);
		long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
		// Backdates the index a day so the edit's save gives a clearly later time; otherwise both
		// could fall in the same second of the dialog's yyyy-MM-dd HH:mm:ss text.
		index.setLastModified(dayAgo);
		ShowNoteActivity show = open();
		rendered(show, dir);
		String before = modifiedTime(show);

		show.findViewById(R.id.ibtn_show_note_edit).performClick();
		EditNoteActivity edit = next(show);
		((EditText) NoteEditTest.body(edit).getChildAt(0)).setText("Trip to the sea");
		edit.findViewById(R.id.btn_confirm).performClick();
		// The save is polled, and the one-second margin excludes the backdated value itself.
		waitFor(() -> index.lastModified() > dayAgo + 1000);
		// Reopens from the grid so the dialog reads the saved file rather than the old activity's
		// state.
		show = open();
		rendered(show, dir);
		// Plain string comparison works because the fixed-width date text sorts in time order
		// behind an identical label.
		assertTrue(modifiedTime(show).compareTo(before) > 0);
	}

	@Test
	public void browseShowsTheRenderedNoteImage() throws Exception {
		String dir = noteDir();
		saveNote(TIME, "Plans", "eText", "Trip", "picture", image(dir + "/p.jpg", 300, 200, Color.GREEN));
		ShowNoteActivity show = open();
		Bitmap note = rendered(show, dir);
		// The render is 20 dp wider than the screen; for example, a 480 px screen at density 1.5
		// gives 480 + 30 = 510 px.
		int width = show.getResources().getDisplayMetrics().widthPixels + ScreenTransform.Dp2Px(20);

		assertNotNull(note);
		assertEquals(width, note.getWidth());
		show.findViewById(R.id.ibtn_shownote_browse).performClick();
		BrowseActivity browse = next(show);
		// Browse must show the rendered file at that same width.
		assertEquals(width, loaded(browse.findViewById(R.id.iv_browse_image)).getWidth());
	}

	@Test
	public void deleteRemovesTheNoteOnlyAfterConfirming() throws Exception {
		String dir = saveNote(TIME, "Old", "eText", "Gone soon");
		ShowNoteActivity show = open();
		rendered(show, dir);

		show.findViewById(R.id.ibtn_show_note_delete).performClick();
		// Cancelling must leave both the folder and the activity in place; idle runs any posted
		// work first, so a late delete would still show up.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		idle();
		assertTrue(new File(dir).exists());
		assertFalse(show.isFinishing());

		show.findViewById(R.id.ibtn_show_note_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		// Deletion is polled because it may finish off the main thread.
		waitFor(() -> !new File(dir).exists());
		assertTrue(show.isFinishing());
	}

	@Test
	public void pictureOpensFittedAndCentredAndZoomsBetweenFitScaleAndTenTimes() throws Exception {
		String dir = noteDir();
		saveNote(TIME, "Photo", "picture", image(dir + "/p.jpg", 2000, 1000, Color.RED));
		ShowNoteActivity show = open();
		body(show, 0).performClick();
		ImageShowActivity images = next(show);
		ImageView img = images.findViewById(R.id.img_show);
		loaded(img);
		DisplayMetrics screen = images.getResources().getDisplayMetrics();
		// Fitting shrinks the picture to the screen but never enlarges it; for example, a 480x800
		// screen gives min(1, 0.24, 0.8) = 0.24.
		float fit = Math.min(1f, Math.min(screen.widthPixels / 2000f, screen.heightPixels / 1000f));
		assertEquals(fit, scale(img), 0.001);
		float[] values = new float[9];
		img.getImageMatrix().getValues(values);
		// Centring on that 480x800 screen leaves (480 - 480) / 2 = 0 px across and (800 - 240) / 2
		// = 280 px down.
		assertEquals((screen.widthPixels - 2000 * fit) / 2, values[Matrix.MTRANS_X], 1);
		assertEquals((screen.heightPixels - 1000 * fit) / 2, values[Matrix.MTRANS_Y], 1);

		touch(img, MotionEvent.ACTION_DOWN, 300, 500);
		// The second finger's down event carries pointer index 1 in the action's pointer-index
		// bits.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500, 500, 500);
		// The spread grows from 200 px (300 to 500) to 400 px (200 to 600), which doubles the
		// scale.
		touch(img, MotionEvent.ACTION_MOVE, 200, 500, 600, 500);
		assertEquals(2 * fit, scale(img), 0.001);
		// A 20000 px spread is 50 times the previous 400 px, which would mean 100 times the fit
		// scale, so the cap of 10 must apply.
		touch(img, MotionEvent.ACTION_MOVE, 0, 500, 20000, 500);
		assertTrue("zoomed to " + scale(img), scale(img) <= 10);
		// A 20 px spread is one thousandth of the previous spread, which would fall far below fit,
		// so the lower bound must apply.
		touch(img, MotionEvent.ACTION_MOVE, 390, 500, 410, 500);
		assertTrue("zoomed to " + scale(img), scale(img) >= fit - 0.001);
	}

	static float scale(ImageView img) {
		float[] values = new float[9];
		img.getImageMatrix().getValues(values);
		// Index 0 is MSCALE_X, which equals the scale factor while the matrix has no rotation.
		return values[0];
	}

	/** Sends one touch event with a pointer at each (x, y) pair. */
	static void touch(View v, int action, float... xy) {
		// Coordinates come as x, y pairs, so n pointers take 2n values, and an odd trailing value
		// is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids equal indices, so pointer index 1 in an action means the second pair.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down and event times are 0; the rest set meta state, buttons, x and y precision of 1,
		// device, edge flags, source and flags.
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// Recycled straight after dispatch, so handlers must not keep the event.
		e.recycle();
	}

	@Test
	public void tappingADrawingShowsItAndATapClosesIt() throws Exception {
		String dir = noteDir();
		saveNote(TIME, "Sketch", "brush", image(dir + "/b.png", 200, 100, Color.BLUE),
				"brush", Constant.ROOT_PATH + "/gone/b.png");
		ShowNoteActivity show = open();
		body(show, 0).performClick();
		ActivityController<BurshShowActivity> brush = launched(show);
		ImageView img = brush.get().findViewById(R.id.img_brush);
		assertEquals(200, loaded(img).getWidth());
		img.performClick();
		// A tap on the drawing must finish the viewer.
		assertTrue(brush.get().isFinishing());
		brush.pause().stop().destroy();

		// A drawing whose file is gone never gets a picture, and closes all the same.
		body(show, 1).performClick();
		ActivityController<BurshShowActivity> gone = launched(show);
		gone.get().findViewById(R.id.img_brush).performClick();
		gone.pause().stop().destroy();
	}

	@Test
	public void aClipPlaysOnItsRowAnUnreadableOneDoesNotAndLeavingStopsPlayback() throws Exception {
		String dir = noteDir();
		String bad = dir + "/bad.aac", good = dir + "/good.aac";
		new File(good).createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The good clip has 5 s of media, while setting the bad one's source makes the shadow
		// throw this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
		saveNote(TIME, "Clips", "audio", good, "audio", bad);
		ActivityController<ShowNoteActivity> show = opened();
		View goodRow = body(show.get(), 0), badRow = body(show.get(), 1);

		badRow.findViewById(R.id.ibtn_audio_play).performClick();
		NoteEditTest.seconds(2);
		// Two seconds after tapping, the failed clip's bar must still read 0.
		assertEquals(0, ((ProgressBar) badRow.findViewById(R.id.pbar_audio)).getProgress());
		goodRow.findViewById(R.id.ibtn_audio_play).performClick();
		NoteEditTest.seconds(2);
		// The bar counts whole seconds, so two seconds of playback read as 2.
		assertEquals(2, ((ProgressBar) goodRow.findViewById(R.id.pbar_audio)).getProgress());
		// The private player is kept by reflection so its shadow state can still be checked after
		// the activity is destroyed.
		Field player = ShowNoteActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		MediaPlayer mediaPlayer = (MediaPlayer) player.get(show.get());
		assertTrue(mediaPlayer.isPlaying());

		// Leaving must stop progress updates: two more seconds leave the bar at 2, and the player
		// reaches END, the state that follows release.
		show.pause().stop().destroy();
		NoteEditTest.seconds(2);
		assertEquals(2, ((ProgressBar) goodRow.findViewById(R.id.pbar_audio)).getProgress());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
	}

	@Test
	public void textAfterAMissingPictureIsStillRendered() throws Exception {
		// In a gone folder: Robolectric's open() makes a missing file in an existing one.
		String dir = saveNote(TIME, "Lost", "picture", Constant.ROOT_PATH + "/gone/p.jpg",
				"eText", "Later text");
		Bitmap note = rendered(open(), dir);
		int dark = 0;
		// The scan starts 20 dp plus 60 px down, so near-top pixels are skipped; at density 1 it
		// begins at row 80.
		for (int y = ScreenTransform.Dp2Px(20) + 60; y < note.getHeight(); y++) {
			for (int x = 0; x < note.getWidth(); x++) {
				int c = note.getPixel(x, y);
				// A pixel counts as dark when all three channels are below 60 of 255.
				if (Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60) {
					dark++;
				}
			}
		}
		// More than 20 dark pixels is taken as drawn text, and the failure message reports the
		// count.
		assertTrue("dark pixels: " + dark, dark > 20);
	}

	/** Opens the share dialog once note.jpg is rendered, taps a platform, returns the log lines. */
	static List<ShadowLog.LogItem> share(ShowNoteActivity show, int platform) {
		// Clears the log first so that only this share's posts are returned.
		ShadowLog.clear();
		show.findViewById(R.id.ibtn_shownote_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout)
				.findViewById(platform).performClick();
		idle();
		// UMSocialService is the tag under which the share stub logs each post.
		return ShadowLog.getLogsForTag("UMSocialService");
	}

	@Test
	public void weChatGetsTheTitleAndTheRenderedImage() throws Exception {
		String dir = saveNote(TIME, "Recipe", "eText", "Flour, eggs");
		ShowNoteActivity show = open();
		Bitmap note = rendered(show, dir);
		List<ShadowLog.LogItem> posts = share(show, R.id.share_weixin);

		// Exactly one WEIXIN post is expected, carrying the title and the rendered image's size as
		// width x height.
		assertEquals(1, posts.size());
		String post = posts.get(0).msg;
		assertTrue(post, post.startsWith("post WEIXIN "));
		assertTrue(post, post.contains(" title=Recipe "));
		assertTrue(post, post.endsWith(" image=" + note.getWidth() + "x" + note.getHeight()));
		assertEquals("完成分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void momentsGetsExactlyOnePostWithItsContent() throws Exception {
		String dir = saveNote(TIME, "Recipe", "eText", "Flour, eggs");
		ShowNoteActivity show = open();
		rendered(show, dir);
		List<ShadowLog.LogItem> posts = share(show, R.id.share_weixin_circle);

		assertEquals(1, posts.size());
		// Moments posts carry the app's share_content string as their text, followed by the note
		// title.
		assertTrue(posts.get(0).msg, posts.get(0).msg.startsWith("post WEIXIN_CIRCLE text="
				+ show.getString(R.string.share_content) + " title=Recipe "));
	}
}
