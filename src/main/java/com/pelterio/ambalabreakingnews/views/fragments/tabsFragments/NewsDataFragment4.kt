/*
 * Pages a category's news list from a view model into a grid RecyclerView inside a
 * NestedScrollView. bindViews gets the view model, attaches its observers once, sets the adapter
 * and reads the title; init adds a scroll listener. The first page is asked for when the tab turns
 * visible with nothing loaded, and each later page when the user scrolls to the bottom.
 * isLoadingMore gates requests: it is cleared when one is sent and set again when a page arrives
 * or an error is reported. getPage holds the next page number from each response, and no request
 * goes out while it is empty.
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
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNewsListResponse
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

class NewsDataFragment4 : BaseFragment() {

    /**
     * Set in bindViews; loadApis and all three observers read it.
     */
    private lateinit var allNewsListViewModel: AllNewsViewModel
    var visibleItemCount:Int = 0
    var totalItemCount:Int = 0
    var pastVisibleItem:Int = 0
    /**
     * First page value sent; each response replaces it with its next_page_no.
     */
    var getPage = "0"
    /**
     * True means no request is pending, so another may be sent.
     */
    var isLoadingMore = true
    private val allNewsDataList = mutableListOf<NewsListData>()
    /**
     * Stays empty until bindViews reads the "title" argument; it is sent as the category field of
     * each request.
     */
    private var getTitle:String = ""
    companion object{
        fun newInstance(title: String): NewsDataFragment4 {
            val f = NewsDataFragment4()

            // Supply the title as an argument.
            val args = Bundle()
            args.putString("title", title)
            f.arguments = args
            return f
        }
    }

    /**
     * Built on first use, in bindViews, and before getTitle is read there, so it starts with an
     * empty title that setView later replaces.
     */
    private val newsAdapter by lazy {
        NewsAdapter(requireContext(), allNewsDataList, getTitle).apply {
            getBackPause = getBackPlayerStop
        }
    }

    /**
     * Being lazy, newsAdapter reads this only after it has been initialized.
     */
    private val getBackPlayerStop = object : GetBackPausePlayer{
        override fun getBack() {

        }

    }

    override fun init() {


        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(
                object : NestedScrollView.OnScrollChangeListener{
                    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                        val getChild:Int = v.childCount
                        if(v.getChildAt(getChild - 1) != null){
                            // Largest scroll offset: content height minus viewport height, e.g.
                            // 3000 − 1200 = 1800, so scrollY 1800 while moving down is the bottom.
                            val getDiff = (v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight)
                            // Scrolled down to the bottom of the content: load the next page if one is pending
                            if(scrollY >= getDiff && scrollY > oldScrollY){

                                visibleItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.childCount
                                totalItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.itemCount
                                // Needs the RecyclerView to use a GridLayoutManager, or this cast
                                // throws.
                                pastVisibleItem = (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!! as GridLayoutManager).findFirstVisibleItemPosition()

                                if(isLoadingMore){
                                    // Last visible position reaches the end, e.g. 6 visible from
                                    // position 14 with 20 items gives 20 ≥ 20, so the next page
                                    // loads.
                                    if((visibleItemCount + pastVisibleItem) >= totalItemCount){
                                        if(getPage.isNotEmpty()){
                                            loadApis(getPage)
                                            isLoadingMore = false
                                        }

                                    }
                                }

                            }



                        }

                    }
                })
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the fragment is attached there is no view to load into.
        if (activity == null) return
        // Only a tab with nothing loaded, and no request out, asks for its page; returning to the
        // tab keeps what it has, and later pages come from scrolling.
        if (isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false
        }
    }


    private fun loadApis(getPage:String) {
        // Each field is sent as a text/plain request body.
        val tokenReq = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_TOKEN")
        val apiName = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val catTitle = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        val page = RequestBody.create(MediaType.parse("text/plain"), getPage)
        // An empty page number means no further pages, so nothing is sent.
        if(getPage.isNotEmpty()){
            allNewsListViewModel.getAllCatNewsListData(tokenReq, apiName, catTitle, page, true)
        }

    }

    /**
     * EventBus register in onStart needs this class to have at least one subscriber method.
     */
    @Subscribe
    fun onEvent(event: MessageEvent) {

    }

    override fun bindViews(view: View) {
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = newsAdapter
        if (arguments != null) {
            // A fragment made through newInstance always has this argument; without it the !!
            // throws.
            getTitle = arguments!!.getString("title")!!
        }
        requireView().findViewById<TextView>(R.id.tvTitleFragment).text = getTitle

    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        // Shows or hides the host's progress dialog, so the host must be a BaseAppCompatActivity.
        allNewsListViewModel.isLoading().observe(this,
                Observer<Boolean> { aBoolean ->
                    if (aBoolean != null) {
                        if (aBoolean) {
                            (requireActivity() as BaseAppCompatActivity).showDialog()
                        } else {

                            (requireActivity() as BaseAppCompatActivity).dismissDialog()
                        }
                    }
                })
        allNewsListViewModel.errorResponse.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                if (s != null && s.isNotEmpty()) {
                    Log.d("error", s)
                    // The failed page can be asked for again.
                    isLoadingMore = true
                    // Resetting to empty keeps the same message from being handled again, since
                    // the check above skips it.
                    allNewsListViewModel.errorResponse.value = ""
                }
            }
        })
        allNewsListViewModel.getCatNewsList.observe(this, object : Observer<PojoNewsListResponse?>{
            override fun onChanged(t: PojoNewsListResponse?) {
                // A page with no data leaves isLoadingMore false, so scrolling sends no further
                // requests.
                if(t != null && t.data.isNotEmpty()){
                    allNewsDataList.addAll(t.data)
                    setView()
                    // Sets the page the next scroll-to-bottom will ask for.
                    getPage = t.next_page_no
                    isLoadingMore = true
                }
            }
        })
    }

    private fun setView(){

        // Passes the title read after the adapter was built.
        newsAdapter.setTitle(getTitle)

        // Rebinds the whole list, since new items were appended to the list the adapter holds.
        newsAdapter.notifyDataSetChanged()
    }
}
