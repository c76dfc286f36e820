/*
 * Builds the home news screen as a ViewPager with a TabLayout bound to it. bindViews creates every
 * page fragment up front in a list of NewsObject entries, each pairing a tab title with its
 * fragment, and the pager adapter reads titles and fragments from that list by position. The tabs
 * and pages therefore share one order, and there is one source for both.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsObject
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment10
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment2
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment3
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment4
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment5
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment6
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment7
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment8

/**
 * The news tabs: all news first, then one page per category in the drawer's order. The pager
 * tells each page through setUserVisibleHint when it is shown, which is when a category page
 * loads.
 */
class NewsFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun bindViews(view: View) {
        // A page's position in this list is its tab's position. Each category page is created with
        // the same string that titles its tab.
        val pages = listOf(
            NewsObject(getString(R.string.news_view), AllFragment()),
            NewsObject(getString(R.string.menu_aapka_saher), NewsDataFragment.newInstance(getString(R.string.menu_aapka_saher))),
            NewsObject(getString(R.string.menu_ambala_bazar), NewsDataFragment2.newInstance(getString(R.string.menu_ambala_bazar))),
            NewsObject(getString(R.string.menu_ambala_reporter), NewsDataFragment3.newInstance(getString(R.string.menu_ambala_reporter))),
            NewsObject(getString(R.string.menu_news_crime), NewsDataFragment4.newInstance(getString(R.string.menu_news_crime))),
            NewsObject(getString(R.string.menu_dharm), NewsDataFragment5.newInstance(getString(R.string.menu_dharm))),
            NewsObject(getString(R.string.menu_khel), NewsDataFragment6.newInstance(getString(R.string.menu_khel))),
            NewsObject(getString(R.string.menu_muda_ambala), NewsDataFragment7.newInstance(getString(R.string.menu_muda_ambala))),
            NewsObject(getString(R.string.menu_rajniti), NewsDataFragment8.newInstance(getString(R.string.menu_rajniti))),
            NewsObject(getString(R.string.menu_savastha), NewsDataFragment10.newInstance(getString(R.string.menu_savastha)))
        )
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        // With a limit equal to the page count, every page is within reach of the current one. All
        // ten are therefore created and kept, not torn down when they leave the screen.
        viewPager.offscreenPageLimit = pages.size
        // The child manager holds the pages, so they live and go with this fragment.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = pages.size
            // Hands back the instance made in bindViews instead of creating a new fragment.
            override fun getItem(position: Int): Fragment = pages[position].fragment
            override fun getPageTitle(position: Int): CharSequence = pages[position].name
        }
        // Takes the tab labels from getPageTitle and keeps tab selection and page selection in
        // step.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    /**
     * All setup happens in bindViews.
     */
    override fun init() {
    }
}
