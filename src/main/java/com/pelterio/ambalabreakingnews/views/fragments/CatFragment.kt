package com.pelterio.ambalabreakingnews.views.fragments

import android.os.Bundle
import com.pelterio.ambalabreakingnews.views.fragments.tabsFragments.NewsDataFragment

/**
 * One category's news opened from the drawer: a category page that loads as soon as it opens,
 * as a tab does when it is shown.
 */
class CatFragment : NewsDataFragment() {

    override fun init() {
        super.init()
        userVisibleHint = true
    }

    companion object {
        fun newInstance(categoryName: String): CatFragment {
            val fragment = CatFragment()
            val bundle = Bundle()
            bundle.putString("title", categoryName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
