/*
 * Drives each SRNativeUtilModule call against Robolectric shadows and checks the visible effect.
 * Those effects are a finishing activity, permission flags, and the request answered through
 * MainActivity's broadcast. The rest are the app-settings intent, a picture written to the gallery
 * with its toast, an emitted device event, and a logged task list. A new module comes from the
 * app's package before each test.
 */
package com.selbetra.roadbit.nativecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.facebook.react.bridge.ReadableMap;
import com.selbetra.roadbit.MainActivity;
import com.selbetra.roadbit.ReactTestBase;
import com.selbetra.roadbit.nativecode.SRNativeUtil.SRNativeUtilModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

public class SRNativeUtilModuleTest extends ReactTestBase {
    private SRNativeUtilModule util;

    @Before
    public void setUp() throws Exception {
        // Bound to the base class's reactContext, whose current activity is the freshly built
        // MainActivity.
        util = module(SRNativeUtilModule.class);
    }

    @Test
    public void finishAppFinishesTheActivity() {
        util.finishApp();
        // finishApp must reach the activity created for this test.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksFollowTheGrants() {
        util.checkLocationPermission(promise());
        assertEquals("0", flag());
        util.checkWritePermission(promise());
        assertEquals("0", flag());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        util.checkLocationPermission(promise());
        assertEquals("1", flag());
        util.checkWritePermission(promise());
        assertEquals("1", flag());
    }

    @Test
    public void requestWritePermissionResolvesTheUsersAnswer() {
        // Three cases traced: granted gives "1", denied gives "0", and an empty array, as for a
        // cancelled dialog, gives "0".
        int[][] answers = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}};
        String[] flags = {"1", "0", "0"};
        for (int i = 0; i < answers.length; i++) {
            // Reset so a missing resolution fails in flag() instead of passing on the previous
            // case's value.
            resolved = null;
            // A new activity each time, so each answer goes to a request that is still open.
            activity = Robolectric.buildActivity(MainActivity.class).get();
            reactContext.onHostResume(activity);
            util.requestWritePermission(promise());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // 2061 is the code MainActivity maps to the write broadcast; a change on either side
            // fails here.
            assertEquals(2061, request.requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers[i]);
            // LocalBroadcastManager delivers through the main looper, so the idle is what lets the
            // module see the answer.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(flags[i], flag());
        }
    }

    @Test
    public void jumpToAppSettingOpensThisAppsDetails() {
        util.jumpToAppSetting();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The package: URI carries the app's own package name.
        assertEquals("package:com.selbetra.roadbit", intent.getDataString());
        // NEW_TASK is required when an activity is started from a non-activity context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savePictureWritesTheGalleryAndRefusesJunk() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG, base64 encoded as JS would send it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        util.savePicture(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), promise());
        assertEquals("1", flag());
        // Exactly one file in that Pictures subfolder, named export_ followed by digits with a
        // .jpg extension.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qingju").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("export_\\d+\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The save also inserts into MediaStore images, so the gallery lists it.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(reactContext.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至"));

        // Bytes that do not decode as an image resolve "0" and show the failure toast.
        util.savePicture(Base64.encodeToString("no image".getBytes(), Base64.DEFAULT), promise());
        assertEquals("0", flag());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emitTestReachesJavaScript() {
        util.emitTest("x", null);
        // emitTest puts its first argument under "testkey" in the jumpPageWithInfoMap event.
        verify(deviceEvents).emit(eq("jumpPageWithInfoMap"), argThat(map -> "x".equals(((ReadableMap) map).getString("testkey"))));
    }

    @Test
    public void testForTaskLogsTheTopActivities() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, "com.selbetra.roadbit.MainActivity");
        // The shadow ActivityManager reports one task whose top activity is MainActivity.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        util.testForTask(null);
        // The module logs the top activity's ComponentName string under tag "srtest:taskInfo".
        assertEquals(task.topActivity.toString(), ShadowLog.getLogsForTag("srtest:taskInfo").get(0).msg);
    }
}
