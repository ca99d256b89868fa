/*
 * Wraps single Android platform calls (constructors, one property read, one property write and a
 * cast) in static methods, so callers reach each API through one plain call. The methods share no
 * state and need no call order. Arguments pass straight through, so null or out-of-range values
 * reach the platform API as given.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.app.slice.Slice
import android.app.slice.SliceSpec
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.hardware.camera2.params.OutputConfiguration
import android.net.Uri
import android.util.Size
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createNotificationChannel(
        id: String?,
        name: CharSequence?, importance: Int
    ): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun getBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun noOpSecond() {
    }

    @JvmStatic
    fun castToBackInvokedCallback(from: Any?): OnBackInvokedCallback? {
        // A null input returns null; a non-null value that is not an OnBackInvokedCallback throws
        // ClassCastException.
        return from as OnBackInvokedCallback?
    }

    @JvmStatic
    fun createJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun copySliceBuilder(oldBuilder: Slice.Builder?): Slice.Builder {
        // Builds a new builder from the state held by the given one.
        return Slice.Builder(oldBuilder)
    }

    @JvmStatic
    fun createSliceBuilderForUri(uri: Uri?, spec: SliceSpec?): Slice.Builder {
        return Slice.Builder(uri, spec)
    }

    @JvmStatic
    fun createSliceSpec(type: String?, revision: Int): SliceSpec {
        return SliceSpec(type, revision)
    }

    @JvmStatic
    fun createShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun createOutputConfiguration(surfaceSize: Size?, klass: Class<*>?): OutputConfiguration {
        return OutputConfiguration(surfaceSize, klass)
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Changes the passed Configuration in place and returns nothing, so the caller sees the
        // new colorMode on its own object.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(attrs: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        // Also mutates the caller's LayoutParams in place.
        attrs.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }
}
