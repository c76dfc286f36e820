/*
 * Covers the ways out of screens. The home icon restarts HomeActivity with the ticker it was
 * given, back pops a drawer screen before it finishes HomeActivity, and back on SplashActivity
 * starts a new SplashActivity while finishing the current one.
 */
package com.pelterio.ambalabreakingnews

import android.view.View
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.activities.SplashActivity
import com.pelterio.ambalabreakingnews.views.fragments.HumSeFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeAndBackTest : AppTest() {

    @Test
    fun homeIconRelaunchesHomeWithTheCurrentTicker() {
        // A ticker other than the default shows that the extra is passed on, not rebuilt.
        val home = launchHome("A , B , ")
        home.findViewById<View>(R.id.ivHome).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("A , B , ", next.getStringExtra("breaking_news"))
        assertTrue(home.isFinishing)
    }

    @Test
    fun backPopsScreensThenClosesHomeWhileSplashRelaunchesItself() {
        val home = launchHome()
        fromDrawer<HumSeFragment>(home, R.id.nav_ham)
        home.onBackPressed()
        // Popping empties flContainerMain, while the news tabs underneath in flContainer stay.
        waitUntil("the about screen to close") { home.supportFragmentManager.findFragmentById(R.id.flContainerMain) == null }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.flContainer) is NewsFragment)
        assertFalse(home.isFinishing)
        // With nothing left to pop, the second back finishes the activity.
        home.onBackPressed()
        assertTrue(home.isFinishing)

        // Built without waiting for it, since only its back behavior is checked.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.onBackPressed()
        assertEquals(SplashActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
