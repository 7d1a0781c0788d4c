/*
 * Exercises the note grid and editor as a user would: adding, editing and deleting notes,
 * attaching camera photos, recordings and drawings, and playing clips. Notes are written straight
 * to disk with saveNote and checked by reading index.json back. Helpers start screens, send
 * touches and advance the paused main looper one second at a time, which the recorder's and
 * player's tick handlers need. Saves, loads and deletions run on their own threads, so disk
 * results are awaited with waitFor rather than read at once.
 */
package com.example.rapidnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.rapidnote.activities.BrushActivity;
import com.example.rapidnote.activities.EditNoteActivity;
import com.example.rapidnote.activities.MainActivity;
import com.example.rapidnote.activities.RecorderActivity;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.common.GridViewItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Writing, editing and deleting notes, started the way a user starts them. */
public class NoteEditTest extends AppTest {

	/**
	 * A null intent lets Robolectric build MainActivity's default launch intent.
	 */
	static MainActivity main() {
		return start(MainActivity.class, null);
	}

	/** "+" on the grid, then the editor it asked for. */
	static EditNoteActivity newNote() throws Exception {
		MainActivity main = main();
		// The add button requests the editor through startActivity; next then starts that
		// requested activity with its intent.
		main.findViewById(R.id.btn_add_note).performClick();
		return next(main);
	}

	static EditNoteActivity open(String dir) {
		// A saved note is opened by starting the editor directly with the note's folder in the
		// path extra.
		return start(EditNoteActivity.class,
				new Intent().setClassName("com.example.rapidnote", EditNoteActivity.class.getName())
						.putExtra("path", dir));
	}

	static LinearLayout body(Activity edit) {
		return edit.findViewById(R.id.llyt_show_body);
	}

	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch because obtained events come from a shared pool.
		e.recycle();
	}

	/** Lets the main looper's clock run on one second at a time, as the handlers' ticks need. */
	static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			// One idleFor of n seconds would jump the clock first, so a handler that reposts
			// itself a second after each run would tick only once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Waits until dir/index.json is written whole, then parses it. */
	static JSONObject json(String dir) throws Exception {
		File f = new File(dir, "index.json");
		// The file is reread until it parses as complete JSON, since a save thread may leave it
		// half-written when first read.
		waitFor(() -> {
			try {
				new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	static String audioFile(String path, int durationMs) throws Exception {
		// Three bytes make the file exist; ShadowMediaPlayer then reports the given duration for
		// that path without decoding anything.
		Files.write(new File(path).toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return path;
	}

	/**
	 * The device's media store, only its scan: for an app aimed below Android 11 the framework
	 * has a camera's file:// output scanned before the camera starts (Robolectric has no media
	 * store). It answers with the file's own Uri, which the camera then writes.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The scan call gets the file's path as arg and answers with that file's own file Uri
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider ready; the other operations answer with null or
			// zero.
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void launchShowsSavedNotesTitlesAndFirstTexts() throws Exception {
		// In Alpha the timestamp item comes before the texts, so the first text shown on the grid
		// must skip it.
		saveNote("2026-01-01_10_00_02", "Alpha", "timeStamp", "2026-01-01 10:00:02",
				"eText", "first a", "eText", "second a");
		saveNote("2026-01-02_11_30_45", "Beta", "eText", "first b");
		GridView grid = main().findViewById(R.id.gridView);
		Map<String, String> shown = new HashMap<>();
		Set<Integer> colours = new HashSet<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			GridViewItem item = (GridViewItem) grid.getChildAt(i);
			shown.put(item.mTitle.getText().toString(), item.mText.getText().toString());
			// Each cell's colour is read from its GradientDrawable; the two create times end in 2
			// and 5, so two colours must appear.
			colours.add(((GradientDrawable) item.getBackground()).getColor().getDefaultColor());
		}
		assertEquals(Map.of("Alpha", "first a", "Beta", "first b"), shown);
		assertEquals("each note keeps the colour of its time's last digit", 2, colours.size());
	}

	@Test
	public void aPictureThatCannotBeDecodedIsLeftOutOfTheThumbnailAndTheRenderedNote() throws Exception {
		String dir = Constant.ROOT_PATH + "/2026-01-01_10_00_00";
		new File(dir).mkdirs();
		byte[] jpeg = Files.readAllBytes(new File(image(dir + "/whole.jpg", 60, 40, Color.RED)).toPath());
		// Only the first 20 bytes of a real JPEG are written: the file starts validly but cannot
		// be decoded.
		Files.write(new File(dir, "1.jpg").toPath(), Arrays.copyOf(jpeg, 20));
		saveNote("2026-01-01_10_00_00", "Torn", "picture", dir + "/1.jpg");
		// Background work runs at once, so that a load or render that throws fails the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = main();
		GridView grid = main.findViewById(R.id.gridView);
		GridViewItem item = (GridViewItem) grid.getChildAt(0);
		assertEquals("Torn", item.mTitle.getText().toString());
		// The cell gets no thumbnail, and opening the note must still finish rendering, which
		// shows as note.jpg appearing in the folder.
		assertNull(item.mImageView.getBackground());

		grid.performItemClick(item, 0, 0);
		next(main);
		assertTrue(new File(dir, "note.jpg").exists());
	}

	@Test
	public void gridKeepsPlainFilesInTheRootAndDropsFoldersWithoutIndex() throws Exception {
		saveNote("2026-01-01_10_00_02", "Alpha", "eText", "a");
		// A plain file in the root, such as the update file, must stay, while a folder without
		// index.json is removed when the grid loads.
		new File(Constant.NEW_VERSION_FILE).createNewFile();
		new File(Constant.ROOT_PATH, "unsaved").mkdirs();
		GridView grid = main().findViewById(R.id.gridView);

		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(new File(Constant.NEW_VERSION_FILE).exists());
		assertFalse(new File(Constant.ROOT_PATH, "unsaved").exists());
	}

	@Test
	public void newNoteIsSavedWithTitleTextAndTimeStamp() throws Exception {
		EditNoteActivity edit = newNote();
		((EditText) edit.findViewById(R.id.edtv_title)).setText("Shopping");
		((EditText) body(edit).getChildAt(0)).setText("milk");
		// The body starts with one empty text field, and the timestamp button adds a time item
		// after it, matching the saved list order.
		edit.findViewById(R.id.btn_timestamp).performClick();
		edit.findViewById(R.id.btn_confirm).performClick();
		// Confirm finishes at once; the note's folder is named after its create time, which
		// index.json repeats.
		assertTrue(edit.isFinishing());

		File[] notes = new File(Constant.ROOT_PATH).listFiles();
		assertEquals(1, notes.length);
		JSONObject note = json(notes[0].getPath());
		assertEquals("Shopping", note.getString("title"));
		assertEquals(notes[0].getName(), note.getString("createTime"));
		JSONArray list = note.getJSONArray("list");
		assertEquals(2, list.length());
		assertEquals("eText", list.getJSONObject(0).getString("type"));
		assertEquals("milk", list.getJSONObject(0).getString("value"));
		assertEquals("timeStamp", list.getJSONObject(1).getString("type"));
		assertTrue(list.getJSONObject(1).getString("value")
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void emptyNoteIsDroppedWithToast() throws Exception {
		EditNoteActivity edit = newNote();
		edit.findViewById(R.id.btn_confirm).performClick();
		assertEquals(edit.getString(R.string.note_empty), ShadowToast.getTextOfLatestToast());
		// The root must end with no entries; waiting covers removal that happens off the main
		// thread.
		waitFor(() -> new File(Constant.ROOT_PATH).list().length == 0);
	}

	@Test
	public void cameraPhotoIsAddedToTheBody() throws Exception {
		EditNoteActivity edit = newNote();
		edit.findViewById(R.id.btn_camera).performClick();
		// With no camera feature reported, the button only toasts and starts nothing.
		assertEquals("未检测到相机设备", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());

		// Turning the camera feature on and registering the scan provider lets the editor build
		// the capture intent with a file output Uri.
		shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		edit.findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The test plays the camera: it writes a real image at the requested output path and
		// returns RESULT_OK with no data, so the editor must read the file it chose.
		image(path, 120, 90, Color.RED);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

		// Body views carry a tag of type, colon and value, by which the new picture is found; its
		// bitmap loads later.
		ImageView picture = body(edit).findViewWithTag("picture:" + path);
		assertNotNull(picture);
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void shortRecordingIsDiscardedAndLongerOneIsAttached() throws Exception {
		EditNoteActivity edit = newNote();
		edit.findViewById(R.id.btn_audio).performClick();
		RecorderActivity rec = next(edit);
		View button = rec.findViewById(R.id.btn_recorder_click);
		TextView time = rec.findViewById(R.id.tv_recorder_time);

		// Holding two seconds shows 00:02; releasing then toasts too-short, resets the time and
		// keeps the recorder open.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		seconds(2);
		assertEquals("00:02", time.getText().toString());
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(rec.getString(R.string.audio_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals("00:00", time.getText().toString());
		assertFalse(rec.isFinishing());

		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		seconds(3);
		// The recorder's output path comes from its intent; audioFile creates that file and gives
		// it 3500 ms of duration before the release.
		String path = rec.getIntent().getStringExtra("path");
		audioFile(path, 3500);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		seconds(1);
		assertTrue(rec.isFinishing());
		// Result code 3 marks audio; handing it back to the editor adds a row whose end time shows
		// 3500 ms as 00:04.
		assertEquals(3, shadowOf(rec).getResultCode());
		shadowOf(edit).receiveResult(rec.getIntent(), 3, shadowOf(rec).getResultIntent());

		View row = body(edit).findViewWithTag("audio:" + path);
		assertEquals("00:04", ((TextView) row.findViewById(R.id.tv_time_end)).getText().toString());
	}

	@Test
	public void drawingIsSavedAsPngAndTappingItRedrawsIt() throws Exception {
		EditNoteActivity edit = newNote();
		edit.findViewById(R.id.btn_brush).performClick();
		BrushActivity brush = next(edit);
		View canvas = brush.findViewById(R.id.brush_view);
		// A stroke from (100,100) to (300,300) leaves (50,50) white and marks (150,150), which
		// lies on the line.
		touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
		touch(canvas, MotionEvent.ACTION_MOVE, 300, 300);
		touch(canvas, MotionEvent.ACTION_UP, 300, 300);
		brush.findViewById(R.id.ibtn_brush_confirm).performClick();

		// Result code 4 marks a drawing, and a first save carries no update extra.
		assertEquals(4, shadowOf(brush).getResultCode());
		Intent result = shadowOf(brush).getResultIntent();
		String path = result.getStringExtra("path");
		assertFalse(result.hasExtra("update"));
		Bitmap png = BitmapFactory.decodeFile(path);
		assertEquals(Color.WHITE, png.getPixel(50, 50));
		assertNotEquals(Color.WHITE, png.getPixel(150, 150));

		shadowOf(edit).receiveResult(brush.getIntent(), 4, result);
		ImageView drawing = body(edit).findViewWithTag("brush:" + path);
		int children = body(edit).getChildCount();
		// Tapping the drawing reopens the brush on the same file; confirming returns the update
		// extra, and the editor must replace the view rather than add one, so the child count
		// stays the same.
		drawing.performClick();
		BrushActivity redraw = next(edit);
		assertEquals(path, redraw.getIntent().getStringExtra("path"));
		redraw.findViewById(R.id.ibtn_brush_confirm).performClick();
		Intent again = shadowOf(redraw).getResultIntent();
		assertTrue(again.hasExtra("update"));
		shadowOf(edit).receiveResult(redraw.getIntent(), 4, again);
		assertEquals(children, body(edit).getChildCount());
	}

	@Test
	public void playingClipTicksTimeAndProgressThenStops() throws Exception {
		String dir = Constant.ROOT_PATH + "/2026-01-01_10_00_00";
		new File(dir).mkdirs();
		String clip = audioFile(dir + "/1.aac", 5000);
		saveNote("2026-01-01_10_00_00", "Clip", "audio", clip);
		EditNoteActivity edit = open(dir);
		View row = body(edit).findViewWithTag("audio:" + clip);
		TextView now = row.findViewById(R.id.tv_time_now);
		ProgressBar progress = row.findViewById(R.id.pbar_audio);

		// The row ticks once a second, so after two seconds time and progress both read 2; a
		// second tap stops playback and resets both to zero.
		row.findViewById(R.id.ibtn_audio_play).performClick();
		seconds(2);
		assertEquals("00:02", now.getText().toString());
		assertEquals(2, progress.getProgress());
		row.findViewById(R.id.ibtn_audio_play).performClick();
		idle();
		assertEquals("00:00", now.getText().toString());
		assertEquals(0, progress.getProgress());

		// Leaving while a clip plays ends its ticking.
		row.findViewById(R.id.ibtn_audio_play).performClick();
		seconds(1);
		// Confirming while the clip plays must end its ticks, so two more seconds leave progress
		// at 1.
		edit.findViewById(R.id.btn_confirm).performClick();
		seconds(2);
		assertEquals(1, progress.getProgress());
	}

	@Test
	public void editingSavedNoteLoadsItemsDeletesOneAndCancelKeepsIt() throws Exception {
		String dir = Constant.ROOT_PATH + "/2026-01-01_10_00_00";
		new File(dir).mkdirs();
		String pic = image(dir + "/1.jpg", 60, 40, Color.BLUE);
		String drawing = image(dir + "/2.png", 60, 40, Color.BLACK);
		String clip = audioFile(dir + "/3.aac", 2000);
		saveNote("2026-01-01_10_00_00", "Old", "eText", "one", "timeStamp", "2026-01-01 10:00:00",
				"picture", pic, "audio", clip, "brush", drawing);
		// The file's exact text is kept to show that cancelling writes nothing.
		String saved = new String(Files.readAllBytes(new File(dir, "index.json").toPath()), "UTF-8");

		EditNoteActivity edit = open(dir);
		assertEquals("Old", ((EditText) edit.findViewById(R.id.edtv_title)).getText().toString());
		LinearLayout body = body(edit);
		// Items load in stored order, each tagged type:value; the text view's tag has an empty
		// value while its text holds "one".
		String[] tags = { "eText:", "timeStamp:2026-01-01 10:00:00", "picture:" + pic, "audio:" + clip,
				"brush:" + drawing };
		assertEquals(tags.length, body.getChildCount());
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], body.getChildAt(i).getTag());
		}
		assertEquals("one", ((EditText) body.getChildAt(0)).getText().toString());

		// A long click opens a menu whose first item removes that view from the body.
		body.findViewWithTag("picture:" + pic).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		assertEquals(4, body.getChildCount());
		assertNull(body.findViewWithTag("picture:" + pic));

		edit.findViewById(R.id.btn_back).performClick();
		assertTrue(edit.isFinishing());
		// Back discards the edit; the short sleep gives any save thread time to write before the
		// file is compared.
		Thread.sleep(200); // a save would run on its own thread
		assertEquals(saved, new String(Files.readAllBytes(new File(dir, "index.json").toPath()), "UTF-8"));
	}

	@Test
	public void multiSelectDeleteRemovesExactlyThePickedNotes() throws Exception {
		saveNote("2026-01-01_10_00_01", "A", "eText", "a");
		saveNote("2026-01-01_10_00_02", "B", "eText", "b");
		saveNote("2026-01-01_10_00_03", "C", "eText", "c");
		MainActivity main = main();
		GridView grid = main.findViewById(R.id.gridView);
		String first = main.mGridAdapter.getItem(0), kept = main.mGridAdapter.getItem(1),
				last = main.mGridAdapter.getItem(2);
		// Long-clicking cells 0 and 2 selects them; in this mode the add button asks to delete the
		// selection instead.
		grid.getChildAt(0).performLongClick();
		grid.getChildAt(2).performLongClick();
		main.findViewById(R.id.btn_add_note).performClick();
		View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive);
		// The deletions run on their own threads. Hold the loop at position 1 until the first
		// one has landed, as a busy main thread may: the listing must not be re-read after it.
		main.mHashMapMultiChoice = new HashMap<Integer, Boolean>(main.mHashMapMultiChoice) {
			@Override
			public boolean containsKey(Object position) {
				try {
					for (int i = 0; position.equals(1) && new File(first, "index.json").exists() && i < 500; i++) {
						Thread.sleep(10);
					}
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return super.containsKey(position);
			}
		};
		confirm.performClick();

		// Only the middle note's folder may remain, index intact, showing positions still map to
		// the notes picked before deletion began.
		waitFor(() -> !new File(first).exists() && !new File(last).exists());
		assertEquals(Arrays.asList(new File(kept).getName()),
				Arrays.asList(new File(Constant.ROOT_PATH).list()));
		assertTrue(new File(kept, "index.json").exists());
	}

	@Test
	public void noteWithMissingPictureStillLoadsLaterText() throws Exception {
		// A picture item whose file does not exist must not stop later items, so only the text
		// loads.
		String dir = saveNote("2026-01-01_10_00_00", "Gap", "picture",
				Constant.ROOT_PATH + "/2026-01-01_10_00_00/gone.jpg", "eText", "after");
		LinearLayout body = body(open(dir));
		assertEquals(1, body.getChildCount());
		assertEquals("after", ((EditText) body.getChildAt(0)).getText().toString());
	}
}
