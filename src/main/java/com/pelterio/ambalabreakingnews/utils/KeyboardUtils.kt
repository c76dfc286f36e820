/*
 * Shows and hides the soft keyboard through InputMethodManager; hiding needs a fragment's window
 * token, showing needs only a context.
 */
@file:JvmName("KeyboardUtils")

package com.pelterio.ambalabreakingnews.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Does nothing when the fragment has no context.
 */
fun Fragment.hideKeyboard() {
    val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(fragment: Fragment) {
    fragment.hideKeyboard()
}

/**
 * Toggles, so if the keyboard is already up this hides it.
 */
fun openKeyboard(context: Context) {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}
