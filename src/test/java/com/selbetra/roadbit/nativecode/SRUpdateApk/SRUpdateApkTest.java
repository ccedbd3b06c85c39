/*
 * Drives SRUpdateApkModule's update flow under Robolectric against a local HTTP server. For every
 * path the server returns the path's own bytes and counts the request, with 404 for paths starting
 * with /missing. A test can then tell from the cached APK's contents which URL was fetched, and
 * from the counter how many downloads ran. Most tests call module.showUpdate, take the
 * VersionDialogActivity it started, press a dialog button and wait for that activity to finish.
 * They then check the APK file, the module's SharedPreferences and whether NativeCodeApp.context
 * is finishing. The custom-dialog tests build SRUpdateApkCustomVersionDialogActivity directly
 * after setting its static isForceUpdate.
 */
package com.selbetra.roadbit.nativecode.SRUpdateApk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.allenliu.versionchecklib.core.VersionParams;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.soloader.SoLoader;
import com.selbetra.roadbit.MainActivity;
import com.selbetra.roadbit.R;
import com.selbetra.roadbit.ReactTestBase;
import com.selbetra.roadbit.nativecode.NativeCodeApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class SRUpdateApkTest extends ReactTestBase {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private SRUpdateApkModule module;
    private SharedPreferences remembered;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back, so parallel runs never
        // fight over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            // The length passed here fixes Content-Length to the body size, for example 8 bytes
            // for "/app.apk"; a /missing path still sends its body but with status 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SoLoader.setInTestMode();
        // The forced-update tests later check whether this activity is finishing, so it must be a
        // started activity and not a bare context.
        NativeCodeApp.context = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = module(SRUpdateApkModule.class);
        // The preference file name here, and the keys read in the tests, must match what the
        // module writes; if they drift, the asserts read the "" defaults and fail.
        remembered = reactContext.getSharedPreferences("SRUPDATEAPKMODULESPNAME", Context.MODE_PRIVATE);
        // Downloads land in the library's cache directory under this name, and the module's
        // behaviour is checked through this one file.
        apk = new File(com.allenliu.versionchecklib.utils.FileHelper.getDownloadApkCachePath(), "com.selbetra.roadbit.apk");
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for exchanges still open.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The activity the last start asked for, created. */
    private <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // if nothing was started it gives null, and getComponent() then throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private VersionDialogActivity showUpdate(String path, String forced) {
        // Granting storage permission first makes showUpdate open the dialog at once;
        // withoutPermissionTheAnswerContinues covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // forcedUpdate is passed as a string: the tests use "1" for a forced update and "0"
        // otherwise.
        module.showUpdate(JavaOnlyMap.of("downloadAddress", url(path), "versionDetail", "fixes", "forcedUpdate", forced));
        return started(VersionDialogActivity.class);
    }

    private void answer(VersionDialogActivity dialogActivity, int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the click's posted work, but the download finishes on another thread and
        // posts back later, so await polls until the dialog activity closes.
        shadowOf(Looper.getMainLooper()).idle();
        await(dialogActivity::isFinishing);
    }

    @Test
    public void confirmedUpdateDownloadsAndIsRemembered() throws Exception {
        VersionDialogActivity dialogActivity = showUpdate("/app.apk", "0");
        assertEquals("检测到新版本", dialogActivity.getVersionParams().getTitle());
        assertEquals("fixes", dialogActivity.getVersionParams().getUpdateMsg());
        answer(dialogActivity, AlertDialog.BUTTON_POSITIVE);
        // The server echoes the path, so a file holding "/app.apk" proves that URL was the one
        // downloaded.
        assertEquals("/app.apk", new String(Files.readAllBytes(apk.toPath())));
        assertEquals(url("/app.apk"), remembered.getString("SPDOWNLOADURLKEY", ""));
        assertEquals(apk.getAbsolutePath(), remembered.getString("SPSAVEPATHKEY", ""));
    }

    @Test
    public void withoutPermissionTheAnswerContinues() throws Exception {
        module.showUpdate(JavaOnlyMap.of("downloadAddress", url("/app.apk"), "versionDetail", "", "forcedUpdate", "0"));
        // The module asks for permission with request code 2051; the grant below must carry the
        // same code for the module to resume.
        assertEquals(2051, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The module must turn this grant into the dialog it put off.
        activity.onRequestPermissionsResult(2051, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(VersionDialogActivity.class).getVersionParams());
    }

    @Test
    public void sameUrlKeepsTheCachedApkAnotherUrlReplacesIt() throws Exception {
        answer(showUpdate("/app.apk", "0"), AlertDialog.BUTTON_POSITIVE);
        answer(showUpdate("/app.apk", "0"), AlertDialog.BUTTON_POSITIVE);
        // The second confirmation for the same URL finds the APK already cached, so the server
        // sees only one request.
        assertEquals(1, requests.get());
        VersionDialogActivity other = showUpdate("/other.apk", "0");
        // Merely showing an update for a different URL deletes the old APK, before any button is
        // pressed.
        assertFalse(apk.exists());
        answer(other, AlertDialog.BUTTON_POSITIVE);
        assertEquals("/other.apk", new String(Files.readAllBytes(apk.toPath())));
        assertEquals(url("/other.apk"), remembered.getString("SPDOWNLOADURLKEY", ""));
    }

    @Test
    public void decliningAForcedUpdateFinishesTheApp() throws Exception {
        Activity app = NativeCodeApp.context;
        answer(showUpdate("/app.apk", "0"), AlertDialog.BUTTON_NEGATIVE);
        // Declining with forcedUpdate "0" leaves the app running; the same answer with "1" below
        // must finish it.
        assertFalse(app.isFinishing());
        answer(showUpdate("/app.apk", "1"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void failedDownloadIsNotRemembered() throws Exception {
        answer(showUpdate("/missing.apk", "0"), AlertDialog.BUTTON_POSITIVE);
        // The one request got a 404, so no file may exist and no URL key may be stored.
        assertEquals(1, requests.get());
        assertFalse(apk.exists());
        assertFalse(remembered.contains("SPDOWNLOADURLKEY"));
    }

    private SRUpdateApkCustomVersionDialogActivity customDialog(boolean force, String message) {
        // The flag is static and onCreate shows the dialog, so it must be set before the build; it
        // keeps its value for later tests until set again.
        SRUpdateApkCustomVersionDialogActivity.isForceUpdate = force;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRUpdateApkCustomVersionDialogActivity.class)
                .putExtra(VersionDialogActivity.VERSION_PARAMS_KEY, new VersionParams("新版本", message, url("/app.apk")));
        return Robolectric.buildActivity(SRUpdateApkCustomVersionDialogActivity.class, intent).setup().get();
    }

    @Test
    public void customDialogShowsTheParamsAndDownloads() throws Exception {
        customDialog(false, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // An empty message hides tv_message, and a non-forced dialog keeps tv_cancel visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_message).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        dialog.findViewById(R.id.tv_update).performClick();
        // The download runs off the main thread, so the test waits for the file instead of
        // asserting at once.
        await(apk::exists);
        assertFalse(NativeCodeApp.context.isFinishing());
    }

    @Test
    public void forcedCustomDialogFinishesTheAppOnDismissAndOnDownload() throws Exception {
        customDialog(true, "fixes");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("fixes", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.view_btnline).getVisibility());
        Activity dismissed = NativeCodeApp.context;
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.isFinishing());
        // The first context is already finishing, so a fresh activity takes its place to show that
        // a forced download also finishes the app.
        NativeCodeApp.context = activity;
        dialog.findViewById(R.id.tv_update).performClick();
        await(activity::isFinishing);
        assertTrue(apk.exists());
    }
}
