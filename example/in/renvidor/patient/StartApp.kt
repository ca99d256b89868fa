package `in`.renvidor.patient

import android.net.Uri
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.startup.InitializationProvider
import com.clevertap.react.CleverTapModule
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyperapay.APayBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app under Robolectric, its host here (see README): `start` launches MainActivity from
 * its launcher intent and prints what it shows; `bridge` does the Hyper host's part for APayBridge.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // A device creates the manifest's providers at process start (WorkManager's start-up among
        // them); Robolectric creates them only when asked.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        System.getProperty("start.uri")?.let { intent.data = Uri.parse(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun start() {
        val activity = launch()
        println("activity:        ${activity.javaClass.name} (${activity.lifecycle.currentState})")
        println("title:           ${activity.title}")
        println("splash showing:  ${ShadowDialog.getLatestDialog()?.isShowing ?: false}")
        println("main component:  ${activity.reactActivityDelegate.loadedComponentName}")
        println("CleverTap link:  ${CleverTapModule.getInitialUri()}")
    }

    @Test
    fun bridge() {
        val activity = launch()
        val components = BridgeComponents(activity, activity)
        val bridge = APayBridge(components)
        for (call in System.getProperty("bridge.calls", "").split(';').filter { it.isNotBlank() }) {
            val name = call.substringBefore('(').trim()
            val args = call.substringAfter('(', "").substringBeforeLast(')').split(',')
                .map { it.trim() }.filter { it.isNotEmpty() }
            val method = APayBridge::class.java.methods.first {
                it.name == name && it.parameterCount == args.size &&
                    it.isAnnotationPresent(JavascriptInterface::class.java)
            }
            println("call:     $call -> ${method.invoke(bridge, *args.toTypedArray())}")
        }
        // Background calls answer from ExecutorManager's thread
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.forEach {
            println("started:  ${it.intent} for request code ${it.requestCode}")
        }
        (components.callbackInvoker as BridgeComponents.RecordingCallbackInvoker).calls
            .forEach { println("callback: $it") }
    }
}
