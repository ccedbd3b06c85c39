/*
 * Shows the version-check library's update prompt as a custom dialog built from the library's
 * version params. onCreate makes the activity its own dismiss and download listener. When the
 * static isForceUpdate flag is set, a finished download or a dismissal finishes the activity held
 * in NativeCodeApp.context. Set the flag before this activity is shown.
 */
package com.selbetra.roadbit.nativecode.SRUpdateApk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.callback.DialogDismissListener;
import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.selbetra.roadbit.R;
import com.selbetra.roadbit.nativecode.NativeCodeApp;

import java.io.File;

public class SRUpdateApkCustomVersionDialogActivity extends VersionDialogActivity implements DialogDismissListener, APKDownloadListener {
    /**
     * Static, so every instance shares it, and it is read both when the dialog is built and when
     * closing; false keeps the cancel button and leaves the app running.
     */
    public static boolean isForceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogDimissListener(this);
        setApkDownloadListener(this);
    }

    @Override
    protected void showVersionDialog() {
        versionDialog = new Dialog(this, R.style.VersionDialog);
        versionDialog.setContentView(R.layout.version_dialog);
        versionDialog.setOnDismissListener(this);
        TextView title = versionDialog.findViewById(R.id.tv_title);
        TextView msg = versionDialog.findViewById(R.id.tv_message);
        TextView btnCancel = versionDialog.findViewById(R.id.tv_cancel);
        TextView btnUpdate = versionDialog.findViewById(R.id.tv_update);
        View viewLine = versionDialog.findViewById(R.id.view_btnline);



        // A forced update hides the cancel button and its divider, so update is the only button
        // left.
        if(isForceUpdate) {
            btnCancel.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        title.setText(getVersionParams().getTitle());
        // An empty update message hides the text view instead of showing a blank line.
        if(getVersionParams().getUpdateMsg().length() == 0) {
            msg.setVisibility(View.GONE);
        }
        else {
            msg.setText(getVersionParams().getUpdateMsg());
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                versionDialog.dismiss();
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                versionDialog.dismiss();
                // The qualified super call reaches the library's download handling from inside the
                // anonymous listener.
                SRUpdateApkCustomVersionDialogActivity.super.dealAPK();
            }
        });

        versionDialog.show();
    }

    @Override
    public void onDownloading(int progress) {

    }

    @Override
    public void onDownloadFail() {

    }

    @Override
    public void onDownloadSuccess(File file) {
        forceCloseApp();
    }

    @Override
    public void dialogDismiss(DialogInterface dialog) {
        forceCloseApp();
    }

    /**
     * Returns at once for optional updates, so a finished download or a dismissal leaves the app
     * open.
     */
    private void forceCloseApp() {
        if(!isForceUpdate) {
            return;
        }
        NativeCodeApp.context.finish();
    }
}
