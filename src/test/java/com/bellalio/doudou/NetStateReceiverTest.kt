/*
 * Checks the app-wide network receiver that App registers. A connectivity broadcast with no active
 * network clears NetStateReceiver.isNetworkAvailable and opens EmptyActivity in a new task. A
 * second, app-specific action sent after the network is restored sets the flag again, and
 * onTerminate removes the receiver.
 */
package com.bellalio.doudou

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetStateReceiverTest {

    @Test
    fun appWatchesNetworkAndOpensEmptyPageWhenItIsGone() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val online = manager.activeNetworkInfo
        val network = shadowOf(manager)
        network.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcasts are delivered on the main looper, so it is idled before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(NetStateReceiver.isNetworkAvailable)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(EmptyActivity::class.java.name, opened.component!!.className)
        // The start comes from the application context, which has no task of its own, hence the
        // new-task flag.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        network.setActiveNetworkInfo(online)
        app.sendBroadcast(Intent("com.zqhy.app.core.net.conn.CONNECTIVITY_CHANGE"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(NetStateReceiver.isNetworkAvailable)
        app.onTerminate()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is NetStateReceiver })
    }
}
