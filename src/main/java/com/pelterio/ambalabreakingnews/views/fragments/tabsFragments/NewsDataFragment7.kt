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

class NewsDataFragment7 : BaseFragment() {


    var getPage = "0"
    var isLoadingMore = true
    private val allNewsDataList: MutableList<NewsListData> = ArrayList()
    private lateinit var allNewsListViewModel: AllNewsViewModel
    var totalItemCount = 0
    var pastVisibleItem = 0
    var visibleItemCount = 0

    private var getTitle: String = ""

    companion object {

        /**
         * The title goes into arguments so it survives fragment recreation.
         */
        fun newInstance(title: String): NewsDataFragment7 {
            val frag = NewsDataFragment7()
            val args = Bundle()
            args.putString("title", title)
            frag.arguments = args
            return frag
        }
    }


    override fun init() {

        // Load the next page once the scroll view reaches its bottom while scrolling down
        nestedScrollView.setOnScrollChangeListener { view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            if (view.getChildAt(view.childCount - 1) != null) {
                // This fires only when the content's bottom edge is reached while scrolling down,
                // not on the way back up.
                if (scrollY >= view.getChildAt(view.childCount - 1).measuredHeight - view.measuredHeight &&
                    scrollY > oldScrollY
                ) {
                    visibleItemCount =
                        recyclerView.layoutManager!!.childCount
                    totalItemCount =
                        recyclerView.layoutManager!!.itemCount
                    pastVisibleItem =
                        (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

                    // isLoadingMore lets only one page request run at a time. It becomes true
                    // again only when a non-empty page arrives or the request fails, so after an
                    // empty response scrolling never asks for more.
                    if (isLoadingMore) {
                        if (visibleItemCount + pastVisibleItem >= totalItemCount && getPage.isNotEmpty()) {
                            loadApis(getPage)
                            isLoadingMore = false
                        }

                    }
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The activity check covers the hint being set while the fragment is detached. Only a tab
        // with nothing loaded, and no request out, asks for its page; later pages come from
        // scrolling.
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false
        }
    }

    private fun loadApis(page_no: String) {

        var api_key = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        var action_name =
            RequestBody.create(MediaType.parse("text/plain"), "news_list")
        var type = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        var page_no_req = RequestBody.create(MediaType.parse("text/plain"), page_no)

        if (page_no.isNotEmpty()) {

            allNewsListViewModel.getAllCatNewsListData(
                api_key,
                action_name,
                type,
                page_no_req,
                true
            )
        }

    }


    override fun bindViews(view: View) {

        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()

        // The lazy adapter is built here, before the title is read from arguments, so setView
        // hands it the title again.
        recyclerView.adapter = newsAdapter

        arguments?.let {
            getTitle = it.getString("title")!!
        }

        tvTitleFragment.text = getTitle


    }


    private fun observeViewModel() {

        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        allNewsListViewModel.isLoading().observe(this@NewsDataFragment7, Observer {
            it?.let { isLoading ->
                if (isLoading) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        allNewsListViewModel.errorResponse.observe(this@NewsDataFragment7, Observer {
            it?.let { errorMsg ->
                if (errorMsg.isNotEmpty()) {
                    Log.d("error", errorMsg)
                    // The failed page can be asked for again.
                    isLoadingMore = true
                    // Clearing the message stops the same error being logged again when LiveData
                    // redelivers its last value.
                    allNewsListViewModel.errorResponse.value = ""
                }
            }
        })

        allNewsListViewModel.getCatNewsList.observe(this@NewsDataFragment7, Observer {
            it?.let { list ->
                if (list.data.isNotEmpty()) {
                    allNewsDataList.addAll(list.data)
                    setView()

                    // next_page_no becomes the next request's page, and an empty value ends paging
                    // because loadApis skips empty page numbers.
                    getPage = list.next_page_no
                    isLoadingMore = true
                }
            }
        })
    }


    private fun setView() {

        newsAdapter.setTitle(getTitle)
        newsAdapter.notifyDataSetChanged()

    }

    private val getBackPlayerStop = object : GetBackPausePlayer {
        override fun getBack() {

        }
    }
    private val newsAdapter: NewsAdapter by lazy {
        NewsAdapter(
            requireContext(),
            allNewsDataList,
            getTitle
        ).apply {
            getBackPause = getBackPlayerStop
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


    @Subscribe
    fun onEvent(event: MessageEvent) {

    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and released in onStop, so the two calls always pair up.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }
}
