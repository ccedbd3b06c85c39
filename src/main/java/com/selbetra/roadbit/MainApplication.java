/*
 * Supplies the React Native host for the process: the core package plus the app's own native
 * package, with "index" as the JS entry module and developer support switched off.
 */
package com.selbetra.roadbit;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.selbetra.roadbit.nativecode.SRNativeCodePackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the bundled JS instead of a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // ReactTestBase.appPackage looks up SRNativeCodePackage in this list by reflection, so
            // dropping it fails the tests.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new SRNativeCodePackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
