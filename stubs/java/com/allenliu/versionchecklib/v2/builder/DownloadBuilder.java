// Stand-in for the update library com.allenliu.versionchecklib (not served): an update to show; executeMission
// opens VersionDialogActivity with it, which takes the listeners from here.
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.content.Intent;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.allenliu.versionchecklib.core.VersionParams;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

public class DownloadBuilder {
    /** The mission whose dialog is opening; VersionDialogActivity takes it. */
    public static DownloadBuilder mission;
    private final UIData uiData;
    public APKDownloadListener apkDownloadListener;
    public ForceUpdateListener forceUpdateListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener listener) {
        apkDownloadListener = listener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        forceUpdateListener = listener;
        return this;
    }

    public void executeMission(Context context) {
        mission = this;
        Intent intent = new Intent(context, VersionDialogActivity.class);
        intent.putExtra(VersionDialogActivity.VERSION_PARAMS_KEY, new VersionParams(uiData.title, uiData.content, uiData.downloadUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
