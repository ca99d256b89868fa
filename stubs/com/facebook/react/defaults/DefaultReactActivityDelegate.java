/*
 * Stand-in for React Native's DefaultReactActivityDelegate: React Native's JavaScript engine is
 * native code that can't load on the JVM; the flag is kept, but there is no renderer to pick.
 */
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * A {@link ReactActivityDelegate} that knows whether the New Architecture (Fabric) is enabled.
 */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    private final boolean fabricEnabled;

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }

    public boolean isFabricEnabled() {
        return fabricEnabled;
    }
}
