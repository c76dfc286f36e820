@file:JvmName("FragmentUtils")

package com.pelterio.ambalabreakingnews.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

private fun slidingTransaction(fragmentManager: FragmentManager): FragmentTransaction {
    return fragmentManager.beginTransaction()
        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
}

/**
 * Adds the fragment over what containerId holds, sliding in, and puts the transaction on the back
 * stack under tag.
 */
fun addSlidingFragmentBackStack(fragmentManager: FragmentManager, fragment: Fragment, tag: String, containerId: Int) {
    slidingTransaction(fragmentManager).add(containerId, fragment, tag).addToBackStack(tag).commit()
}

@JvmName("addSlidingFragmentBackStackTo")
fun FragmentManager.addSlidingFragmentBackStack(fragment: Fragment, tag: String, containerId: Int) {
    addSlidingFragmentBackStack(this, fragment, tag, containerId)
}

/**
 * Replaces what containerId holds with the fragment, sliding in, and puts the transaction on the
 * back stack under tag.
 */
fun replaceSlidingFragmentBackStack(fragmentManager: FragmentManager, fragment: Fragment, tag: String, containerId: Int) {
    slidingTransaction(fragmentManager).replace(containerId, fragment, tag).addToBackStack(tag).commit()
}
