/*
 * Checks MainActivity's web view behaviour: the first-run page, the switch to home once the page
 * calls the bridge, links kept inside the web view, titles copied to the action bar, and back-key
 * handling. Each test builds a fresh MainActivity. Popup and home are the URLs expected on the
 * first start and on later starts.
 */
package com.bellalio.doudou

import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val popup = "http://app.example/popup?tgid=ge2009002"
    private val home = "http://app.example/?tgid=ge2009002"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)

    /**
     * Sends a full down-and-up pair so the press goes through the same key dispatch as a real back
     * button.
     */
    private fun back() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun firstRunPageCallsBridgeThenHomeLoads() {
        assertEquals(popup, shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("android") as JavaScriptInterface
        // The bridge is called off the main thread, as a page would call it, and the main looper
        // is then idled so any work the call posted back to it runs before the check.
        Thread { bridge.setInit() }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(home, shadowOf(webView).lastLoadedUrl)
        // A second start must read the saved flag and open the home page directly.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(home, shadowOf(next.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun linksOpenInsideAndPageTitleShowsInActionBar() {
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "http://app.example/list"))
        assertEquals("http://app.example/list", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "列表")
        assertEquals("列表", activity.supportActionBar!!.title)
    }

    @Test
    fun backGoesBackExceptOnHomePagesWhereTwoPressesLeave() {
        // Keys other than back are not consumed and show no toast.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(0, ShadowToast.shownToastCount())
        shadowOf(webView).pushEntryToHistory("http://app.example/list")
        shadowOf(webView).pushEntryToHistory("http://app.example/detail")
        back()
        assertEquals("http://app.example/list", webView.url)
        // A URL with the same tgid query as home counts as a home page: the first back only shows
        // the exit toast, and the second finishes the activity.
        shadowOf(webView).pushEntryToHistory("http://app.example/home?tgid=ge2009002")
        back()
        assertEquals("http://app.example/home?tgid=ge2009002", webView.url)
        assertEquals("再按一次退出doudou", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }
}
