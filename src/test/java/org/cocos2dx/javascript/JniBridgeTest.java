/*
 * Tests the JniBridge calls made from the game's scripts in Robolectric: device info, clipboard,
 * URLs, orientation, and the update download. Before each test a fresh AppActivity starts, along
 * with a local HTTP server that serves fixed bytes at /game.apk, answers 404 elsewhere and counts
 * successful downloads. Cocos2dxJavascriptJavaBridge.evalString logs each script under the tag
 * Cocos2dxJsb, so scripts() reads back what the bridge sent to the game. Background results are
 * awaited by idling the main looper and polling in 10 ms steps, at most 500 times.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JniBridgeTest {
    /**
     * These are the bytes served as the package. assertInstallerOpened compares the saved file
     * with them byte for byte.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 42};
    private AppActivity activity;
    private HttpServer server;
    /**
     * An atomic counter is used because the server handler runs on HttpServer threads while the
     * test thread reads the count.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
            if (found) {
                downloads.incrementAndGet();
            }
            // A length of -1 tells HttpServer that the 404 response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            exchange.getResponseBody().write(found ? APK : new byte[0]);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private List<String> scripts() {
        return ShadowLog.getLogsForTag("Cocos2dxJsb").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * This waits about five seconds at most. Each pass idles the main looper so runOnUiThread
     * tasks run before the check.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    private void assertInstallerOpened() throws Exception {
        Intent installer = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The intent's file Uri gives the saved path, and the file's contents must equal the
        // served bytes.
        assertArrayEquals(APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void phoneInfoDescribesTheDevice() throws Exception {
        // A known ANDROID_ID is set so the reported value can be compared with it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = new JSONObject(JniBridge.PhoneInfo());
        assertEquals(Build.BRAND, info.getString("mtyb"));
        assertEquals(Build.MODEL, info.getString("mtype"));
        assertEquals(Build.VERSION.RELEASE, info.getString("Version"));
        assertEquals("android", info.getString("Platform"));
        assertEquals("a1b2c3", info.getString("AndroidID"));
        // Only the prefix of imei is fixed, so only that is checked.
        assertTrue(info.getString("imei").startsWith("AndroidQ_"));
    }

    @Test
    public void copyPutsTextOnClipboardAndToastsTheEvent() {
        JniBridge.Copy("invite-code", "Copied!");
        // Idling first lets any clipboard or toast work posted to the UI thread finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("invite-code", AppActivity.myClipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlViewsTheAddress() {
        JniBridge.OpenUrl("https://example.org/news");
        // There is no idle here, so OpenUrl is expected to start the activity synchronously.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/news"), intent.getData());
    }

    @Test
    public void changeOrientationTakesOnlyZeroOrOne() {
        JniBridge.ChangeOrientationH(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // 2 is neither 0 nor 1, so the landscape setting from the previous call must remain.
        JniBridge.ChangeOrientationH(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        JniBridge.ChangeOrientationH(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void updateGameWithPermissionDownloadsAndOpensInstaller() throws Exception {
        // The permission is granted beforehand, so no request is expected before the download.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JniBridge.updateGame(url("/game.apk"), "1", "updating");
        assertInstallerOpened();
    }

    @Test
    public void updateGameAsksPermissionAndWaitsForTheAnswer() throws Exception {
        JniBridge.updateGame(url("/game.apk"), "1", "updating");
        shadowOf(activity).getNextStartedActivity(); // the permission request
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 101 is the request code expected to be used, and the same code is passed back in the
        // answers below.
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A denial comes first and must not trigger a download. Only the grant after it does, and
        // the download count of 1 confirms the file was fetched once.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstallerOpened();
        assertEquals(1, downloads.get());
    }

    @Test
    public void updateGameFailureOpensNoInstaller() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JniBridge.updateGame(url("/missing.apk"), "1", "updating");
        // The failure is reported from the download thread, so this polls until a script appears
        // in the log.
        for (int i = 0; i < 500 && scripts().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The trace carries the server's 404 status from the download error.
        assertTrue(scripts().get(0).contains("404"));
        // Idling lets any posted installer start run, so its absence is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addTestJsbAndTraceReachTheScripts() {
        assertEquals(5, JniBridge.Add(2, 3));
        JniBridge.TestJsb();
        JniBridge.trace("say \"hi\" \\ bye\n");
        // Add(2, 3) must give 5. TestJsb calls CallJSTest with no argument. In the traced text,
        // the quotes, backslash and newline must be escaped so the script holds a valid string
        // literal.
        assertEquals(List.of("window.JSBridge.CallJSTest()", "window.JSBridge.CallJSTest(\"say \\\"hi\\\" \\\\ bye\\n\")"), scripts());
    }
}
