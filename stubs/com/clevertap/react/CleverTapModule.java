/*
 * Stand-in for CleverTap's React Native module (com.clevertap.react.CleverTapModule): its
 * JavaScript side needs React Native's engine, native code that can't load on the JVM; only the
 * launch Uri the app hands over is kept.
 */
package com.clevertap.react;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Keeps the Uri the app was launched with, for JavaScript to ask for later.
 */
public class CleverTapModule {
    private static @Nullable Uri initialUri;

    public static void setInitialUri(@Nullable Uri uri) {
        initialUri = uri;
    }

    public static @Nullable Uri getInitialUri() {
        return initialUri;
    }
}
