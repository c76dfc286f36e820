/*
 * Shows a paged news list for one category, whose title comes in the fragment arguments. bindViews
 * must run first: it creates the view model, attaches the observers and the adapter, and reads the
 * title. The first request goes out when the tab becomes visible, and later requests go out when
 * the scroll view reaches its bottom. Each non-empty response is appended to allNewsDataList, sets
 * getPage to the next page number and sets isLoadingMore again. The scroll listener, the
 * visibility hint and the observers all share these three fields.
 */
package com.pelterio.ambalabreakingnews.views.fragments.tabsFragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.utils.MessageEvent
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.adapters.NewsAdapter
import com.pelterio.ambalabreakingnews.views.fragments.BaseFragment
import com.pelterio.ambalabreakingnews.views.interfaces.GetBackPausePlayer

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewsDataFragment3 : BaseFragment() {
    override fun init() {
        val nestedScrollView: NestedScrollView =
            requireView().findViewById(R.id.nestedScrollView)
        nestedScrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val childView = v.getChildAt(v.childCount - 1)
            childView?.let {
                // Reached the bottom while scrolling down: load the next page
                if (scrollY >= (it.measuredHeight - v.measuredHeight) && scrollY > oldScrollY) {
                    visibleItemCount =
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.childCount
                    totalItemCount =
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.itemCount
                    // The cast throws unless the RecyclerView's layout manager is a
                    // GridLayoutManager.
                    pastVisibleItem =
                        (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

                    // Acts as a gate: cleared once a request is sent and set again only when a
                    // non-empty page arrives or the request fails, so repeated scroll callbacks at
                    // the bottom send one request per page.
                    if (isLoadingMore) {
                        // For example, with 10 items, 4 laid-out children and the first visible at
                        // position 6, the sum 4 + 6 = 10 reaches the total, so the next page is
                        // requested.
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

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the fragment is attached, so loading waits for an activity.
        // Only a tab with nothing loaded, and no request out, asks for its page.
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false
        }
    }

    /**
     * True means a request may be sent.
     */
    var isLoadingMore: Boolean = true
    private lateinit var allNewsListViewModel: AllNewsViewModel
    var totalItemCount = 0
    var visibleItemCount = 0
    var pastVisibleItem = 0
    /**
     * Page to request next, starting at "0" and then taken from each response; an empty value
     * stops all further requests.
     */
    var getPage: String = "0"
    private val allNewsDataList: MutableList<NewsListData> = arrayListOf()
    private var getTitle: String = ""

    private val newsAdapter: NewsAdapter by lazy {
        // The adapter is built when bindViews assigns it, which is before the title is read, so it
        // gets an empty title and setView passes the real one.
        NewsAdapter(requireContext(), allNewsDataList, getTitle).also { it.getBackPause = getBackPlayerStop }
    }

    companion object {
        /**
         * Arguments are restored when the system recreates the fragment, so the title survives
         * that.
         */
        fun newInstance(title: String): NewsDataFragment3 {
            val myFragment = NewsDataFragment3()
            val args = Bundle()
            args.putString("title", title)
            myFragment.arguments = args
            return myFragment
        }
    }

    private fun loadApis(getPage: String) {
        val apiKey = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        val apiName =
            RequestBody.create(MediaType.parse("text/plain"), "news_list")
        // The category is identified to the API by the title string.
        val catIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        val pageRequestBody = RequestBody.create(MediaType.parse("text/plain"), getPage)
        if (getPage.isNotEmpty())
            allNewsListViewModel.getAllCatNewsListData(
                apiKey,
                apiName,
                catIdRequestBody,
                pageRequestBody, true
            )
    }

    override fun bindViews(view: View) {
        // The view model is scoped to the fragment, so it outlives a recreated view, and the
        // observer guard below depends on that.
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = newsAdapter
        val args = arguments
        if (args != null) {
            // The `!!` throws if the arguments have no "title", which newInstance always sets.
            getTitle = args.getString("title")!!
        }
        requireView().findViewById<TextView>(R.id.tvTitleFragment).text = getTitle
    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        allNewsListViewModel.isLoading().observe(this, Observer { isLoading ->
            if (isLoading != null) {
                if (isLoading) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {

                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        allNewsListViewModel.errorResponse.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                Log.d("error", it)
                // The failed page can be asked for again.
                isLoadingMore = true
                // LiveData hands its last value to the observer again when the fragment restarts,
                // so the error is cleared to avoid handling it twice.
                allNewsListViewModel.errorResponse.value = ""
            }
        })

        allNewsListViewModel.getCatNewsList.observe(this, Observer { response ->
            if (response != null && response.data.isNotEmpty()) {
                allNewsDataList.addAll(response.data)
                setView()
                getPage = response.next_page_no
                isLoadingMore = true
            }
        })
    }

    private fun setView() {
        newsAdapter.setTitle(getTitle)
        newsAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // EventBus only delivers events while the fragment is started, and register throws for a
        // class with no @Subscribe method, which onEvent provides.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int = R.layout.fragment_all

    private val getBackPlayerStop: GetBackPausePlayer = object :GetBackPausePlayer{
        override fun getBack() {}

    }

}
