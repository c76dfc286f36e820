/*
 * Shows a paged news list for one category, whose title is passed in through the fragment
 * arguments. newInstance stores the title, and bindViews reads it, attaches the adapter and
 * registers the observers. The first page is requested when the tab becomes visible. Later pages
 * are requested when the scroll view reaches its bottom, through loadApis and AllNewsViewModel.
 * Each result is appended to the list the adapter shows, and its next_page_no becomes getPage for
 * the following request, while isLoadingMore keeps at most one request open.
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

class NewsDataFragment6 : BaseFragment() {
    private lateinit var allNewsListViewModel: AllNewsViewModel
    var pastVisibleItem = 0
    var totalItemCount = 0
    var visibleItemCount = 0
    /**
     * The first request sends "0". After that this holds the next_page_no of the last non-empty
     * page, and while it is empty no request is made.
     */
    var getPage: String = "0"
    var isLoadingMore = true
    /**
     * The adapter holds this same list. Pages are only appended and never cleared, so
     * notifyDataSetChanged is enough for the adapter to show new items.
     */
    private val allNewsDataList: MutableList<NewsListData> = ArrayList()
    private var getTitle :String=""
    /**
     * Lazy, so requireContext runs only once the fragment is attached. Its first use in bindViews
     * comes before the title is read from the arguments, so the adapter gets the real title later
     * through setTitle in setView.
     */
    private val newsAdapter: NewsAdapter by lazy {
        NewsAdapter(requireContext(),allNewsDataList,getTitle).apply {
            getBackPause = getBackPlayerStop
        }
    }

    private val getBackPlayerStop=object :GetBackPausePlayer{
        override fun getBack() {

        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_all

    override fun init() {

        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (v.getChildAt(v.childCount - 1) != null) {
                // Fires only on a downward move that reaches the bottom. For example, with content
                // 3000 high, a viewport of 1000 and scrollY 2000, 2000 >= 3000 - 1000 holds.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {

                    visibleItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).getLayoutManager()!!.getChildCount()
                    totalItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).getLayoutManager()!!.getItemCount()
                    pastVisibleItem = (requireView().findViewById<RecyclerView>(R.id.recyclerView).getLayoutManager() as GridLayoutManager).findFirstVisibleItemPosition()


                    // The flag is cleared when a request starts and set again only when a
                    // non-empty page arrives or the request fails, so repeated scroll events cannot
                    // start a second request. After an empty result it stays cleared and paging
                    // stops.
                    if (isLoadingMore)
                    {
                        // For example, 6 visible items starting at position 14 out of 20 total
                        // gives 6 + 14 >= 20, so the next page is requested.
                        if (visibleItemCount + pastVisibleItem >= totalItemCount)
                        {
                            val check=getPage.isNotEmpty()
                            if(check){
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
        // This can be called before the fragment is attached, when activity is null. Only a tab
        // with nothing loaded, and no request out, asks for its page.
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false
        }
    }
    private fun loadApis(getPage: String) {
        val mApikey: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        val operation_name: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val getCategory: RequestBody = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        val getNextPage: RequestBody = RequestBody.create(MediaType.parse("text/plain"), getPage)
        // The RequestBody values are built first, but an empty page number never reaches the view
        // model.
        if(getPage.isNotEmpty()){
            allNewsListViewModel.getAllCatNewsListData(mApikey,operation_name,getCategory,getNextPage,true)
        }
    }

    override fun bindViews(view: View) {
        allNewsListViewModel = ViewModelProviders.of(this)[AllNewsViewModel::class.java]
        observeViewModel()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = newsAdapter
        arguments?.let {
            // Throws if the title is missing. newInstance always sets it.
            getTitle= it.getString("title")!!
        }
        requireView().findViewById<TextView>(R.id.tvTitleFragment).text=getTitle
    }
    private fun observeViewModel(){

        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        // Shows the activity's dialog while a request is in flight and hides it when the request
        // ends. Null values are ignored.
        allNewsListViewModel.isLoading().observe(this, Observer {
            if (it != null) {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        allNewsListViewModel.errorResponse.observe(this, Observer {
            it?.let {
                if (it.isNotEmpty()) {

                    Log.d("error",it)
                    // The failed page can be asked for again.
                    isLoadingMore = true
                    // Resetting to empty makes the check above skip the same message if it is
                    // delivered again.
                    allNewsListViewModel.errorResponse.value = ""
                }
            }
        })
        allNewsListViewModel.getCatNewsList.observe(this, Observer {
            it?.let {
                // The steps run in order: append, refresh the adapter, store the next page, and
                // only then allow another request.
                if(!it.data.isEmpty()){
                    allNewsDataList.addAll(it.data)
                    setView()
                    getPage=it.next_page_no
                    isLoadingMore=true
                }
            }
        })
    }

    private fun setView(){
        // Gives the adapter the title read from the arguments, because the adapter was built
        // before that title was set.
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
        // Registration lasts from onStart to onStop, so events reach this fragment only while it
        // is started. EventBus needs at least one @Subscribe method on a class it registers.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
    }
    companion object {
        /**
         * Storing the title in the arguments keeps it when the system recreates the fragment, and
         * bindViews reads it back from there.
         */
        fun newInstance(title:String): NewsDataFragment6 {
            val fragment = NewsDataFragment6()
            val args = Bundle()
            args.putString("title", title);
            fragment.arguments=args
            return fragment
        }
    }
}
