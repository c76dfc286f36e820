/*
 * Checks the start path. SplashActivity asks for breaking_news page 0 and joins the titles into
 * the ticker extra for HomeActivity, which shows the ticker, opens NewsFragment and fills the
 * notification badge. With no server reachable, the splash still moves on and passes an empty
 * ticker.
 */
package com.pelterio.ambalabreakingnews

import android.content.Intent
import android.widget.TextView
import com.pelterio.ambalabreakingnews.repository.retrofit.BASE_URL
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.activities.SplashActivity
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {

    @Test
    fun splashLoadsBreakingNewsThenHomeShowsTickerNewsAndBadge() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitUntil("HomeActivity to be started") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        val ticker = next!!.getStringExtra("breaking_news")!!
        // Uses startsWith, not equals: each title is followed by " , ", and only the first two
        // titles are pinned here.
        assertTrue(ticker, ticker.startsWith("अंबाला कैंट में नई सड़क का उद्घाटन , सदर बाज़ार में दिवाली की रौनक , "))
        assertEquals(listOf("0"), apiCalls("breaking_news").map { it["page_no"] })

        // Built from the splash's own intent, so the extra reaches HomeActivity as it would in a
        // real launch.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        assertEquals(ticker, home.findViewById<TextView>(R.id.tvMoving).text.toString())
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.flContainer) is NewsFragment)
        waitUntil("the notification badge") { home.findViewById<TextView>(R.id.tvCount).text.toString() == "2" }
    }

    @Test
    fun splashMovesOnWithAnEmptyTickerWhenTheBreakingNewsCannotBeHad() {
        // Points at a port that was just freed, so connections are refused rather than left
        // waiting.
        BASE_URL = unreachableUrl()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitUntil("HomeActivity to be started") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        assertEquals("", next!!.getStringExtra("breaking_news"))
    }
}
