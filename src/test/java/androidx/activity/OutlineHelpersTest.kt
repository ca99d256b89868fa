/*
 * Checks two Outline helpers under Robolectric. The back-callback cast must return null for null
 * and the same object for a real callback, and must throw ClassCastException for any other type.
 * setColorMode must overwrite the configuration's whole colour mode rather than merge bits into
 * it.
 */
package androidx.activity

import android.content.res.Configuration
import android.window.OnBackInvokedCallback
import androidx.activity.ComponentDialogExternalSyntheticApiModelOutline0 as Outline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutlineHelpersTest {
    @Test
    fun castToBackInvokedCallbackKeepsNullAndRejectsOtherTypes() {
        assertNull(Outline.castToBackInvokedCallback(null))
        val callback = OnBackInvokedCallback {}
        assertSame(callback, Outline.castToBackInvokedCallback(callback))
        assertThrows(ClassCastException::class.java) { Outline.castToBackInvokedCallback("not a callback") }
    }

    @Test
    fun setColorModeReplacesTheWholeValue() {
        val configuration = Configuration()
        // Two bits are set first. A helper that ORed or masked the new value in would keep the
        // wide-gamut bit and fail the equality below.
        configuration.colorMode = Configuration.COLOR_MODE_WIDE_COLOR_GAMUT_YES or Configuration.COLOR_MODE_HDR_YES
        Outline.setColorMode(configuration, Configuration.COLOR_MODE_HDR_NO)
        assertEquals(Configuration.COLOR_MODE_HDR_NO, configuration.colorMode)
    }
}
