/*
 * Follows a push message from arrival to screen. The broadcast posts a notification on the Default
 * channel, with its title stripped of HTML and a picture fetched from the portal. Its tap intent
 * opens SplashActivity, which shows the news in NotificationViewFragment, and back from there
 * starts HomeActivity with the breaking-news ticker. A second launch points the news page at a
 * port that never answers, to check that the screen can be left while its link preview waits.
 */
package com.pelterio.ambalabreakingnews

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.activities.SplashActivity
import com.pelterio.ambalabreakingnews.views.fragments.NotificationViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

class PushTest : AppTest() {

    @Test
    fun pushPostsANotificationWhoseTapShowsItsNewsOnTheSplashScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Addressed to the app's own package, with the gcm.notification extras that the push
        // receiver reads; the type, 4, is the news id that the details request carries later.
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("gcm.notification.type", "4")
            .putExtra("gcm.notification.title", "<b>चोरी के आरोप में दो गिरफ्तार</b>")
            .putExtra("gcm.notification.body", "पूरी खबर पढ़ें")
            .putExtra("gcm.notification.imageUrl", server.baseUrl + "news2.png"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil("the notification") { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications[0]
        assertEquals("Default", notification.channelId)
        assertEquals("चोरी के आरोप में दो गिरफ्तार", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // A big picture is present only if the image at the portal URL was downloaded.
        assertNotNull(notification.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE))

        // The tap's saved intent marks itself with pushnotification set to yes, and SplashActivity
        // is then launched with exactly that intent.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("yes", tap.getStringExtra("pushnotification"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        val view = shownIn<NotificationViewFragment>(splash, R.id.flContainerSplash).requireView()
        waitUntil("its title") { view.findViewById<TextView>(R.id.tvTitleTop).text.toString() == "चोरी के आरोप में दो गिरफ्तार" }
        assertEquals(listOf("4"), apiCalls("news_details").map { it["news_id"] })

        view.findViewById<android.view.View>(R.id.ivBack).performClick()
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The ticker begins with the first news title followed by " , ".
        assertTrue(home.getStringExtra("breaking_news")!!.startsWith("अंबाला कैंट में नई सड़क का उद्घाटन , "))

        // Left before its link preview comes (its page is on a host that holds it back), the screen
        // lets it go.
        ServerSocket(0).use { silent ->
            serveSample { it.replace("\"/n/4\"", "\"http://127.0.0.1:${silent.localPort}/n/4\"") }
            val again = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
            val leaving = shownIn<NotificationViewFragment>(again, R.id.flContainerSplash)
            val title = leaving.requireView().findViewById<TextView>(R.id.tvTitleTop)
            waitUntil("its title") { title.text.toString() == "चोरी के आरोप में दो गिरफ्तार" }
            again.onBackPressed()
            waitUntil("the news screen to go") { leaving.activity == null }
        }
        settle()
    }
}
