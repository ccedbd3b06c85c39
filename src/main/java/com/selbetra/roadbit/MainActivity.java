/*
 * Hosts the React Native root component and wires Android callbacks back to native modules. On
 * creation it publishes itself in the static NativeCodeApp.context. Permission answers for three
 * known request codes are re-sent as in-process broadcasts, which the requesting modules listen
 * for.
 */
package com.selbetra.roadbit;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.selbetra.roadbit.nativecode.NativeCodeApp;
import com.selbetra.roadbit.nativecode.SRNativeUtil.SRNativeUtilModule;
import com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager.SRTencentUtils;
import com.selbetra.roadbit.nativecode.SRUpdateApk.SRUpdateApkModule;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // Must match the name the JS bundle registers its root component under, or React Native
        // has nothing to mount.
        return "roadbit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newly created MainActivity overwrites this static field, so native code using
        // NativeCodeApp.context reaches the most recent instance.
        NativeCodeApp.context = this;
    }

    /**
     * Permission answers go back to the code that asked, as a local broadcast whose action
     * belongs to the request code, with the results under "grantResults".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String action;
        switch (requestCode) {
            case SRTencentUtils.REQUESTCODE_SRTencentUtils_ACCESS_COARSE_LOCATION:
                action = SRTencentUtils.BROADCAST_SRTencentUtils_ACCESS_COARSE_LOCATION_PERMISSIONSUCCESS;
                break;
            case SRNativeUtilModule.REQUESTCODE_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE:
                action = SRNativeUtilModule.BROADCAST_SRNativeUtilModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS;
                break;
            case SRUpdateApkModule.REQUESTCODE_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE:
                action = SRUpdateApkModule.BROADCAST_SRUpdateApkModule_WRITE_EXTERNAL_STORAGE_PERMISSIONSUCCESS;
                break;
            default:
                // Request codes other than these three produce no broadcast, so whoever asked
                // never hears back.
                return;
        }
        Intent intent = new Intent(action);
        // Only the results go out, not the permission names; an empty array, as for a cancelled
        // request, is passed on unchanged.
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
