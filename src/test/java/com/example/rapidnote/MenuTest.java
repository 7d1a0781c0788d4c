/*
 * Drives the main screen's sliding menu under Robolectric: opening it, checking for a new version,
 * sending feedback and opening the help and about pages. Update checks hit a real local server,
 * started per test and reached through the JVM's HTTP proxy properties, so the app's fixed server
 * URLs stay unchanged. Started services do not run by themselves, so each test pulls the next
 * started-service intent and builds that service by hand. The tests then poll the main looper
 * until a dialog, toast or notification appears.
 */
package com.example.rapidnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.rapidnote.activities.MainActivity;
import com.example.rapidnote.activities.WebShowActivity;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.service.NewVersionServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/** The sliding menu: open it, check for a new version, feedback, help and about. */
public class MenuTest extends AppTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every server a test starts is kept here so stopServers can stop all of them, even after a
	 * failure.
	 */
	private final List<UpdateServer> servers = new ArrayList<>();

	@After
	public void stopServers() throws Exception {
		for (UpdateServer server : servers) {
			server.stop();
		}
		// Clearing the proxy keeps later tests from routing HTTP to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Serves folder on 127.0.0.1 and sends the app's HTTP requests there through the proxy setting. */
	private void serve(String folder) throws Exception {
		// Port 0 lets the system pick a free port, read back with getPort for the proxy setting.
		UpdateServer server = new UpdateServer(0, folder).start();
		servers.add(server);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Starts the main screen and takes the start's own update check off the started services. */
	private MainActivity main() {
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		// Starting the main screen can itself start an update-check service; taking that intent
		// off the queue leaves later getNextStartedService calls seeing only what a menu tap
		// started.
		shadowOf(app).getNextStartedService();
		return main;
	}

	/** Opens the menu with btn_slide_menu and taps the item. */
	private static void tap(MainActivity main, int item) {
		main.findViewById(R.id.btn_slide_menu).performClick();
		// The items live in mMenuView, not the activity content, so they are looked up there; idle
		// then runs the work the click posted.
		main.mMenuView.findViewById(item).performClick();
		idle();
	}

	/** Runs the service the menu asked for, as the system would. */
	private NewVersionServer runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(NewVersionServer.class.getName(), intent.getComponent().getClassName());
		// Building, creating and sending a start command replays the system's lifecycle for a
		// started service; the returned instance lets a test inspect it afterwards.
		return Robolectric.buildService(NewVersionServer.class, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Gives the latest dialog's message only while it shows, so a dismissed dialog reads as null
	 * and polling can wait for the next one.
	 */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void slideButtonOpensTheMenuWithItsItemsOnScreen() {
		MainActivity main = main();
		View grid = main.findViewById(R.id.gridView);
		int[] before = new int[2];
		grid.getLocationInWindow(before);
		// The menu starts hidden; the grid's x position before and after the click shows whether
		// the content moved aside.
		assertFalse(main.mMenuView.isShown());

		main.findViewById(R.id.btn_slide_menu).performClick();
		idle();

		assertTrue(main.mMenuView.isShown());
		int[] after = new int[2];
		grid.getLocationInWindow(after);
		assertTrue("the content slides aside", after[0] > before[0]);
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		for (int id : new int[] { R.id.tv_check_update, R.id.tv_feedback, R.id.tv_help_info, R.id.tv_about_us }) {
			TextView item = main.mMenuView.findViewById(id);
			int[] at = new int[2];
			item.getLocationOnScreen(at);
			// Each item must fit one line and lie wholly within the screen's pixel bounds, which
			// catches labels that wrap or run off a small display.
			assertEquals(item.getText() + " on one line", 1, item.getLineCount());
			assertTrue(item.getText() + " inside the screen", at[0] >= 0 && at[1] >= 0
					&& at[0] + item.getWidth() <= screen.widthPixels
					&& at[1] + item.getHeight() <= screen.heightPixels);
		}
	}

	@Test
	public void newerVersionDownloadsTheApkWithProgressNotification() throws Exception {
		// The served folder must offer a newer version and its APK, since the test expects the
		// upgrade dialog and compares the downloaded bytes with the APK there.
		serve("stubs/update-server");
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		MainActivity main = main();
		tap(main, R.id.tv_check_update);
		runStartedService();

		waitFor(() -> dialogMessage() != null);
		assertTrue(dialogMessage().startsWith("发现新版本"));
		Dialog found = ShadowDialog.getLatestDialog();
		TextView upgrade = found.findViewById(R.id.btn_dialog_positive);
		assertEquals("立即升级", upgrade.getText().toString());
		upgrade.performClick();

		assertFalse(found.isShowing());
		List<Notification> shown = notifications.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(R.layout.layout_down_progress, shown.get(0).contentView.getLayoutId());
		waitFor(() -> {
			// Each poll advances the paused main looper by 490 ms so main-thread progress updates
			// keep running while the download proceeds on its own thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(490));
			return "下载完成，点击安装".equals(dialogMessage());
		});
		// Byte-for-byte equality with the served APK catches a truncated or altered download.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/update-server/app/简记事.apk")),
				Files.readAllBytes(Paths.get(Constant.NEW_VERSION_FILE)));
		assertEquals("下载完成", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void failedDownloadNotifiesAndStopsPollingTheProgress() throws Exception {
		temp.newFolder("app");
		// A version code of 2 and a declared size are served with no APK beside them, so the check
		// offers an update but the download gets a non-200 answer.
		Files.write(Paths.get(temp.getRoot().getPath(), "app/version.json"),
				"{\"versionCode\":2,\"versionName\":\"1.1\",\"fileSize\":438}".getBytes(StandardCharsets.UTF_8));
		serve(temp.getRoot().getPath()); // no apk there
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MainActivity main = main();
		tap(main, R.id.tv_check_update);
		NewVersionServer service = runStartedService();
		waitFor(() -> dialogMessage() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();

		waitFor(() -> "下载失败".equals(shadowOf(shadowOf(notifications).getAllNotifications().get(0))
				.getContentTitle()));
		// Two more seconds of looper time would run any progress poll still queued; message 3 must
		// then be absent, and the service must have stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Field handler = NewVersionServer.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		assertFalse("progress polls", ((Handler) handler.get(service)).hasMessages(3));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void sameVersionToastsLatest() throws Exception {
		temp.newFolder("app");
		// A version code of 1 with no size is served; the app treats it as its own version, so
		// only a toast appears and no dialog.
		Files.write(Paths.get(temp.getRoot().getPath(), "app/version.json"),
				"{\"versionCode\":1,\"versionName\":\"1.0\"}".getBytes(StandardCharsets.UTF_8));
		serve(temp.getRoot().getPath());
		MainActivity main = main();
		tap(main, R.id.tv_check_update);
		runStartedService();

		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(dialogMessage());
	}

	@Test
	public void noNetworkToastsNotConnected() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isOpenNetwork false, so the tap only toasts and starts no
		// service.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = main();
		tap(main, R.id.tv_check_update);

		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startChecksForUpdatesOnceAWeek() {
		long before = System.currentTimeMillis();
		start(MainActivity.class, new Intent(app, MainActivity.class));
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(NewVersionServer.class.getName(), check.getComponent().getClassName());
		// The first start stores the next check time one week ahead; bounding it by the clock
		// before and after the start allows for time passing during the test, and a second start
		// within the week must start nothing.
		long next = app.getSharedPreferences(Constant.PREFERENCES, Context.MODE_PRIVATE)
				.getLong("nextVersionCheck", 0);
		long week = 7L * 24 * 60 * 60 * 1000;
		assertTrue(next >= before + week && next <= System.currentTimeMillis() + week);

		start(MainActivity.class, new Intent(app, MainActivity.class));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void feedbackSendThanks() {
		MainActivity main = main();
		tap(main, R.id.tv_feedback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The feedback dialog carries its own input view inside the shared dialog layout; its
		// positive button closes it and thanks the user by toast.
		assertTrue(dialog.findViewById(R.id.feedback_content).isShown());

		dialog.findViewById(R.id.btn_dialog_positive).performClick();

		assertFalse(dialog.isShowing());
		assertEquals("感谢您的反馈信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndAboutShowTheirPages() throws Exception {
		MainActivity main = main();
		tap(main, R.id.tv_help_info);
		// Each item starts a WebShowActivity whose WebView loads the matching constant URL.
		WebShowActivity help = next(main);
		assertEquals(Constant.URL_HELP_INFO,
				shadowOf((WebView) help.findViewById(R.id.webview_about_us)).getLastLoadedUrl());

		tap(main, R.id.tv_about_us);
		WebShowActivity about = next(main);
		assertEquals(Constant.URL_ABOUT_US,
				shadowOf((WebView) about.findViewById(R.id.webview_about_us)).getLastLoadedUrl());
	}
}
