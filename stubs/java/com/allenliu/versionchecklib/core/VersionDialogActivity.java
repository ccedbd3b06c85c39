// Stand-in for the update library com.allenliu.versionchecklib (not served): shows the update; dealAPK downloads
// it over HTTP into FileHelper's cache path, or reuses the APK already there, and tells the
// listener on the main thread. Subclasses may show their own dialog.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.R;
import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.callback.DialogDismissListener;
import com.allenliu.versionchecklib.utils.FileHelper;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionDialogActivity extends Activity implements DialogInterface.OnDismissListener {
    public static final String VERSION_PARAMS_KEY = "VERSION_PARAMS_KEY";
    protected Dialog versionDialog;
    private VersionParams versionParams;
    private APKDownloadListener apkDownloadListener;
    private DialogDismissListener dialogDismissListener;
    private ForceUpdateListener forceUpdateListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionParams = (VersionParams) getIntent().getSerializableExtra(VERSION_PARAMS_KEY);
        if (DownloadBuilder.mission != null) {
            apkDownloadListener = DownloadBuilder.mission.apkDownloadListener;
            forceUpdateListener = DownloadBuilder.mission.forceUpdateListener;
            DownloadBuilder.mission = null;
        }
        showVersionDialog();
    }

    public VersionParams getVersionParams() {
        return versionParams;
    }

    public void setApkDownloadListener(APKDownloadListener listener) {
        apkDownloadListener = listener;
    }

    public void setDialogDimissListener(DialogDismissListener listener) {
        dialogDismissListener = listener;
    }

    protected void showVersionDialog() {
        versionDialog = new AlertDialog.Builder(this)
                .setTitle(versionParams.getTitle())
                .setMessage(versionParams.getUpdateMsg())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dealAPK())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (forceUpdateListener != null) {
                        forceUpdateListener.onShouldForceUpdate();
                    }
                    finish();
                })
                .create();
        versionDialog.setOnDismissListener(this);
        versionDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogDismissListener != null) {
            dialogDismissListener.dialogDismiss(dialog);
        }
    }

    public void dealAPK() {
        File file = new File(FileHelper.getDownloadApkCachePath(), getString(R.string.versionchecklib_download_apkname, getPackageName()));
        APKDownloadListener listener = apkDownloadListener;
        new Thread(() -> {
            boolean ok = file.exists() || download(versionParams.getDownloadUrl(), file, listener);
            handler.post(() -> {
                if (listener != null && ok) {
                    listener.onDownloadSuccess(file);
                } else if (listener != null) {
                    listener.onDownloadFail();
                }
                finish();
            });
        }).start();
    }

    private boolean download(String url, File file, APKDownloadListener listener) {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (listener != null) {
                        handler.post(() -> listener.onDownloading(progress));
                    }
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }
}
