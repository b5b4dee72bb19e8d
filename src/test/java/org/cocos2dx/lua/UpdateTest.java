/*
 * Exercises the update flow against a local HTTP server. It covers version checks that notify Lua,
 * show a dialog or do nothing, full APK downloads through DownloadService, a missing file, and a
 * bsdiff patch rebuilt into the new APK. AsyncTasks queue on a paused executor and run only when
 * runInBackground drains it; the main looper is then idled so their results are delivered.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.foyogame.yhfz.R;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.apkVersion.DownLoadApkUtil;
import org.cocos2dx.lua.apkVersion.DownloadService;
import org.cocos2dx.lua.apkVersion.UpdateInfo;
import org.cocos2dx.lua.apkVersion.Version;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Holds every AsyncTask started after launch until runInBackground runs it.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Maps a request path to its response body; a path with no entry gets 404.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer server;
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the headers with no body, as the 404 needs.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// the launch's own update check stays queued where it is never run: these tests point Version at their server
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Swapped in after setup, so only the checks the tests start will run.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Replaces the addresses onCreate took from resources, so every request goes to this
		// server.
		Version.versionHead = "http://127.0.0.1:" + server.getAddress().getPort();
		Version.url = Version.versionHead + "/version.json";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serveVersion(int vcode, String force, String userUpdateType) {
		files.put("/version.json", ("{\"pkg\":\"com.foyogame.yhfz\",\"furl\":\"%s%s/yhfz_%s.apk\",\"murl\":\"\",\"vcode\":\""
				+ vcode + "\",\"vname\":\"2.0\",\"force\":\"" + force + "\",\"prompt\":\"New stages\",\"userUpdateType\":\""
				+ userUpdateType + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	private void runInBackground() {
		// Runs the queued background work; idling the main looper then delivers its results on the
		// UI thread.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void checkVersion() {
		new Version().checkVersion();
		runInBackground();
	}

	@Test
	public void optionalUpdateTellsLua() {
		// vcode 2 is above the installed code; with force 0, Lua is told and no dialog shows.
		serveVersion(2, "0", "1");
		checkVersion();
		assertTrue(Logs.of("LuaBridge").contains("java_setUpdate()"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdateShowsDialogWithPrompt() {
		// force 1 turns the same update into a dialog whose message is the must-update text, a
		// blank line and the prompt.
		serveVersion(2, "1", "1");
		checkVersion();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_version), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.must_update_version_content) + "\n\nNew stages",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void sameVersionShowsNothingAndEmptiesDownloadFolder() throws Exception {
		// Mounted storage lets DownLoadApkUtil write old.apk, so the test can see the check
		// emptying the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownLoadApkUtil.getOutputStream("old.apk", activity).close();
		// vcode 1 equals the installed code, so there is no Lua call and no dialog.
		serveVersion(1, "1", "1");
		checkVersion();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", Logs.of("LuaBridge"));
		assertFalse(DownLoadApkUtil.fileExists("old.apk", activity));
	}

	/** Runs the DownloadService that the update started, as Android would; gives the activity it then started. */
	private Intent runDownloadService() {
		// Robolectric only records the service start, so the test builds and starts the service
		// itself.
		Intent start = shadowOf(activity.getApplication()).getNextStartedService();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start)
				.create().startCommand(0, 1);
		runInBackground();
		service.destroy();
		// Null when no activity was started, as when the file is missing.
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	private Intent download(String fUrl) {
		UpdateInfo info = new UpdateInfo();
		info.fUrl = fUrl;
		DownLoadApkUtil.updateVersion(activity, info, "YHFZ", true);
		return runDownloadService();
	}

	@Test
	public void downloadedApkIsSavedAndInstalled() throws Exception {
		byte[] apk = "new apk".getBytes(StandardCharsets.UTF_8);
		files.put("/yhfz_2.apk", apk);
		Intent install = download(Version.versionHead + "/yhfz_2.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data URI points at the saved file, which must hold the served
		// bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void missingFileIsReported() {
		// The 404 leaves no install activity and posts a notification with the
		// Thread_updatasoft_warn2 text.
		assertNull(download(Version.versionHead + "/yhfz_3.apk"));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(activity.getString(R.string.Thread_updatasoft_warn2),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void downloadedPatchRebuildsTheNewApkAndInstallsIt() throws Exception {
		byte[] installed = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
		// newer is the installed APK shifted by 50 bytes, with 50 zero bytes before and 50 after,
		// e.g. 1000 installed bytes give 1100.
		byte[] newer = new byte[installed.length + 100];
		System.arraycopy(installed, 0, newer, 50, installed.length);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(installed, newer, patch);
		// Only the patch is served and the full APK at furl is not, so the install can only come
		// from the patch.
		files.put("/patch/yhfz_1.apk.patch", patch.toByteArray());
		// userUpdateType 2 with force 1 shows the dialog, and its positive button starts the
		// download.
		serveVersion(2, "1", "2");
		checkVersion();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idled so the work the click posted runs before the service start is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent install = runDownloadService();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The rebuilt APK must match newer byte for byte.
		assertArrayEquals(newer, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
