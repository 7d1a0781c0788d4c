/*
 * Checks that the app's resources and launcher agree under Robolectric. Each type and name pair
 * declared in public.xml must map through the generated R class to an id whose resource name
 * matches. The package's launch intent must also open MainActivity with its add button and note
 * grid visible.
 */
package com.example.rapidnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.example.rapidnote.activities.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourcesTest extends AppTest {

	@Test
	public void eachShippedResourceResolvesUnderItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\"")
				.matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8"));
		int count = 0;
		while (m.find()) {
			// Reads the static int from the nested R class for the matched type, such as
			// R$drawable for type drawable; a name missing from R throws, which fails the test.
			int id = Class.forName("com.example.rapidnote.R$" + m.group(1)).getField(m.group(2)).getInt(null);
			assertEquals("com.example.rapidnote:" + m.group(1) + "/" + m.group(2), res.getResourceName(id));
			count++;
		}
		// Guards against a pattern that silently matches nothing, so more than 100 declared
		// entries must have been checked.
		assertTrue(count > 100);
	}

	@Test
	public void launcherStartsTheNoteGrid() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.rapidnote");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity main = start(MainActivity.class, launch);
		assertTrue(main.findViewById(R.id.btn_add_note).isShown());
		assertTrue(main.findViewById(R.id.gridView).isShown());
	}
}
