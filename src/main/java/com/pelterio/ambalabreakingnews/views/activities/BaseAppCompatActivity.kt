/*
 * Gives activities a shared startup and shared feedback helpers. onCreate colours the status bar
 * according to isStatusBarTransparent, sets the layout from getLayoutId, then calls inIt, so
 * subclasses can reach their views inside inIt. A lazily built progress dialog is toggled through
 * showDialog and dismissDialog, and showSnackBar shows a styled TSnackbar over the content root.
 */
package com.pelterio.ambalabreakingnews.views.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.repository.UserPreferences
import com.pelterio.ambalabreakingnews.views.customView.snackBar.TSnackbar

abstract class BaseAppCompatActivity : AppCompatActivity() {
    /**
     * Built on first use by either showDialog or dismissDialog; since it is not cancelable, the
     * user cannot close it with back or an outside tap, so each showDialog needs a matching
     * dismissDialog.
     */
    private val mDialog: Dialog by lazy {
        Dialog(this).apply {
            // The no-title feature is requested before setContentView because the framework
            // rejects feature requests once content is added.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.layout_progress_wheel)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }
    }
    val userPreferences: UserPreferences by lazy { UserPreferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isStatusBarTransparent()) {
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.white_upper)
        }
        // Layout goes in before inIt so view lookups inside inIt find their targets.
        setContentView(getLayoutId())
        inIt()
    }

    fun showDialog() {
        // The isShowing guard makes repeated calls harmless; dismissDialog uses the same check.
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    fun dismissDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    abstract fun inIt()
    abstract fun isStatusBarTransparent(): Boolean
    abstract fun getLayoutId(): Int
    fun showSnackBar(message: String) {
        val mSnackBar: TSnackbar = TSnackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        mSnackBar.setActionTextColor(Color.YELLOW)
        val view = mSnackBar.view
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        val textView = view.findViewById<TextView>(R.id.snackbar_text)
        // The cast relies on snackbar_text sitting inside a LinearLayout.
        val params = textView.layoutParams as LinearLayout.LayoutParams
        params.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_8)
        textView.layoutParams = params
        textView.setTextColor(Color.WHITE)
        mSnackBar.show()
    }
}
