/*
 * Stand-in for React Native's ReactActivityDelegate: React Native's JavaScript engine is native
 * code that can't load on the JVM, so loading the app records and logs which component would run.
 */
package com.facebook.react;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Loads the main component of a {@link ReactActivity}.
 */
public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final @Nullable String mainComponentName;
    private @Nullable String loadedComponentName;

    public ReactActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public @Nullable String getMainComponentName() {
        return mainComponentName;
    }

    /**
     * Called from the activity's onCreate; loads the main component when there is one.
     */
    protected void onCreate() {
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        loadedComponentName = appKey;
        Log.i("ReactNative", "Running \"" + appKey + "\" in " + activity.getClass().getName());
    }

    /**
     * The component loaded by {@link #loadApp}, or null before it ran.
     */
    public @Nullable String getLoadedComponentName() {
        return loadedComponentName;
    }
}
