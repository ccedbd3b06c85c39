// Stand-in for the update library com.allenliu.versionchecklib (not served): what the update dialog shows and downloads.
package com.allenliu.versionchecklib.core;

import java.io.Serializable;

public class VersionParams implements Serializable {
    private final String title;
    private final String updateMsg;
    private final String downloadUrl;

    public VersionParams(String title, String updateMsg, String downloadUrl) {
        this.title = title;
        this.updateMsg = updateMsg;
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
