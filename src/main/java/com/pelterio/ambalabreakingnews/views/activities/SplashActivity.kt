/*
 * Shows a splash screen while breaking news is fetched, then moves on after a one-second timer.
 * inIt sends plain-text request parts to AllNewsViewModel, and the observers toggle the progress
 * dialog and start the timer on either a result or an error. When the timer fires, the headline
 * titles are joined into one ticker string. That string goes to NotificationViewFragment if the
 * launch carried a pushnotification extra, or otherwise to HomeActivity, which replaces this
 * activity. breakingNewsList is the state shared between the response observer and the timer.
 */
package com.pelterio.ambalabreakingnews.views.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNewsListResponse
import com.pelterio.ambalabreakingnews.utils.replaceSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.fragments.NotificationViewFragment
import okhttp3.MediaType
import okhttp3.RequestBody

class SplashActivity : BaseAppCompatActivity() {
    private var breakingNewsList = ArrayList<NewsListData>()
    private lateinit var allNewsListViewModel: AllNewsViewModel
    // Once breaking news is loaded, opens the pushed notification or the home screen
    private val startLoginCounter = object : CountDownTimer(1000, 1000) {
        // The isDestroyed check stops navigation if the activity closed during the countdown,
        // since the timer is not tied to the lifecycle.
        override fun onFinish() {
            if (!isDestroyed) {
                var mStringText = ""
                if (breakingNewsList.isNotEmpty()) {
                    // Each title gets a trailing separator, so titles A and B give "A , B , ".
                    for (i in 0 until breakingNewsList.size)
                        mStringText += "${breakingNewsList[i].news_title} , "
                }
                val extras: Bundle? = intent.extras
                // Only the pushnotification key selects the fragment path; extras without it fall
                // through to HomeActivity as if there were none.
                if (extras != null) {
                    for (key in extras.keySet()) {
                        Log.e("key", key)
                    }
                    if (extras.containsKey("pushnotification")) {
                        val mFragmentManager = this@SplashActivity.supportFragmentManager
                        val id = extras.getString("id")
                        val fragment: Fragment = NotificationViewFragment.newInstance(
                            id!!,
                            mStringText
                        )
                        val fragmentTagName = resources.getString(R.string.notificationView)
                        // The fragment fills flContainerSplash and this activity stays open,
                        // unlike the HomeActivity paths, which finish it.
                        replaceSlidingFragmentBackStack(
                            mFragmentManager, fragment, fragmentTagName,
                            R.id.flContainerSplash
                        )

                    } else{
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        // Html.fromHtml turns markup and entities in titles into plain text; the
                        // notification path receives the raw string instead.
                        intent.putExtra(
                            "breaking_news",
                            Html.fromHtml(mStringText).toString()
                        )
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    intent.putExtra(
                        "breaking_news",
                        Html.fromHtml(mStringText).toString()
                    )
                    startActivity(intent)
                    finish()
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    override fun inIt() {
        allNewsListViewModel = ViewModelProviders.of(this@SplashActivity).get(AllNewsViewModel::class.java)
        observeViewModel()
        // Each field is sent as a text/plain RequestBody: apiName is breaking_news and page is
        // "0".
        val authKey = RequestBody.create(
            MediaType.parse("text/plain"),
            "YOUR_API_TOKEN"
        )

        val apiName = RequestBody.create(
            MediaType.parse("text/plain"),
            "breaking_news"

        )
        val page = RequestBody.create(
            MediaType.parse("text/plain"),
            "0"
        )
        allNewsListViewModel.getBreakingNews(authKey, apiName, page, true)
    }

    private fun observeViewModel() {
        allNewsListViewModel.isLoading().observe(this@SplashActivity, Observer<Boolean> { aBoolean ->
            if (aBoolean != null) {
                if (aBoolean) {
                    showDialog()
                } else {
                    dismissDialog()
                }
            }
        })
        allNewsListViewModel.errorResponse.observe(this@SplashActivity, Observer<String> { s ->
            if (s != null && s.isNotEmpty()) {
                Log.d("error", s)
                // Without the breaking news the timer still runs, and the ticker stays empty.
                startLoginCounter.start()
                // Clearing to an empty string means a later re-delivery of the stored value does
                // not start the timer again, because the guard above skips empty strings.
                allNewsListViewModel.errorResponse.value = ""
            }
        })
        allNewsListViewModel.getCatNewsList.observe(this@SplashActivity,
            Observer<PojoNewsListResponse> { response ->
                if (response != null) {
                    // Clearing first makes a repeated response replace the titles rather than
                    // append to them.
                    breakingNewsList.clear()
                    breakingNewsList.addAll(response.data)
                    startLoginCounter.start()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    /**
     * If the back stack is empty after the default handling, a new SplashActivity starts and this
     * one finishes, which runs the fetch and timer again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val fm = supportFragmentManager

        Log.e("count:- ", fm.backStackEntryCount.toString())

        if (fm.backStackEntryCount == 0) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }
}
