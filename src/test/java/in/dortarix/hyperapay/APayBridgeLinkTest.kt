/*
 * Checks linkAmazonPay. With an activity, it makes a PKCE code verifier, replies it to the
 * verifier callback, and starts AuthActivity for result with request code 111, carrying the
 * verifier's S256 challenge in an AuthRequestState. Without an activity, it replies an error text
 * to the verifier callback instead. The link outcome does not come from onActivityResult; it comes
 * from duiAmazonLinkStatus, which replies to the auth callback saved at link time.
 */
package `in`.dortarix.hyperapay

import android.app.Activity
import androidx.work.testing.WorkManagerTestInitHelper
import authstate.AuthRequestState
import com.amazon.identity.auth.apay.activity.AuthActivity
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.renvidor.patient.MainActivity
import java.security.MessageDigest
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class APayBridgeLinkTest {
    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    }

    private fun calls(components: BridgeComponents) =
        (components.callbackInvoker as BridgeComponents.RecordingCallbackInvoker).calls

    @Test
    fun linkStartsAuthActivityWithTheVerifiersChallenge() {
        // MainActivity is set up as the host, so the start request is recorded on its shadow.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val components = BridgeComponents(activity, activity)
        val bridge = APayBridge(components)

        bridge.linkAmazonPay("seller-1", "authCb", "verifierCb")

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(111, started.requestCode)
        assertEquals(AuthActivity::class.java.name, started.intent.component!!.className)
        // The verifier callback must be the only call so far, and its payload is the raw verifier.
        val verifier = calls(components).single().removePrefix("verifierCb(").removeSuffix(")")
        // RFC 7636 limits a verifier to unreserved characters and 43 to 128 of them.
        assertTrue(verifier, verifier.matches(Regex("[A-Za-z0-9._~-]{43,128}")))
        // S256 challenge: the SHA-256 digest of the verifier's bytes, base64url without padding,
        // so the 32-byte digest gives 43 characters.
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        // The extra's codeVerifier field must hold the computed challenge.
        assertEquals(challenge, started.intent.getParcelableExtra<AuthRequestState>("AuthRequest")!!.codeVerifier)

        // The link result comes back later through JavaScript; 111 is not a charge result.
        assertFalse(bridge.onActivityResult(111, Activity.RESULT_OK, null))
        // The status is passed through unchanged to the auth callback saved at link time.
        bridge.duiAmazonLinkStatus("LINKED")
        assertEquals("authCb(LINKED)", calls(components).last())
    }

    @Test
    fun linkWithoutActivityTellsTheVerifierCallback() {
        val components = BridgeComponents(RuntimeEnvironment.getApplication(), null)
        APayBridge(components).linkAmazonPay("seller-1", "authCb", "verifierCb")
        // Without an activity, the error text goes to the verifier callback and the auth callback
        // is never called.
        assertEquals(listOf("verifierCb(Activity Context is null)"), calls(components))
    }
}
