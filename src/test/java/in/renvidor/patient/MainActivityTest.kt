/*
 * Checks MainActivity's launch: a splash dialog is showing, the launch intent's data URI is handed
 * to CleverTapModule as the initial URI, and the React component "Patient" is loaded. A later
 * intent must then become the activity's intent.
 */
package `in`.renvidor.patient

import android.content.Intent
import android.net.Uri
import com.clevertap.react.CleverTapModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchShowsSplashHandsUriToCleverTapAndLoadsPatient() {
        val uri = Uri.parse("patient://open/doctor/7")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setData(uri)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()

        // Right after setup, the most recent dialog must still be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(uri, CleverTapModule.getInitialUri())
        assertEquals("Patient", controller.get().reactActivityDelegate.loadedComponentName)

        val later = Intent(Intent.ACTION_VIEW, Uri.parse("patient://open/visit/9"))
        controller.newIntent(later)
        // assertSame requires the delivered intent object itself, not a copy.
        assertSame(later, controller.get().intent)
    }
}
