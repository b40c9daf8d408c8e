/*
 * Walks the app's start as a chain of screens. It builds the launcher activity, prints its class,
 * its title and any URL its web view loaded, then advances the main looper one second so delayed
 * starts fire. It repeats with whatever activity that screen started next, and the loop ends when
 * a screen starts nothing.
 */
package com.bellalio.doudou

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start: Robolectric is the host. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            val url = activity.findViewById<WebView?>(R.id.webView)?.let { shadowOf(it).lastLoadedUrl }
            println("On screen: ${activity.javaClass.simpleName}, title: ${activity.title}" + (url?.let { ", loaded: $it" } ?: ""))
            // One second covers the splash delay checked in SplashActivityTest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
