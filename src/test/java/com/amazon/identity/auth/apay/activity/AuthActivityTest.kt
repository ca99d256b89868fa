/*
 * Drives AuthActivity through sign-in as AmazonPay.startAuthorize launches it from MainActivity.
 * The test covers the Custom Tab URL it opens, the redirect or "authResponse" extra that ends it,
 * the cancel button, the back key, a recreated instance, and a missing key or missing extras. It
 * also checks that signOut reaches its callback. The helpers are used in order: addApiKey supplies
 * the client-id asset, launch starts the activity from the host's recorded request, and deliver
 * and redirect hand it new intents. Outcomes are read from the shadow's result code and its
 * "AUTH_STATUS", "authCode", "lwaClientId" and "ERROR" extras.
 */
package com.amazon.identity.auth.apay.activity

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.work.testing.WorkManagerTestInitHelper
import com.amazon.android.amazonpay.api.AmazonPay
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayCallback
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.authorization.AuthCancellation
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.amazon.identity.auth.device.authorization.R
import `in`.renvidor.patient.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the host activity is built only in tests that use it, after setUp has prepared
     * WorkManager and InstrumentUtil.
     */
    private val host by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * Captured when the test instance is created, before anything runs, so tearDown can undo any
     * handler a test left installed.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        InstrumentUtil.initWithReset(app, "merchant-1")
    }

    @After
    fun tearDown() = Thread.setDefaultUncaughtExceptionHandler(crashHandler)

    /** The merchant's sign-in key is not shipped: an apk holding only the asset is added for the test. */
    private fun addApiKey() {
        // deleteOnExit removes the temporary apk when the JVM exits.
        val apk = File.createTempFile("api_key", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use {
            // The "assets/" prefix is what makes the file visible as the asset "api_key.txt".
            it.putNextEntry(ZipEntry("assets/api_key.txt"))
            // The grant test expects lwaClientId "client-1", so the trailing newline must be
            // dropped wherever the key is read.
            it.write("client-1\n".toByteArray())
        }
        // addAssetPath is deprecated but still merges the apk's assets into app.assets for this
        // run.
        @Suppress("DEPRECATION") app.assets.addAssetPath(apk.path)
    }

    /** AuthActivity started as AmazonPay.startAuthorize starts it, with one extra scope. */
    private fun launch(): ActivityController<AuthActivity> {
        // Request code 111 must reappear on the recorded request; "extra::scope" is appended after
        // the two fixed scopes checked in the grant test.
        AmazonPay.startAuthorize("client-1", "challenge-1", host, 111, listOf("extra::scope"))
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(111, started.requestCode)
        // setup() creates, starts and resumes the activity on the exact intent the host recorded.
        return Robolectric.buildActivity(AuthActivity::class.java, started.intent).setup()
    }

    /** An intent reaching the activity while the Custom Tab covers it. */
    private fun deliver(c: ActivityController<AuthActivity>, intent: Intent) =
        c.pause().stop().newIntent(intent).restart().resume()

    /** The sign-in page's redirect; browsers add extras of their own. */
    private fun redirect(c: ActivityController<AuthActivity>, query: String) =
        deliver(c, Intent(Intent.ACTION_VIEW, Uri.parse("amzn://in.renvidor.patient?$query")).putExtra("browser", 1))

    private fun assertResult(a: AuthActivity, code: Int, status: String?) {
        assertTrue(a.isFinishing)
        // For a null status, getStringExtra returns null, so passing null asserts that AUTH_STATUS
        // is absent.
        assertEquals(code, shadowOf(a).resultCode)
        assertEquals(status, shadowOf(a).resultIntent.getStringExtra("AUTH_STATUS"))
    }

    private fun error(a: AuthActivity) =
        shadowOf(a).resultIntent.getParcelableExtra<AmazonPayError>("ERROR")!!.let { "${it.code}:${it.message}" }

    @Test
    fun redirectWithCodeGrants() {
        addApiKey()
        val c = launch()
        // The first start recorded on the activity itself is the Custom Tab with the sign-in URL.
        val tab = shadowOf(c.get()).nextStartedActivity
        assertEquals("com.android.chrome", tab.`package`)
        // Scopes are joined by single spaces in request order: the two fixed scopes first, then
        // the caller's scope.
        assertEquals("payments::conduct_silentpay profile:user_id extra::scope", tab.data!!.getQueryParameter("scope"))
        assertEquals("challenge-1", tab.data!!.getQueryParameter("code_challenge"))

        // A query of "code=abc" is expected to grant and return "abc" as authCode.
        redirect(c, "code=abc")
        assertResult(c.get(), RESULT_OK, "GRANTED")
        assertEquals("abc", shadowOf(c.get()).resultIntent.getStringExtra("authCode"))
        assertEquals("client-1", shadowOf(c.get()).resultIntent.getStringExtra("lwaClientId"))
    }

    @Test
    fun deniedOrFailedRedirect() {
        addApiKey()
        // An access_denied error counts as a refusal (RESULT_OK with DENIED); any other error,
        // such as server_error, cancels with an ERROR extra and no status.
        val denied = launch().also { redirect(it, "error=access_denied") }.get()
        assertResult(denied, RESULT_OK, "DENIED")
        val failed = launch().also { redirect(it, "error=server_error") }.get()
        assertResult(failed, RESULT_CANCELED, null)
        assertEquals("AUTH_ERROR:START_BROWSING_ERROR", error(failed))
    }

    @Test
    fun cancelButtonDeniesAndLateCallbacksAreIgnored() {
        addApiKey()
        val a = launch().get()
        // The cancel button ends the activity as DENIED with RESULT_OK.
        a.findViewById<View>(R.id.cancelBtn)!!.performClick()
        assertResult(a, RESULT_OK, "DENIED")
        val result = shadowOf(a).resultIntent

        a.onAuthorizeSuccess(AuthorizeResult(Bundle()))
        a.onAuthorizeError(AuthError("late"))
        a.onAuthorizeCancel(AuthCancellation(Bundle().apply { putString("causeId", "CANCELLED") }))
        a.onBackPressed()
        // assertSame checks identity, so the late callbacks and back press must not set even an
        // equal new result.
        assertSame(result, shadowOf(a).resultIntent)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun backDenies() {
        addApiKey()
        val a = launch().get()
        // Back also denies, but with RESULT_CANCELED, unlike the cancel button's RESULT_OK.
        a.onBackPressed()
        assertResult(a, RESULT_CANCELED, "DENIED")
        a.onAuthorizeError(AuthError("late"))
        // The late error must leave the DENIED status in place.
        assertEquals("DENIED", shadowOf(a).resultIntent.getStringExtra("AUTH_STATUS"))
    }

    /** A recreated instance never called authorize: the answer must come as an "authResponse" extra. */
    @Test
    fun recreatedActivityReadsAuthResponse() {
        addApiKey()
        // recreate() builds a fresh instance. "state=1" carries no code, so it must fail with
        // AUTH_FAILURE.
        val noCode = launch().apply { recreate(); deliver(this, Intent().putExtra("authResponse", "state=1")) }.get()
        assertResult(noCode, RESULT_CANCELED, null)
        assertEquals("AUTH_ERROR:AUTH_FAILURE", error(noCode))

        val code = launch().apply { recreate(); deliver(this, Intent().putExtra("authResponse", "code=xyz")) }.get()
        assertResult(code, RESULT_OK, "GRANTED")
        assertEquals("xyz", shadowOf(code).resultIntent.getStringExtra("authCode"))

        // With no answer at all it cancels itself.
        val none = launch().apply { recreate() }.get()
        // Advancing 1500 ms runs the delayed self-cancel that a recreated instance posts when no
        // answer arrives.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals("AUTH_ERROR:AuthCancelled", error(none))

        // Destroyed while "Canceling" shows: the delayed finish must not run on the cleared state.
        val gone = launch().apply { recreate() }
        // After 300 ms the cancel is under way but the delayed finish has not run; destroying now
        // and idling past it must leave no result intent.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        gone.pause().stop().destroy()
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(gone.get()).resultIntent)
    }

    @Test
    fun withoutKeyOrExtrasFinishesWithError() {
        // Without addApiKey there is no key asset, so launching finishes at once with
        // INVALID_API_KEY_ERROR.
        val noKey = launch().get()
        assertResult(noKey, RESULT_CANCELED, null)
        assertEquals("AUTH_ERROR:INVALID_API_KEY_ERROR", error(noKey))

        // An intent with no extras and only create(); the test pins just the AUTH_ERROR prefix,
        // not the exact error.
        val bare = Robolectric.buildActivity(AuthActivity::class.java, Intent(app, AuthActivity::class.java)).create().get()
        assertTrue(bare.isFinishing)
        assertEquals(RESULT_CANCELED, shadowOf(bare).resultCode)
        assertTrue(error(bare).startsWith("AUTH_ERROR:"))
    }

    @Test
    fun signOutReachesTheCallback() {
        val told = mutableListOf<Any?>()
        // A successful sign-out reports a null Bundle, which renders here as "success:null"; an
        // error would be recorded as the AmazonPayError itself.
        AmazonPay.signOut("client-1", object : AmazonPayCallback {
            override fun onSuccess(result: Bundle?) { told += "success:$result" }
            override fun onError(error: AmazonPayError) { told += error }
        }, host)
        assertEquals(listOf("success:null"), told)
    }
}
