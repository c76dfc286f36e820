/*
 * Template for the app's fragments. It inflates the layout that getLayoutId names, with a touch
 * handler that hides the keyboard. Then, in onViewCreated, it takes userPreferences from the host
 * activity before calling bindViews, and calls init later in onActivityCreated. The host must be a
 * BaseAppCompatActivity, or the casts fail.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pelterio.ambalabreakingnews.repository.UserPreferences
import com.pelterio.ambalabreakingnews.utils.hideKeyboard
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int
    abstract fun bindViews(view: View)
    lateinit var userPreferences: UserPreferences
    abstract fun init()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        // ACTION_DOWN hides the keyboard and is consumed by returning true; every other event
        // returns false.
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        return view
    }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before bindViews so that subclasses can use userPreferences from bindViews onward.
        userPreferences = (requireActivity() as BaseAppCompatActivity).userPreferences
        bindViews(view)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }


    override fun onDestroyView() {
        // Hides the keyboard before the view is torn down.
        hideKeyboard()
        super.onDestroyView()

    }
}
