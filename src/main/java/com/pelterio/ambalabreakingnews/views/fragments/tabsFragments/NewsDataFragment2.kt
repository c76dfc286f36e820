/*
 * Shows a paged news list for one category tab, whose name arrives as the "title" argument and
 * serves as both the heading and the category sent to the server. bindViews fetches the view
 * model, attaches observers and the adapter; a scroll listener set in init and the visibility hook
 * request pages through loadApis. The list observer appends each returned page to allNewsDataList,
 * which the adapter shares, then refreshes it and stores the server's next page number in getPage.
 * isLoadingMore is shared state that the request paths clear and the observers set again, so only
 * one page is requested at a time.
 */
package com.pelterio.ambalabreakingnews.views.fragments.tabsFragments

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.utils.MessageEvent
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.adapters.NewsAdapter
import com.pelterio.ambalabreakingnews.views.fragments.BaseFragment
import com.pelterio.ambalabreakingnews.views.interfaces.GetBackPausePlayer
import kotlinx.android.synthetic.main.fragment_all.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewsDataFragment2 : BaseFragment(){

    /**
     * Filled by the scroll listener; a page is due once visible plus first visible position
     * reaches the total, e.g. 6 visible from position 14 with 20 items gives 20 >= 20.
     */
    var visibleItemCount = 0
    var totalItemCount:Int = 0
    var pastVisibleItem = 0

    /**
     * Page string sent with the next request; it starts at "0" and is then replaced by
     * next_page_no, and an empty value stops all further requests.
     */
    var getPage:String = "0"
    /**
     * Starts true so that the first tab to become visible may load.
     */
    var isLoadingMore = true

    private lateinit var allNewsListViewModel : AllNewsViewModel
    /**
     * The adapter holds this same list, so appending here and notifying the adapter is how new
     * rows appear.
     */
    private val allNewsDataList : MutableList<NewsListData> = mutableListOf()

    private var getTitle = "";

    companion object {
        fun newInstance(title: String): NewsDataFragment2 {
            val fragmentFirst = NewsDataFragment2()
            val args = Bundle()
            args.putString("title", title)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }

    private val getBackPlayerStop = object : GetBackPausePlayer {
        override fun getBack() {
        }
    }

    private val newsAdapter: NewsAdapter by lazy {
        // Built on first use in bindViews, before the title is read from the arguments, so it
        // starts with an empty title that setView replaces.
        NewsAdapter(requireContext(), allNewsDataList,getTitle).apply {
            getBackPause = getBackPlayerStop
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_all

    override fun bindViews(view: View) {

        // Scoped to the fragment, so the view model and its LiveData outlive a recreated view; the
        // observer check depends on that.
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java);
        observeViewModel();

        recyclerView.adapter = newsAdapter

        val arg :Bundle? = arguments
        if (arg != null) {
            // The !! throws if "title" is absent; newInstance always stores it.
            getTitle = arg.getString("title")!!
        }
        tvTitleFragment.text = getTitle

    }

    override fun init() {

        // Load the next page once the user scrolls down to the bottom
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (v.getChildAt(v.childCount - 1) != null) {
                // True once the offset reaches content height minus viewport height, e.g. content
                // 1500 in a 1000 viewport hits the end at scrollY 500; scrollY > oldScrollY
                // ignores upward scrolls.
                if (scrollY >= v.getChildAt(v.childCount - 1)
                        .measuredHeight - v.measuredHeight && scrollY > oldScrollY
                ) {
                    visibleItemCount = recyclerView.layoutManager!!.childCount
                    totalItemCount = recyclerView.layoutManager!!.itemCount
                    // The cast throws unless the list's layout manager is a GridLayoutManager.
                    pastVisibleItem =
                        (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

                    if (isLoadingMore) {
                        if (visibleItemCount + pastVisibleItem >= totalItemCount) {
                            if (getPage.isNotEmpty()) {
                                loadApis(getPage)
                                // This blocks further requests until a page with data arrives or
                                // the request fails. If a page comes back empty, the flag stays
                                // false and paging stops.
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
        // This can run before the fragment is attached, so the call waits until there is an
        // activity. Only a tab with nothing loaded, and no request out, asks for its page.
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()){
            loadApis(getPage);
            isLoadingMore = false
        }
    }

    private fun loadApis(getPage: String) {

        // Each field goes out as a text/plain request body; category is the tab title and pageId
        // the page string passed in.
        val secretKey = RequestBody.create(MediaType.parse("text/plain"),
            "YOUR_API_KEY");
        val method =  RequestBody.create(MediaType.parse("text/plain"),
            "news_list");
        val category =  RequestBody.create(MediaType.parse("text/plain"),
            getTitle);
        val pageId =  RequestBody.create(MediaType.parse("text/plain"),
            getPage);

        if(getPage.isNotEmpty()){
            allNewsListViewModel.getAllCatNewsListData(
                secretKey,
                method,
                category,
                pageId,
                true)
        }

    }

    private fun observeViewModel() {

        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        allNewsListViewModel.isLoading().observe(this, Observer { aBoolean ->
            if (aBoolean != null) {
                // The cast throws if the host activity is not a BaseAppCompatActivity.
                if (aBoolean) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        allNewsListViewModel.errorResponse.observe(this, Observer { response->
            if (response != null && response.isNotEmpty()) {
                Log.d("error", response);
                // The failed page can be asked for again.
                isLoadingMore = true
                // Clearing the value stops the same error from being handled twice, since the
                // check above skips an empty string.
                allNewsListViewModel.errorResponse.value=""
            }
        })

        allNewsListViewModel.getCatNewsList.observe(this, Observer { response->
            if (response != null && (response.data.isNotEmpty())) {

                // Pages are appended in arrival order; an empty page leaves getPage unchanged.
                allNewsDataList.addAll(response.data)
                setView()
                // This page number is used by the next scroll; an empty one ends paging.
                getPage = response.next_page_no
                isLoadingMore = true

            }
        })

    }

    private fun setView() {

        // Rebinds the whole list rather than only the appended range, and passes the title that
        // the adapter lacked when it was built.
        newsAdapter.setTitle(getTitle)
        newsAdapter.notifyDataSetChanged()

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, matching the unregister in onStop, so a stopped fragment
        // receives no events.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    //region Eventbus
    @Subscribe
    fun onEvent(event: MessageEvent) {



    }
    //endregion
}
