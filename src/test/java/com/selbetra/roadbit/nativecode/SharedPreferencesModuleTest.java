/*
 * Checks SharedPreferencesModule end to end: put stores a value, get resolves it, remove deletes
 * it, and a later get for the missing key resolves "" rather than null. The mock promises are
 * verified only after every call, and verify expects each resolve exactly once.
 */
package com.selbetra.roadbit.nativecode;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.facebook.react.bridge.Promise;
import com.selbetra.roadbit.ReactTestBase;
import com.selbetra.roadbit.nativecode.SRSharedPreferences.SharedPreferencesModule;

import org.junit.Test;

public class SharedPreferencesModuleTest extends ReactTestBase {
    @Test
    public void putGetRemove() throws Exception {
        SharedPreferencesModule prefs = module(SharedPreferencesModule.class);
        Promise stored = mock(Promise.class);
        Promise removed = mock(Promise.class);
        prefs.put("token", "abc");
        prefs.get("token", stored);
        prefs.remove("token");
        prefs.get("token", removed);
        verify(stored).resolve("abc");
        verify(removed).resolve("");
    }
}
