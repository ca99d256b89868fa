package `in`.renvidor.patient

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Browser
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabsIntent
import androidx.startup.InitializationProvider
import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity
import com.clevertap.react.CleverTapModule
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyperapay.APayBridge
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app under Robolectric, its host here (see README): `start` launches MainActivity from
 * its launcher intent and prints what it shows; `bridge` does the Hyper host's part for APayBridge:
 * it calls the bridge, runs each screen the bridge starts and hands its result back.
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
        // Robolectric hands the newest start first; its list of plain starts holds them too
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList().reversed()
        shadowOf(activity).clearNextStartedActivities()
        started.forEach {
            println("started:  ${it.intent} for request code ${it.requestCode}")
            runScreen(bridge, it)
        }
        (components.callbackInvoker as BridgeComponents.RecordingCallbackInvoker).calls
            .forEach { println("callback: $it") }
    }

    /**
     * Runs a screen the bridge started as Android would, brings it back as the browser does (to
     * `-Dbridge.redirect`'s Uri, else a plain return) and offers its result to the bridge.
     */
    private fun runScreen(bridge: APayBridge, started: ShadowActivity.IntentForResult) {
        val screenClass = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(screenClass, started.intent).setup()
        val screen = controller.get()
        // BrowsingActivity opens the browser a moment after its first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BrowsingActivity.BROWSER_LAUNCH_DELAY_MS.toLong()))
        shadowOf(screen).nextStartedActivity?.let { opened ->
            val where = if (opened.hasExtra(CustomTabsIntent.EXTRA_SESSION)) "Custom Tab (${opened.`package`})" else "browser app"
            println("opened:   ${opened.data} in the $where")
        }
        // A screen that ended at once (no key, no browser) is not come back to
        if (!screen.isFinishing) {
            controller.pause().stop()
            System.getProperty("bridge.redirect")?.let { redirect ->
                // Chrome hands an intent: Uri over as the intent it describes
                val intent = if (redirect.startsWith("intent:")) Intent.parseUri(redirect, Intent.URI_INTENT_SCHEME)
                    else Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
                controller.newIntent(intent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome"))
            }
            controller.restart().resume()
            shadowOf(Looper.getMainLooper()).idle()
        }
        if (!screen.isFinishing) {
            println("result:   ${screen.javaClass.simpleName} is still open")
            return
        }
        val result = shadowOf(screen)
        val extras = result.resultIntent?.extras
        println("result:   code ${result.resultCode}, extras {" +
            extras?.keySet()?.sorted()?.joinToString { "$it=${extras.get(it)}" } + "}")
        println("returned: ${bridge.onActivityResult(started.requestCode, result.resultCode, result.resultIntent)}")
    }
}
