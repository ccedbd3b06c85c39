// Stand-in for the update library com.allenliu.versionchecklib (not served): called when a forced update is declined.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
