/*
 * Stand-in for react-native-splash-screen's SplashScreen: the package is a React Native module,
 * and React Native's JavaScript engine is native code that can't load on the JVM; show() is kept.
 */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.Nullable;

/**
 * Shows the app's launch_screen layout in a full-screen dialog over an activity.
 */
public class SplashScreen {
    private static @Nullable Dialog splashDialog;

    public static void show(final Activity activity) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            splashDialog.setContentView(R.layout.launch_screen);
            splashDialog.setCancelable(false);
            splashDialog.show();
        });
    }

    /**
     * The dialog of the last show(), or null before any.
     */
    public static @Nullable Dialog getSplashDialog() {
        return splashDialog;
    }
}
