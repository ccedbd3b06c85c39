// Stand-in for the update library com.allenliu.versionchecklib (not served): hears the update dialog close.
package com.allenliu.versionchecklib.callback;

import android.content.DialogInterface;

public interface DialogDismissListener {
    void dialogDismiss(DialogInterface dialog);
}
