// Stand-in for the update library com.allenliu.versionchecklib (not served): where downloaded APKs go.
package com.allenliu.versionchecklib.utils;

import android.os.Environment;

public class FileHelper {
    public static String getDownloadApkCachePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/versionchecklib/";
    }
}
