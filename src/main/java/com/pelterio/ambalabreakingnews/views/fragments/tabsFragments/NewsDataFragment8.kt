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

class NewsDataFragment8 : BaseFragment() {
    var pastVisibleItem: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    /**
     * The first request sends page "0". Each non-empty response then replaces this with its
     * next_page_no.
     */
    var getPage: String = "0"
    var isLoadingMore: Boolean=true

    override fun getLayoutId()=R.layout.fragment_all
    private lateinit var allNewsListViewModel:AllNewsViewModel
    private val allNewsDataList  = mutableListOf<NewsListData>()
    private var getTitle: String=""

    override fun init() {

        // Load the next page once the list is scrolled down to its end
        nestedScrollView.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (v.getChildAt(v.childCount - 1) != null) {
                val view: View = v.getChildAt(v.childCount - 1)
                val diff: Int = view.measuredHeight - v.measuredHeight

                // The content's bottom edge has reached the viewport. The check below then accepts
                // only downward scrolls.
                if (scrollY >= diff) {
                    if (scrollY > oldScrollY) {


                        visibleItemCount = recyclerView.layoutManager!!.childCount
                        totalItemCount = recyclerView.layoutManager!!.itemCount
                        // The cast requires the list's layout manager to be a GridLayoutManager.
                        pastVisibleItem = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

                        if (isLoadingMore) {
                            // Both conditions must hold: the last item is on screen and a next
                            // page number is known. An empty page number means there are no more
                            // pages.
                            if ((visibleItemCount + pastVisibleItem) >= totalItemCount && getPage.isNotEmpty()) {
                                loadApis(getPage)
                                // Blocks further requests while this one is pending. Only a
                                // non-empty page in the getCatNewsList observer, or a failed
                                // request, sets it back to true, so an empty response ends scroll
                                // paging.
                                isLoadingMore = false
                            }
                        }
                    }
                }
            }
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The hint can arrive before the fragment is attached. Without an activity, the ViewModel
        // would not be ready. Only a tab with nothing loaded, and no request out, asks for its page.
        if (activity!=null &&isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false
        }
    }
    companion object {
        fun newInstance(title:String) = NewsDataFragment8().apply {
            arguments = Bundle().apply {
                putString("title", title)
            }
        }
    }
    private fun loadApis(getPage: String){
        val authKey =
            RequestBody.create(
                MediaType.parse("text/plain"),
                "YOUR_AUTH_KEY"
            )
        val getAction = RequestBody.create(
            MediaType.parse("text/plain"),
            "news_list"
        )
        val cat_title = RequestBody.create(
            MediaType.parse("text/plain"),
            getTitle
        )
        val page_no = RequestBody.create(
            MediaType.parse("text/plain"),
            getPage
        )

        if (getPage.length>0){
            allNewsListViewModel.getAllCatNewsListData(
                authKey,
                getAction,
                cat_title,
                page_no,
                true
            )
        }
    }
    override fun bindViews(view: View) {
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
        // The adapter is built here while getTitle is still empty, so setView copies the title in
        // afterwards.
        recyclerView?.adapter=newsAdapter
        val args = arguments
        if (args != null) {
            // newInstance always stores "title". If arguments exist without it, this throws.
            getTitle = args.getString("title")!!
        }
        tvTitleFragment?.text=getTitle

    }
    private fun observeViewModel(){
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        allNewsListViewModel.isLoading().observe(this, Observer {
            if (it != null) {
                if (it)
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                else
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
            }
        })
        allNewsListViewModel.errorResponse.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                Log.d("error", it)
                // The failed page can be asked for again.
                isLoadingMore = true
                // Clearing the value stops the same error from being logged again, since the
                // observer ignores empty strings.
                allNewsListViewModel.errorResponse.value=""
            }
        })
        allNewsListViewModel.getCatNewsList.observe(this, Observer {

            if(it!=null){
                if (it.data.isNotEmpty()) {
                    // The adapter holds this same list, so new items appear after
                    // notifyDataSetChanged.
                    allNewsDataList.addAll(it.data)
                    setView()
                    this.getPage= it.next_page_no
                    isLoadingMore = true

                }
            }

        })
    }
    private val getBackPlayerStop = object : GetBackPausePlayer {
        override fun getBack() {

        }
    }
    private val newsAdapter by lazy {
        val adapter = NewsAdapter(
            requireContext(), allNewsDataList,getTitle)
        adapter.getBackPause=getBackPlayerStop
        adapter
    }
    private fun setView() {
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
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe
    fun onEvent(event: MessageEvent) {

    }
}
