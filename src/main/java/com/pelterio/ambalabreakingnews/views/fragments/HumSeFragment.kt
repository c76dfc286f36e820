package com.pelterio.ambalabreakingnews.views.fragments

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pelterio.ambalabreakingnews.R

/**
 * The "about us" screen of the drawer: a title and a short text.
 */
class HumSeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_hum_se
    }

    override fun bindViews(view: View) {
        view.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.menu_ham_se)
        view.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener { parentFragmentManager.popBackStackImmediate() }
    }

    override fun init() {
    }
}
