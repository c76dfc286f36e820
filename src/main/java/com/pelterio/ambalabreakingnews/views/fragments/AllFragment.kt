/*
 * Shows a paged news list for one category, taken from the "title" argument, and plays the first
 * video item of that list in a WebView. bindViews runs before init, because init calls loadApis
 * and sendData, and both use the view model that bindViews fetches. loadApis asks for a page. The
 * response observer appends its items to allNewsDataList, which is the same list the adapter
 * shows, then sets getPage to the next page number and reopens paging through isLoadingMore.
 * Scrolling to the bottom of the NestedScrollView asks for that next page.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.adapters.NewNewsAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

import okhttp3.MediaType
import okhttp3.RequestBody

class AllFragment : BaseFragment() {

    private lateinit var allNewsListViewModel: AllNewsViewModel
    /**
     * Filled by the scroll listener just before the paging check; visibleItemCount is the layout
     * manager's child count.
     */
    var visibleItemCount = 0
    var totalItemCount: Int = 0
    var pastVisibleItem = 0
    /**
     * Gates paging so only one page request runs at a time. It is cleared when a request is sent
     * and set again only when a page with items arrives or the request fails. After an empty page
     * it stays false, and no further pages load.
     */
    var isLoadingMore = true
    /**
     * The adapter holds this same list object, so it must be changed in place and never replaced;
     * setView then refreshes the adapter.
     */
    private val allNewsDataList: MutableList<NewsListData> = ArrayList()
    private var getTitle: String = ""
    /**
     * Page number sent with the next request. It starts at "0" and then takes next_page_no from
     * each non-empty response. When it is empty, loadApis and the scroll listener request nothing.
     */
    var getPage: String = "0"
    /**
     * Lazy because requireContext needs an attached fragment; it is first read in bindViews.
     */
    private val newsAdapter: NewNewsAdapter by lazy {
        NewNewsAdapter(
            requireContext(),
            allNewsDataList
        )
    }

    /**
     * The WebView is paused or resumed as the page becomes hidden or shown. The view check skips
     * this while the fragment has no view: before it is attached, or while the pager holds it
     * without one.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (view != null) {
            if (!isVisibleToUser) {
                requireView().findViewById<WebView>(R.id.webView).onPause()
            } else {
                requireView().findViewById<WebView>(R.id.webView).onResume()
            }
        }
    }

    companion object {
        /**
         * The title stored here under "title" is read back in init and used both as the heading
         * and as the category sent with each request.
         */
        fun newInstance(title: String): AllFragment {
            val allFragment = AllFragment()
            val args = Bundle()
            args.putString("title", title)
            allFragment.arguments = args
            return allFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }

    /**
     * Wraps each field as a text/plain RequestBody. The page is read from the parameter, not from
     * the property. The result comes back through the getNewsListResponse observer, and failures
     * come through errorResponse.
     */
    private fun loadApis(getPage: String) {
        val key = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        val actionMethod = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val page = RequestBody.create(MediaType.parse("text/plain"), getPage)
        val category = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        if (getPage.isNotEmpty()) {
            allNewsListViewModel.getNewsListResponse(key, actionMethod, category, page, true)
        }

    }

    override fun bindViews(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = newsAdapter

        // With nested scrolling off, the RecyclerView scrolls as part of the NestedScrollView, so
        // paging is detected by the outer view's scroll listener.
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById<RecyclerView>(R.id.recyclerView),
            false
        )
        // Scoped to this fragment, so the same view model instance, with its observers, is
        // returned when the view is created again.
        allNewsListViewModel =
            ViewModelProviders.of(this).get(AllNewsViewModel::class.java)

        observeViewModel()
        // A view made anew shows the news already loaded, with its video.
        if (allNewsDataList.isNotEmpty()) setView()
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
            .setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                    // on scroll change we are checking when users scroll as bottom.
                    if (v.getChildAt(v.childCount - 1) != null) {
                        // The bottom counts as reached when scrollY is at least the child's height
                        // minus the viewport's height, and only while scrolling down. For example,
                        // a 3000px child in a 1000px viewport triggers at scrollY 2000 or more.
                        if (scrollY >= v.getChildAt(v.childCount - 1)
                                .measuredHeight - v.measuredHeight &&
                            scrollY > oldScrollY
                        ) {

                            visibleItemCount =
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.childCount
                            totalItemCount =
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.itemCount

                            pastVisibleItem =
                                (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!! as GridLayoutManager).findFirstVisibleItemPosition()

                            if (isLoadingMore) {
                                // For example, with 10 items, the first visible at position 6 and
                                // 4 children laid out, 6 + 4 >= 10, so the next page is requested.
                                if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                                    if (getPage.isNotEmpty()) {
                                        loadApis(getPage)

                                        isLoadingMore = false
                                    }
                                }
                            }
                        }
                    }
                })
    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getNewsListResponse.hasObservers()) return
        // Drives the host activity's progress dialog; null values are ignored.
        allNewsListViewModel.isLoading().observe(this, Observer {
            if (it != null) {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()

            }
        })
        allNewsListViewModel.errorResponse.observe(this, Observer { error ->
            if (error != null && error.isNotEmpty()) {
                Log.d("error", error)
                // The failed page can be asked for again.
                isLoadingMore = true
                (requireActivity() as BaseAppCompatActivity).showSnackBar(error)
                // Clearing the value keeps the same error from being shown again when LiveData
                // delivers it to the observer a second time.
                allNewsListViewModel.errorResponse.value = ""
            }
        })
        allNewsListViewModel.getNewsListResponse.observe(this, Observer { response ->
            if (response != null) {
                // An empty page adds nothing and leaves isLoadingMore false, so paging stops
                // there.
                if (response.data.isNotEmpty()) {
                    allNewsDataList.addAll(response.data)
                    setView()
                    getPage = response.next_page_no
                    isLoadingMore = true
                }

            }

        })
        allNewsListViewModel.getToken.observe(this, Observer { response ->
            if (response != null) {
                // Only a "success" status marks the token as saved in userPreferences; any other
                // response is ignored.
                if (response.status == "success") {
                    userPreferences.token = true
                    Log.e("fcm", response.status)
                    Log.e("msg", response.msg)

                }

            }

        })
    }

    private fun setView() {
        newsAdapter.notifyDataSetChanged()

        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // The WebView shows the first video item in the whole list. It is loaded once, so a later
        // page doesn't restart it.
        for (i in allNewsDataList.indices) {
            if (allNewsDataList[i].news_type == "video") {
                if (requireView().findViewById<WebView>(R.id.webView).url != allNewsDataList[i].news_video_url)
                    requireView().findViewById<WebView>(R.id.webView)
                        .loadUrl(allNewsDataList[i].news_video_url)
                // With a plain WebViewClient set, links opened inside the page load in this
                // WebView rather than being handed to another app.
                requireView().findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
                break
            }
        }
    }

    /**
     * Runs after bindViews, so the view model and observers already exist. It loads the first page
     * with the current getPage value, then registers the device.
     */
    override fun init() {
        if (arguments != null) {
            getTitle = requireArguments().getString("title")!!
        }
        requireView().findViewById<TextView>(R.id.tvTitleFragment).text = getTitle
        loadApis(getPage)
        sendData()
    }

    /**
     * Fetches the Firebase instance ID token asynchronously. On success it reads and saves
     * ANDROID_ID, and it posts both only when neither is empty. The reply arrives at the getToken
     * observer. On failure it only logs.
     */
    private fun sendData() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e("token =", "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token
                val android_id = Settings.Secure.getString(
                    requireActivity().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                Log.e("device Id=", android_id)
                userPreferences.saveDeviceId(android_id)

                if (token!!.isNotEmpty() && android_id.isNotEmpty()) {
                    val key =
                        RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
                    val actionMethod =
                        RequestBody.create(MediaType.parse("text/plain"), "save_token")
                    val tokens = RequestBody.create(MediaType.parse("text/plain"), token)
                    val deviceId = RequestBody.create(MediaType.parse("text/plain"), android_id)
                    allNewsListViewModel.sentToken(key, actionMethod, tokens, deviceId, false)
                }


            })
    }

    override fun onPause() {
        super.onPause()
        // Keeps the WebView's media and scripts paused for as long as the fragment is paused;
        // onResume starts them again.
        requireView().findViewById<WebView>(R.id.webView).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WebView>(R.id.webView).onResume()
    }
}
