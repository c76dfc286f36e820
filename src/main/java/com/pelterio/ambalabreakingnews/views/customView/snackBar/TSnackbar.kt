/*
 * Wraps one Snackbar and exposes only its view and action color; make builds it and show moves it
 * to the top before displaying it.
 */
package com.pelterio.ambalabreakingnews.views.customView.snackBar

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar

/**
 * A Material Snackbar shown at the top of the screen instead of the bottom.
 */
class TSnackbar private constructor(private val snackbar: Snackbar) {

    val view: View
        get() = snackbar.view

    fun setActionTextColor(color: Int): TSnackbar {
        snackbar.setActionTextColor(color)
        return this
    }

    fun show() {
        // The cast holds only while the snackbar's layout params are FrameLayout.LayoutParams;
        // otherwise it throws.
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP
        // The params are set back so the view is laid out again with the new gravity.
        view.layoutParams = params
        snackbar.show()
    }

    companion object {
        fun make(view: View, text: CharSequence, duration: Int): TSnackbar {
            return TSnackbar(Snackbar.make(view, text, duration))
        }
    }
}
