/*
 * Exposes showUpdate to React Native to download and install an app update through the
 * version-check library, first asking for storage write permission on Android 6.0 and later. When
 * that permission is missing, the options are kept in a field and the flow resumes only when a
 * local broadcast reaches the inner receiver registered in the constructor.
 * showUpdateWithoutPermissionRequest removes an earlier APK recorded in SharedPreferences and
 * starts the download. On success it records the URL and file path for the next call. A
 * forcedUpdate of "1" makes the library's force-update callback finish the activity held by
 * NativeCodeApp.
 */
package com.selbetra.roadbit.nativecode.SRUpdateApk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import anet.channel.util.StringUtils;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.utils.FileHelper;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.selbetra.roadbit.R;
import com.selbetra.roadbit.nativecode.NativeCodeApp;

import java.io.File;

public class SRUpdateApkModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    Context context;
    /**
     * Holds the last options passed to showUpdate so the receiver can resume the flow after the
     * permission prompt; a later call overwrites it.
     */
    private ReadableMap options;

    public final static int REQUESTCODE_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE = 2000+51;// 权限别和其他的混淆
    public final static String BROADCAST_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS = "BROADCAST_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS";
    SRUpdateApkBroadcastReceiver receiver;
    LocalBroadcastManager localBroadcastManager;

    public SRUpdateApkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext.getApplicationContext();
        this.reactContext = reactContext;

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS);
        receiver = new SRUpdateApkBroadcastReceiver();
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app reach the receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    // 注销广播接收器，旧模块不再响应
    @Override
    public void invalidate() {
        localBroadcastManager.unregisterReceiver(receiver);
        super.invalidate();
    }

    public class SRUpdateApkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int[] grantResults = intent.getIntArrayExtra("grantResults");
                // Any non-empty grantResults array resumes the flow, whatever its values; a
                // missing extra throws, and the catch below only logs it.
                if(grantResults.length <= 0) {
                    return;
                }
                showUpdateWithoutPermissionRequest(options);
            } catch (Exception e) {
                Log.i("srtesta", "SRUpdateApkModule-showUpdate-exception: " + e);
            }
        }
    }

    private static final String SRUPDATEAPKMODULESPNAME = "SRUPDATEAPKMODULESPNAME";
    private static final String SPDOWNLOADURLKEY = "SPDOWNLOADURLKEY";
    private static final String SPSAVEPATHKEY = "SPSAVEPATHKEY";

    @Override
    public String getName() {
        return "SRUpdateApk";
    }

    @ReactMethod
    public void showUpdate(ReadableMap options) {
        try {


            this.options = options;

            // Below API 23 permissions are granted at install time, so the runtime check is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermissionStatus = ContextCompat.checkSelfPermission(
                        context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (checkPermissionStatus != PackageManager.PERMISSION_GRANTED) {
                    // The answer to this prompt is not handled here; showUpdate returns, and the
                    // download starts only if the permission broadcast later reaches the receiver.
                    ActivityCompat.requestPermissions
                            (reactContext.getCurrentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SRUpdateApkModule.REQUESTCODE_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE);//自定义的code
                    return;
                }
                else {
                    showUpdateWithoutPermissionRequest(options);
                }
            }
            else {
                showUpdateWithoutPermissionRequest(options);
            }
        } catch (Exception e) {
            Log.i("srtesta", "SRUpdateApkModule-showUpdate-exception: " + e);
        }
    }

    private void showUpdateWithoutPermissionRequest(ReadableMap options) throws Exception {
        if(options == null) {
            return;
        }

        // Null values become empty strings, so the equals checks below cannot throw.
        String downloadAddress = options.getString("downloadAddress") == null ? "" : options.getString("downloadAddress");
        String versionDetail = options.getString("versionDetail") == null ? "" : options.getString("versionDetail");
        String forcedUpdate = options.getString("forcedUpdate") == null ? "" : options.getString("forcedUpdate");

        SharedPreferences sharedPreferences = reactContext.getSharedPreferences(SRUPDATEAPKMODULESPNAME, Activity.MODE_PRIVATE);
        String downloadUrlCache = sharedPreferences.getString(SPDOWNLOADURLKEY, "");
        String saveFilePathCache = sharedPreferences.getString(SPSAVEPATHKEY, "");

        String saveFilePath;
        // Both cache entries are needed; if either is blank, the default download location is
        // targeted, so a leftover file there is removed before the new download.
        if(StringUtils.isBlank(downloadUrlCache) || StringUtils.isBlank(saveFilePathCache)) {
            //无缓存，使用默认路径
            String filename = this.context.getString(R.string.versionchecklib_download_apkname, this.context.getPackageName());
            saveFilePath = FileHelper.getDownloadApkCachePath() + filename;
        }
        else if(downloadAddress.equals(downloadUrlCache)) {
            //有缓存且缓存url一致，保留缓存的文件
            saveFilePath = "";
        }
        else {
            //url不一致，删除旧的缓存文件
            saveFilePath = saveFilePathCache;
        }

        //存在本地缓存的apk文件
        File apkFile = new File(saveFilePath);
        // The preference entries are cleared only after a successful delete, so a file that cannot
        // be removed stays recorded.
        if (apkFile.exists()) {
            if(apkFile.delete()) {
                //文件删除成功，删除sp
                SharedPreferences.Editor editor = reactContext.getSharedPreferences(SRUPDATEAPKMODULESPNAME, Activity.MODE_PRIVATE).edit();
                editor.remove(SPDOWNLOADURLKEY);
                editor.remove(SPSAVEPATHKEY);
                editor.commit();
            }
        }

        UIData uiData = UIData.create();
        uiData.setTitle("检测到新版本");
        uiData.setDownloadUrl(downloadAddress);
        uiData.setContent(versionDetail);

        // Builds the download from uiData; the listener below is the only place that writes the
        // cache.
        final DownloadBuilder downloadBuilder = AllenVersionChecker
                .getInstance()
                .downloadOnly(uiData)
                .setApkDownloadListener(new APKDownloadListener() {
                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFail() {

                    }

                    //保存downloadUrl和path到sharedPreference
                    @Override
                    public void onDownloadSuccess(File file) {
                        // A null file or blank path leaves the cache unchanged, so the next call
                        // falls back to the default location.
                        if(file == null || StringUtils.isBlank(file.getAbsolutePath())) {
                            return;
                        }
                        SharedPreferences sp = reactContext.getSharedPreferences(SRUPDATEAPKMODULESPNAME, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Stores the URL of this download so the next call can compare it with its
                        // own downloadAddress.
                        editor.putString(SPDOWNLOADURLKEY, downloadAddress);
                        editor.putString(SPSAVEPATHKEY, file.getAbsolutePath());
                        editor.commit();
                    }
                });

        // Only the exact string "1" forces the update; empty or any other value leaves it
        // optional.
        if(forcedUpdate.equals("1")) {
            //设置强制更新
            downloadBuilder.setForceUpdateListener(() -> {
                this.forceCloseApp(); //关闭app
            });
        }

        // Starts the library's flow with the application context rather than the current activity.
        downloadBuilder.executeMission(this.context);
    }

    /**
     * Finishes the activity referenced by NativeCodeApp.context, with no check of its own.
     */
    private void forceCloseApp() {
        NativeCodeApp.context.finish();
    }
}
