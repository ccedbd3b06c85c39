/*
 * Gives React Native key–value string storage backed by one private SharedPreferences file named
 * "SPNAME". get, put and remove all open that same file, so a value written by put is what a later
 * get returns until remove deletes it.
 */
package com.selbetra.roadbit.nativecode.SRSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedPreferencesModule extends ReactContextBaseJavaModule {
    // 属性成员
    private ReactApplicationContext reactContext;
    /**
     * Name of the preferences file shared by every method here.
     */
    public static final String SPNAME ="SPNAME";

    public SharedPreferencesModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "SharedPreferencesModule";
    }

    @ReactMethod
    public void get(String key, Promise promise){
        // A missing key resolves "", so JavaScript cannot tell an absent key from a stored empty
        // string.
        promise.resolve(reactContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE).getString(key,""));
    }

    @ReactMethod
    public void put(String key, String value){
        SharedPreferences sp = reactContext.getSharedPreferences(SPNAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(key,value);
        // commit writes synchronously, so a get issued after this returns sees the new value; its
        // success result is ignored.
        spEditor.commit();
    }

    @ReactMethod
    public void remove(String key){
        SharedPreferences sp = reactContext.getSharedPreferences(SPNAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // Removing a key that is not stored leaves the file unchanged.
        spEditor.remove(key);
        spEditor.commit();
    }
}
