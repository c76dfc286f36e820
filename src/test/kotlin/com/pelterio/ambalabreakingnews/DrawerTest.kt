/*
 * Walks the navigation drawer from one HomeActivity. Each menu action is triggered by id, and the
 * screen it shows is checked against the sample data, the server's recorded requests or the invite
 * share intent.
 */
package com.pelterio.ambalabreakingnews

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.pelterio.ambalabreakingnews.views.fragments.CatFragment
import com.pelterio.ambalabreakingnews.views.fragments.HumSeFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.SentNewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {

    @Test
    fun drawerItemsOpenTheirScreens() {
        val home = launchHome()

        val crime = fromDrawer<CatFragment>(home, R.id.nav_crime)
        // 5 and the 2 below are the row counts expected from the sample data for this category and
        // for videos.
        val crimeRows = listWith(crime, 5)
        assertEquals("क्राइम", crimeRows.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        // Only one request for this category is allowed, for page 0; a second load on opening
        // would show up here.
        assertEquals(listOf("0"), apiCalls("news_list").filter { it["category_name"] == "क्राइम" }.map { it["page_no"] })

        val videos = fromDrawer<VideoFragment>(home, R.id.nav_videos)
        val videoRows = listWith(videos, 2)
        assertEquals("सदर बाज़ार में दिवाली की रौनक - पूरी खबर पढ़ें।", videoRows.getChildAt(0).findViewById<TextView>(R.id.tvNews).text.toString())

        val about = fromDrawer<HumSeFragment>(home, R.id.nav_ham)
        assertEquals(home.getString(R.string.menu_ham_se), about.requireView().findViewById<TextView>(R.id.tvTbTitle).text.toString())
        // Back from the about screen, the video list's views are made anew with the same rows.
        home.onBackPressed()
        waitUntil("the video list") { home.supportFragmentManager.findFragmentById(R.id.flContainerMain) === videos }
        listWith(videos, 2)
        // Leaves time for any reload that the return might start; a count still at 2 shows the
        // rows were not appended again.
        settle()
        assertEquals(2, videos.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        fromDrawer<SentNewsFragment>(home, R.id.newsSend)
        // nav_all shows its screen in flContainer rather than the main container.
        fromDrawer<NewsFragment>(home, R.id.nav_all, R.id.flContainer)

        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.inviteFriend, 0)
        // The started activity is a chooser, and the share intent rides inside it as EXTRA_INTENT.
        val invite = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(home.getString(R.string.downloadMesssage) + "\n\n" + home.getString(R.string.app_link) + home.packageName,
            invite.getStringExtra(Intent.EXTRA_TEXT))
        // A stream URI must be attached alongside the text.
        assertNotNull(invite.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
