/*
 * Feeds AuthListenerAdapter a success bundle and then an error, and records in one list, in order,
 * what its wrapped listener is told. The profile bundle nested under the PROFILE key must arrive
 * as a User whose userInfo equals the bundle's strings as a map. The AuthError must be handed on
 * as the same object, not a copy.
 */
package auth.listener

import android.os.Bundle
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.Listener
import com.amazon.identity.auth.device.api.authorization.User
import com.amazon.identity.auth.device.authorization.api.AuthzConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthListenerAdapterTest {
    @Test
    fun profileBundleReachesTheListenerAsUser() {
        val told = mutableListOf<Any?>()
        val adapter = AuthListenerAdapter(object : Listener<User, AuthError> {
            override fun onSuccess(result: User) { told += result.userInfo }
            override fun onError(error: AuthError) { told += error }
        })
        val profile = Bundle().apply { putString("user_id", "amzn1.account.A"); putString("name", "Asha") }

        adapter.onSuccess(Bundle().apply { putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.`val`, profile) })
        val error = AuthError("no profile")
        adapter.onError(error)

        // The first entry comes from onSuccess and the second from onError, so the list order also
        // checks that each call reached the matching listener method.
        assertEquals(mapOf("user_id" to "amzn1.account.A", "name" to "Asha"), told[0])
        assertSame(error, told[1])
    }
}
