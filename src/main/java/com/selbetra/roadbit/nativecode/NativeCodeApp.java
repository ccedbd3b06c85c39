package com.selbetra.roadbit.nativecode;

import android.app.Activity;

/**
 * Holds the main activity for native code that must close the app.
 */
public class NativeCodeApp {
    /** Set by MainActivity when it is created. */
    public static Activity context;
}
