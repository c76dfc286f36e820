package com.pelterio.ambalabreakingnews

import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.fragments.AllFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NewsTabsTest : AppTest() {

    private fun newsFragment(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.flContainer) as NewsFragment

    @Test
    fun allNewsPagesOnScrollUntilNextPageNumberIsEmpty() {
        val home = launchHome()
        val all = newsFragment(home).childFragmentManager.fragments.first { it is AllFragment }
        val list = listWith(all, 5)
        assertEquals("आपका-शहर", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(server.baseUrl + "news/2", shadowOf(all.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        for (count in listOf(10, 15, 16)) {
            scrollToEnd(all)
            listWith(all, count)
        }
        // The last page was not full: next_page_no is "" and scrolling asks for nothing more.
        scrollToEnd(all)
        settle()
        assertEquals(listOf("0", "1", "2", "3"), apiCalls("news_list").filter { it["news_type"] == "" }.map { it["page_no"] })
    }

    @Test
    fun categoryTabLoadsWhenShownAndStopsPagingAfterAnEmptyPage() {
        val home = launchHome()
        val news = newsFragment(home)
        listWith(news.childFragmentManager.fragments.first { it is AllFragment }, 5)
        assertEquals(emptyList<String>(), apiCalls("news_list").mapNotNull { it["category_name"] })

        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        val crime = news.childFragmentManager.fragments.first { it is NewsDataFragment4 }
        val list = listWith(crime, 5)
        assertEquals("क्राइम", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        // The first page came full, so the next is asked for; it is empty, which stops paging.
        scrollToEnd(crime)
        waitUntil("page 1") { apiCalls("news_list").any { it["page_no"] == "1" } }
        scrollToEnd(crime)
        settle()
        assertEquals(listOf("0", "1"), apiCalls("news_list").filter { it["category_name"] == "क्राइम" }.map { it["page_no"] })
        assertEquals(5, list.adapter!!.itemCount)
    }
}
