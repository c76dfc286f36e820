/*
 * Shows one titled tab of news items in a grid list inside a scroll view, loading them page by
 * page through AllNewsViewModel. newInstance stores the title in the arguments, and bindViews
 * reads it back after it creates the view model, registers the observers and attaches the adapter.
 * The first page is asked for when the empty tab becomes visible, and later pages when the user
 * scrolls to the bottom. Both paths go through loadApis and are gated by isLoadingMore, which the
 * observers reopen. A successful page is appended to allNewsDataList, which the adapter shares,
 * and getPage then moves to the next page number the server returned.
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

class NewsDataFragment10 : BaseFragment() {

    private lateinit var allNewsListViewModel: AllNewsViewModel
    var pastVisibleItem: Int = 0
    var totalItemCount: Int = 0
    var visibleItemCount: Int = 0
    /**
     * Page number sent with the next request; starts at "0" and is replaced by each response's
     * next_page_no.
     */
    var getPage = "0"
    /**
     * Gate shared by the visibility hook, the scroll listener and the observers: while it is
     * false, no new page is asked for.
     */
    var isLoadingMore = true
    private val allNewsDataList: MutableList<NewsListData> = ArrayList()
    private var getTitle: String = ""
    private val getBackPlayerStop: GetBackPausePlayer = object : GetBackPausePlayer {
        override fun getBack() {
        }
    }
    /**
     * Lazy, so the adapter is built once, on first use in bindViews, and holds the same list
     * object that the observer appends to; that is why notifyDataSetChanged in setView is enough
     * to show new items.
     */
    private val newsAdapter: NewsAdapter by lazy {
        NewsAdapter(requireContext(), allNewsDataList, getTitle).apply {
            getBackPause = getBackPlayerStop
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }

    companion object {
        fun newInstance(title: String): NewsDataFragment10 {
            val fragment = NewsDataFragment10()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindViews(view: View) {
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)

        observeViewModel()

        val rvData = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        rvData.adapter = newsAdapter

        // The adapter above was built before this line, while getTitle was still empty, so setView
        // later passes the title to it with setTitle; the !! throws if the "title" argument is
        // missing, which newInstance always sets.
        arguments?.let { getTitle = it.getString("title")!! }

        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitleFragment)

        tvTitle.text = getTitle
    }

    override fun init() {

        val scrollView = requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
        scrollView.setOnScrollChangeListener { view: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            val allView = view?.getChildAt(view.childCount - 1)
            // load the next page once the user scrolls down to the bottom of the content
            if (allView != null) {
                // True once the bottom edge is reached, e.g. with content 3000 px tall in a 1000
                // px scroll view, when scrollY >= 2000.
                if (scrollY >= allView.measuredHeight - view.measuredHeight) {
                    // Only downward scrolls count, so bouncing back near the end does not fire a
                    // request.
                    if (scrollY > oldScrollY) {
                        val rvPosts = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        visibleItemCount = rvPosts.layoutManager!!.childCount
                        totalItemCount = rvPosts.layoutManager!!.itemCount
                        // The cast assumes the layout gives this RecyclerView a GridLayoutManager;
                        // another manager type throws here.
                        pastVisibleItem = (rvPosts.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                        if (isLoadingMore) {
                            // E.g. 4 visible items starting at position 16 out of 20 gives 4 + 16
                            // = 20 >= 20, so the last item is on screen and the next page is
                            // loaded.
                            if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                                // An empty page number makes no request.
                                if (getPage.length > 0) {
                                    loadApis(getPage)
                                    // Blocks further requests until the observer gets a non-empty
                                    // page, or the request fails, and sets this back to true; an
                                    // empty response leaves paging stopped.
                                    isLoadingMore = false
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            // Only a tab with nothing loaded, and no request out, asks for its page when it becomes
            // visible while attached; later pages come from scrolling.
            loadApis(getPage)
            isLoadingMore = false
        }
    }

    private fun loadApis(getPage: String) {
        // Each field is sent as a text/plain request body: the key, the call name, this tab's
        // title and the page number.
        val apiKeyVal = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_AUTH_KEY")
        val apiNameVal = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val apiRequestVal = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        val apiPageNoVal = RequestBody.create(MediaType.parse("text/plain"), getPage)
        if (getPage.isNotEmpty()) {
            allNewsListViewModel.getAllCatNewsListData(apiKeyVal, apiNameVal, apiRequestVal, apiPageNoVal, true)
        }
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {

    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, balanced by the unregister in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        allNewsListViewModel.isLoading().observe(this, Observer {
            if (it != null) {
                // Requires the host activity to be a BaseAppCompatActivity, which owns the loading
                // dialog.
                if (it) (requireActivity() as BaseAppCompatActivity).showDialog()
                else (requireActivity() as BaseAppCompatActivity).dismissDialog()
            }
        })

        allNewsListViewModel.errorResponse.observe(this, Observer {
            if (it != null && !it.isEmpty()) {
                Log.d("error", it)
                // The failed page can be asked for again.
                isLoadingMore = true
                // Clearing the message stops the same error being handled again; the non-empty
                // check above skips the cleared value.
                allNewsListViewModel.errorResponse.value = ""
            }
        })

        allNewsListViewModel.getCatNewsList.observe(this, Observer { getNewsResponse ->
            if (getNewsResponse != null && getNewsResponse.data.isNotEmpty()) {
                allNewsDataList.addAll(getNewsResponse.data)
                setView()
                // Set after appending so the next scroll asks for the page the server named.
                getPage = getNewsResponse.next_page_no
                isLoadingMore = true
            }
        })
    }

    private fun setView() {
        // Passes the title the adapter missed when it was built, then redraws from the shared
        // list.
        newsAdapter.setTitle(getTitle)
        newsAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

}
