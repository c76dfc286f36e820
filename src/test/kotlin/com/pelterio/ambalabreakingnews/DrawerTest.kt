package com.pelterio.ambalabreakingnews

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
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

    private inline fun <reified T : Fragment> choose(home: HomeActivity, itemId: Int, containerId: Int = R.id.flContainerMain): T {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        var shown: Fragment? = null
        waitUntil(T::class.java.simpleName) { home.supportFragmentManager.findFragmentById(containerId).also { shown = it } is T }
        return shown as T
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val home = launchHome()

        val crime = choose<CatFragment>(home, R.id.nav_crime)
        val crimeRows = listWith(crime, 5)
        assertEquals("क्राइम", crimeRows.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("0"), apiCalls("news_list").filter { it["category_name"] == "क्राइम" }.map { it["page_no"] })

        val videos = choose<VideoFragment>(home, R.id.nav_videos)
        val videoRows = listWith(videos, 2)
        assertEquals("सदर बाज़ार में दिवाली की रौनक - पूरी खबर पढ़ें।", videoRows.getChildAt(0).findViewById<TextView>(R.id.tvNews).text.toString())

        val about = choose<HumSeFragment>(home, R.id.nav_ham)
        assertEquals(home.getString(R.string.menu_ham_se), about.requireView().findViewById<TextView>(R.id.tvTbTitle).text.toString())

        choose<SentNewsFragment>(home, R.id.newsSend)
        choose<NewsFragment>(home, R.id.nav_all, R.id.flContainer)

        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.inviteFriend, 0)
        val invite = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(home.getString(R.string.downloadMesssage) + "\n\n" + home.getString(R.string.app_link) + home.packageName,
            invite.getStringExtra(Intent.EXTRA_TEXT))
        assertNotNull(invite.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
