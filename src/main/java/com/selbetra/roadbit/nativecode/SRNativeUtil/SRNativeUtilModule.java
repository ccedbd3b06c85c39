/*
 * Exposes Android helpers to React Native: closing the app, checking location and storage
 * permissions, opening this app's settings page, asking for storage permission, saving a base64
 * image to the public Pictures folder, and two test calls. The permission and save methods resolve
 * a map whose "flag" is "1" for granted or saved and "0" otherwise. requestWritePermission is the
 * one asynchronous path. It registers a one-shot local broadcast receiver, then shows the system
 * dialog, and resolves only when a broadcast with the matching action carries the grant results.
 */
package com.selbetra.roadbit.nativecode.SRNativeUtil;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.selbetra.roadbit.nativecode.SREventEmitter.SREventEmitterModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SRNativeUtilModule extends ReactContextBaseJavaModule {
    // REACT模块属性成员变量
    private ReactApplicationContext reactContext;

    // 调用权限时使用的REQUESTCODE和广播报文
    public static final int REQUESTCODE_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE      = 2061;
    /**
     * Action the receiver in requestWritePermission listens for; the dialog it opens uses request
     * code 2061 above.
     */
    public static final String BROADCAST_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS = "BROADCAST_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS";

    public SRNativeUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // Name under which JavaScript finds this module among the native modules.
        return "SRNativeUtilModule";
    }

    // 关闭APP
    @ReactMethod
    public void finishApp() {
        // Finishes the current activity and all below it in its task that share its affinity.
        this.reactContext.getCurrentActivity().finishAffinity();
    }

    // 检验定位权限
    @ReactMethod
    public void checkLocationPermission( Promise promise ) {
        // Below API 23 permissions are granted at install, so the check is skipped and "1" is
        // returned.
        WritableMap returnMap = Arguments.createMap();

        // Marshmallow+ Permission APIs
        // ACCESS_COARSE_LOCATION not granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this.reactContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            returnMap.putString("flag", "0");
        } else {
            // Already Granted
            returnMap.putString("flag", "1");
        }

        // A null promise is skipped, so the call still runs without a caller waiting.
        if ( null != promise ) {
            promise.resolve(returnMap);
        }
    }

    // 跳转至设置页面
    @ReactMethod
    public void jumpToAppSetting() {
        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name opens its own details page rather than
        // the generic settings list.
        settingIntent.setData(Uri.fromParts("package", reactContext.getPackageName(), null));
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.reactContext.startActivity(settingIntent);
    }

    // 检验写权限
    @ReactMethod
    public void checkWritePermission( Promise promise ) {
        WritableMap returnMap = Arguments.createMap();

        // Marshmallow+ Permission APIs
        // WRITE_EXTERNAL_STORAGE not granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this.reactContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Same version rule as the location check: before API 23 the result is always "1".
            returnMap.putString("flag", "0");
        } else {
            // Already Granted
            returnMap.putString("flag", "1");
        }

        if ( null != promise ) {
            promise.resolve(returnMap);
        }
    }

    // 动态请求写权限
    @ReactMethod
    public void requestWritePermission( Promise promise ) {

        // 权限返回值_否
        final WritableMap dataMap = Arguments.createMap();
        // Starts as "0", so a missing extra, an empty array or an exception all resolve "0".
        dataMap.putString("flag", "0");


        // 本地广播接收方
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action reach the receiver below.
        filter.addAction(BROADCAST_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS);


        // The receiver is built and registered before the dialog is shown, so a result broadcast
        // cannot arrive before anyone listens.
        final LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this.reactContext);
        BroadcastReceiver permissionResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    // Only the first entry is read, since exactly one permission is requested; an
                    // empty array leaves "0".
                    if ( grantResults.length > 0 ) {
                        // 用户点击了允许权限申请
                        if ( PackageManager.PERMISSION_GRANTED == grantResults[0] ) {
                            dataMap.putString("flag", "1");
                        } else {
                            dataMap.putString("flag", "0");
                        }
                    }
                } catch (Exception e) {
                    Log.i("srtesta","SRNativeUtilModule-exception: " + e);
                }

                // The promise is resolved once per broadcast, and the receiver then unregisters
                // itself so a later request does not resolve this promise again.
                if ( null != promise ) {
                    promise.resolve(dataMap);
                }

                // 注销广播接收方
                localBroadcastManager.unregisterReceiver(this);
            }
        };
        // Registered with the local manager, so the broadcast must come from inside this app's
        // process.
        localBroadcastManager.registerReceiver(permissionResultReceiver, filter);


        // 调用权限请求框
        ActivityCompat.requestPermissions(
                this.reactContext.getCurrentActivity(),
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                REQUESTCODE_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE);
    }

    // 保存图片
    @ReactMethod
    public void savePicture( String picBase64 , final Promise promise) {
        // Filled with "1" at the end of the try block or "0" in the catch, then resolved once
        // either way.
        final WritableMap returnMap = Arguments.createMap();
        // 保存图片
        try {
            //base64转Bitmap
            byte[] decodedBytes = Base64.decode(picBase64, Base64.DEFAULT);
            // Returns null for undecodable bytes, which then throws before any file is created and
            // resolves "0". Invalid base64 is caught the same way.
            Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            if (myBitmap == null) {
                throw new IllegalArgumentException("not an image");
            }

            //生成文件名以及本地保存路径
            String fileName = "export_" + System.currentTimeMillis() + ".jpg";
            // This path string is only shown in the toast; the file itself goes to the directory
            // built below.
            final String finalFilePath = "/sdcard/Pictures/qingju/" + fileName;

            // The public Pictures directory plus a "qingju" subfolder, e.g.
            // Pictures/qingju/export_<millis>.jpg.
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "qingju");
            // 如果文件不存在则创建文件夹
            if (!file.exists()) {
                file.mkdirs();
            }

            //创建文件
            file = new File(file, fileName);
            // The name uses the current milliseconds, so two saves in different milliseconds never
            // reuse a file.
            OutputStream outStream = new FileOutputStream(file);

            //保存图片到本地
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            // Flushed and closed before the gallery steps so they read a complete JPEG written at
            // quality 100.
            outStream.flush();
            outStream.close();
            // 回收bitmap
            if (!myBitmap.isRecycled()) {
                // The bitmap is not used after compressing, so its pixel memory is freed here.
                myBitmap.recycle();
            }

            Toast.makeText(this.reactContext, "图片已保存至" + finalFilePath, Toast.LENGTH_LONG).show();
            //保存到系统相册
            MediaStore.Images.Media.insertImage(this.reactContext.getContentResolver(), file.getAbsolutePath(),"qingju/" + fileName, null);
            // 最后通知图库更新
            this.reactContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // Reached only if decoding, writing and the gallery calls all returned without
            // throwing.
            returnMap.putString("flag", "1");
        } catch (Exception e) {
            Toast.makeText(this.reactContext, "保存失败", Toast.LENGTH_LONG).show();

            returnMap.putString("flag", "0");
        }

        if ( null != promise ) {
            promise.resolve(returnMap);
        }
    }

    // 用于emit事件推送
    @ReactMethod
    public void emitTest( String test , final Promise promise) {
        Map<String,String> infoTestMap = new HashMap<>();
        infoTestMap.put("testkey",test);
        // Sends a one-entry map {"testkey": test} through the event emitter module; the promise
        // resolves null right after.
        SREventEmitterModule.emitJumpPageWithInfoMap(this.reactContext, infoTestMap);
        if ( null != promise ) {
            promise.resolve(null);
        }
    }

    // 用于获取当前task的内容
    @ReactMethod
    public void testForTask( final Promise promise) {
        ActivityManager am = (ActivityManager)this.reactContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most 5 running tasks and logs the top activity of each, then resolves null.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);
        for (ActivityManager.RunningTaskInfo task:taskInfo) {
            Log.i("srtest:taskInfo",task.topActivity.toString());
        }
        if ( null != promise ) {
            promise.resolve(null);
        }
    }
}
