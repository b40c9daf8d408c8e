/*
 * Checks the fallback page shown when the web view's main frame fails to load. Each test builds a
 * MainActivity, fires an error through its web view client, and picks up the EmptyActivity it
 * started for request code 1. The test then drives that page's refresh button or back key.
 * Connectivity is switched by setting Robolectric's active network to null, then back to the value
 * captured at the start, so online means whatever the test runtime reports by default.
 */
package com.bellalio.doudou

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class EmptyActivityTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    /**
     * Captured before any test clears the network, so it can be restored later to bring the
     * network back.
     */
    private val online = manager.activeNetworkInfo
    private val network = shadowOf(manager)
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = main.findViewById<WebView>(R.id.webView)

    /**
     * Besides returning the built fallback page, this checks that the web view was already blanked
     * to about:blank when MainActivity started it for a result with code 1.
     */
    private fun openEmpty(): EmptyActivity {
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        return Robolectric.buildActivity(EmptyActivity::class.java, started.intent).setup().get()
    }

    /**
     * Minimal request whose isForMainFrame flag decides whether an error counts as a page failure
     * or only as a failed sub-resource.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(if (mainFrame) "http://app.example/list" else "http://app.example/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun loadErrorOpensEmptyPageThatReturnsToFailedPageOnceOnline() {
        val failed = "http://app.example/list"
        // The failed URL goes into history before about:blank, so going back from the blank page
        // lands on the failed URL, which the last assertion expects.
        shadowOf(webView).pushEntryToHistory(failed)
        shadowOf(webView).webViewClient.onReceivedError(webView, request(true), null)
        shadowOf(webView).pushEntryToHistory("about:blank")
        val empty = openEmpty()
        // With no active network, the refresh click only shows a toast and the fallback page stays
        // open.
        network.setActiveNetworkInfo(null)
        empty.findViewById<View>(R.id.tv_refresh).performClick()
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
        // Once the network is back, the same click finishes with RESULT_OK, and passing that
        // result to MainActivity puts the failed URL back in the web view.
        network.setActiveNetworkInfo(online)
        empty.findViewById<View>(R.id.tv_refresh).performClick()
        assertTrue(empty.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(empty).resultCode)
        shadowOf(main).receiveResult(empty.intent, Activity.RESULT_OK, shadowOf(empty).resultIntent)
        assertEquals(failed, webView.url)
    }

    @Test
    fun subResourceErrorsKeepThePage() {
        shadowOf(webView).webViewClient.onReceivedError(webView, request(false), null)
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, request(false), null)
        assertNull(shadowOf(main).nextStartedActivity)
        // The last loaded URL is still the first-run page, so neither sub-resource error reloaded
        // anything.
        assertEquals("http://app.example/popup?tgid=ge2009002", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun httpErrorOpensEmptyPageAndKeyPressReturnsWhenOnline() {
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, request(true), null)
        val empty = openEmpty()
        // Back while online acts like a successful refresh and finishes with RESULT_OK.
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(empty.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(empty).resultCode)
    }

    @Test
    fun keyPressOfflineFinishesEveryActivityAndExits() {
        shadowOf(webView).webViewClient.onReceivedError(webView, request(true), null)
        val empty = openEmpty()
        network.setActiveNetworkInfo(null)
        // The manager turns the expected System.exit into a SecurityException, so the test
        // survives the exit and can still inspect state. checkPermission is overridden to let
        // every other check pass, and the manager is removed in finally so later tests are
        // unaffected.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit")
        })
        try {
            empty.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            fail("no exit")
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        // Both pages must be finishing, so the exit closed every open activity and not just the
        // fallback.
        assertTrue(main.isFinishing && empty.isFinishing)
    }
}
