package com.example.rapidnote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.example.rapidnote.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared setup: an empty, mounted note root and small helpers to make notes and drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void clearRoot() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(Constant.ROOT_PATH));
		new File(Constant.ROOT_PATH).mkdirs();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	/** Writes ROOT_PATH/createTime/index.json; items are type, value pairs. Returns the folder. */
	static String saveNote(String createTime, String title, String... items) throws Exception {
		String dir = Constant.ROOT_PATH + "/" + createTime;
		new File(dir).mkdirs();
		JSONArray list = new JSONArray();
		for (int i = 0; i < items.length; i += 2) {
			list.put(new JSONObject().put("type", items[i]).put("value", items[i + 1]));
		}
		JSONObject root = new JSONObject().put("createTime", createTime).put("title", title)
				.put("list", list);
		try (FileWriter w = new FileWriter(dir + "/index.json")) {
			w.write(root.toString());
		}
		return dir;
	}

	/** Writes a real w x h image in one colour, JPEG or PNG by the path's ending. */
	static String image(String path, int w, int h, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					100, out);
		}
		return path;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background threads run for real). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return started(type, intent).get();
	}

	/** Starts the activity and hands back its controller, to close it as the system does. */
	static <T extends Activity> ActivityController<T> started(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Starts the activity that `from` asked for last, with its intent. */
	static <T extends Activity> T next(Activity from) throws Exception {
		return AppTest.<T>launched(from).get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launched(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return started((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}
}
