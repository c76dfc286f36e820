/*
 * Shows a paged list of news items for one category title in a RecyclerView inside a
 * NestedScrollView, fetching pages through AllNewsViewModel. The first page is requested when the
 * tab becomes visible with an empty list, and later pages when the scroll view reaches its bottom.
 * The news-list observer appends each non-empty page to the list the adapter holds, stores the
 * next page number and reopens loading. getPage and isLoadingMore are the state shared by the
 * scroll listener, the visibility hook and the observers, and loadApis relies on bindViews having
 * set the lateinit view model first.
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

class NewsDataFragment5 : BaseFragment() {
    /**
     * Lazy, so requireContext() runs only on first use, which is in bindViews. The adapter gets
     * the same allNewsDataList instance, so rows appended by the observer appear after
     * notifyDataSetChanged. getTitle is still empty at that moment because the arguments are read
     * afterwards, which is why setView passes the title again.
     */
    private val newsAdapter: NewsAdapter by lazy {
        val adapter = NewsAdapter(requireContext(), allNewsDataList, getTitle)
        adapter.getBackPause = getBackPlayerStop
        adapter
    }
    private lateinit var allNewsListViewModel: AllNewsViewModel
    var visibleItemCount: Int = 0
    var totalItemCount:  Int = 0
    var pastVisibleItem :  Int = 0
    /**
     * Page number sent with the next request, starting at "0" and replaced by next_page_no from
     * each response. An empty value stops all further loading, because both the scroll check and
     * loadApis require a non-empty string.
     */
    var getPage = "0"
    /**
     * True while a new request may be sent.
     */
    var isLoadingMore = true



    /**
     * Grows only by appending whole pages and is never cleared here.
     */
    private val allNewsDataList: MutableList<NewsListData> = ArrayList()
    private var getTitle : String =""

    companion object{
        fun newInstance(title: String): NewsDataFragment5{
            val fragment = NewsDataFragment5()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * No-op callback handed to the adapter as getBackPause.
     */
    private val getBackPlayerStop = object : GetBackPausePlayer {
        override fun getBack() {

        }
    }

    override fun init() {

        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The last child is the scrolled content, and diff is its maximum scroll offset.
                // For example, 2400 px of content in an 800 px viewport gives 1600, so only
                // scrollY >= 1600 counts as the bottom.
                val view = v.getChildAt(v.childCount - 1)
                if (view != null) {
                    val diff = view.measuredHeight - v.measuredHeight
                    if (scrollY >= diff) {
                        if (scrollY > oldScrollY) {
                            // scroll down
                            visibleItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.childCount
                            totalItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.itemCount
                            pastVisibleItem = (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                            if (isLoadingMore) {

                                // For example, 6 visible rows starting at position 14 of 20 items
                                // gives 6 + 14 >= 20, so the last item is on screen.
                                if (visibleItemCount + pastVisibleItem >= totalItemCount && getPage.length > 0) {

                                    loadApis(getPage)
                                    // Stays false until a non-empty page arrives or the request
                                    // fails, so repeated scroll events at the bottom send only one
                                    // request.
                                    isLoadingMore = false
                                }
                            }


                        }
                    }
                }
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Only a tab with nothing loaded, and no request out, asks for its page.
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false

        }

    }

    private fun loadApis(page: String) {
        // Each form field is sent as a plain-text RequestBody. If the page string is empty, the
        // bodies are built but no request is made.
        val auth = RequestBody.create(MediaType.parse("text/plain"), "YOUR_AUTH_KEY")
        val apiName = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val requestName = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        val pageNo = RequestBody.create(MediaType.parse("text/plain"), page)
        if (page.length > 0) {
            allNewsListViewModel.getAllCatNewsListData(auth, apiName, requestName, pageNo, true)
        }
    }



    override fun bindViews(view: View) {
        // Scoped to the fragment, so the view model and the last values its LiveData holds outlive
        // a recreated view.
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = newsAdapter
        arguments?.let {
            // Use the bundle parameters
            getTitle = it.getString("title")!!

        }
        requireView().findViewById<TextView>(R.id.tvTitleFragment).text = getTitle

    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        // Shows or hides the loading dialog. This needs the host to be a BaseAppCompatActivity, or
        // the cast throws.
        allNewsListViewModel.isLoading().observe(this, Observer {
            it?.let { if (it) (requireActivity() as BaseAppCompatActivity).showDialog() else (requireActivity() as BaseAppCompatActivity).dismissDialog() }
        })

        allNewsListViewModel.errorResponse.observe(this, androidx.lifecycle.Observer {
            if (it != null && it.isNotEmpty()) {
                Log.d("error", it)
                // The failed page can be asked for again.
                isLoadingMore = true
                // Clearing the value to "" keeps the same error from being handled again, since
                // the observer skips empty strings.
                allNewsListViewModel.errorResponse.value = ""
            }
        })

        allNewsListViewModel.getCatNewsList.observe(this, androidx.lifecycle.Observer {
                // A null response or an empty page changes neither the list nor getPage.
                if (it != null && it.data.isNotEmpty()){
                    allNewsDataList.addAll(it.data)
                setView()
                getPage = it.next_page_no
                isLoadingMore = true

            }

        })


    }

    private fun setView() {
        // Passes the now-known title, then rebinds every row, because the appended range is not
        // tracked.
        newsAdapter.setTitle(getTitle)
        newsAdapter.notifyDataSetChanged()
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onStart() {
        super.onStart()
        // Events are delivered only between onStart and onStop. EventBus requires at least one
        // @Subscribe method to register, which onEvent supplies.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Receives every MessageEvent while the fragment is started and ignores it.
     */
    @Subscribe
    fun onEvent(event: MessageEvent) {

    }



}
