package com.pelterio.ambalabreakingnews

import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pelterio.ambalabreakingnews.repository.retrofit.BASE_URL
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.fragments.AllFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NewsTabsTest : AppTest() {

    private fun newsFragment(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.flContainer) as NewsFragment

    /** Opens a second news screen from the drawer and goes back, which makes the first one's views anew. */
    private fun leaveAndComeBack(home: HomeActivity) {
        val news = newsFragment(home)
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_all, 0)
        waitUntil("a second news screen") { newsFragment(home) !== news }
        home.onBackPressed()
        waitUntil("the first news screen") { newsFragment(home) === news }
        settle()
    }

    @Test
    fun allNewsPagesOnScrollUntilNextPageNumberIsEmpty() {
        val home = launchHome()
        val all = newsFragment(home).childFragmentManager.fragments.first { it is AllFragment }
        val list = listWith(all, 5)
        assertEquals("आपका-शहर", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(server.baseUrl + "news/2", shadowOf(all.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // A page that could not be had is asked for again on the next scroll.
        BASE_URL = unreachableUrl()
        assertEquals(home.getString(R.string.networkError), snackbarAfter(home) { scrollToEnd(all) })
        BASE_URL = server.baseUrl
        for (count in listOf(10, 15, 16)) {
            scrollToEnd(all)
            listWith(all, count)
        }
        // The last page was not full: next_page_no is "" and scrolling asks for nothing more.
        scrollToEnd(all)
        settle()
        assertEquals(listOf("0", "1", "2", "3"), apiCalls("news_list").filter { it["news_type"] == "" }.map { it["page_no"] })

        leaveAndComeBack(home)
        assertEquals(16, all.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(server.baseUrl + "news/2", shadowOf(all.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun categoryTabLoadsWhenShownAndStopsPagingAfterAnEmptyPage() {
        val home = launchHome()
        val news = newsFragment(home)
        listWith(news.childFragmentManager.fragments.first { it is AllFragment }, 5)
        assertEquals(emptyList<String>(), apiCalls("news_list").mapNotNull { it["category_name"] })

        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(4)!!.select()
        val crime = news.childFragmentManager.fragments.first { it is NewsDataFragment4 }
        val list = listWith(crime, 5)
        assertEquals("क्राइम", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        val crimePages = { apiCalls("news_list").filter { it["category_name"] == "क्राइम" }.map { it["page_no"] } }
        // Shown again, or with its views made anew, the tab keeps its rows and asks for nothing.
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(4)!!.select()
        leaveAndComeBack(home)
        listWith(crime, 5)
        assertEquals(listOf("0"), crimePages())

        // A page that could not be had is asked for again on the next scroll.
        BASE_URL = unreachableUrl()
        scrollToEnd(crime)
        waitUntil("the loader to close") { !ShadowDialog.getLatestDialog().isShowing }
        BASE_URL = server.baseUrl
        // The first page came full, so the next is asked for; it is empty, which stops paging.
        scrollToEnd(crime)
        waitUntil("page 1") { "1" in crimePages() }
        scrollToEnd(crime)
        settle()
        assertEquals(listOf("0", "1"), crimePages())
        assertEquals(5, crime.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
