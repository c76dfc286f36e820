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

open class NewsDataFragment : BaseFragment() {

    private val getBackPlayerStop = object : GetBackPausePlayer {
        override fun getBack() {
        }
    }
    private val allNewsDataList = mutableListOf<NewsListData>()
    /**
     * Uses requireContext, so it must first be accessed only while the fragment is attached.
     */
    private val newsAdapter by lazy {
        NewsAdapter(requireContext(), allNewsDataList, getTitle).apply {
            getBackPause = getBackPlayerStop
        }
    }
    var getPage: String = "0"
    var visibleItemCount = 0
    var totalItemCount = 0
    var pastVisibleItem = 0
    var isLoadingMore = true
    private var getTitle = ""

    companion object {
        fun newInstance(title: String): NewsDataFragment {
            val f = NewsDataFragment()
            val b = Bundle()
            b.putString("title", title)
            f.arguments = b
            return f
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }

    override fun init() {

        // Load the next page once the NestedScrollView is scrolled down to the end of its content
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            val childCount = v.childCount
            if (v.getChildAt(childCount - 1) != null) {
                // Fires only when scrolling down to the end of the content, e.g. child 2000 px,
                // viewport 800 px: scrollY must reach 1200.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                    visibleItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.childCount
                    totalItemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.itemCount
                    pastVisibleItem =
                            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!! as GridLayoutManager).findFirstVisibleItemPosition()

                    if (isLoadingMore) {
                        // True when the last visible row is the last loaded item, e.g. 6 visible
                        // from position 14 of 20 gives 20 >= 20.
                        if (visibleItemCount + pastVisibleItem >= totalItemCount) {
                            if (getPage.isNotEmpty()) {
                                loadApis(getPage)
                                // Blocks further page requests until the observer receives a
                                // non-empty page, or the request fails, and sets this back to true.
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
        // Setting the hint can happen before attach, when there is no activity to show the dialog.
        // Only a tab with nothing loaded, and no request out, asks for its page; later pages come
        // from scrolling.
        if (activity != null && isVisibleToUser && isLoadingMore && allNewsDataList.isEmpty()) {
            loadApis(getPage)
            isLoadingMore = false
        }
    }

    private fun loadApis(getPage: String) {
        val key: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "YOUR_AUTH_KEY")
        val request_name: RequestBody = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val request_cat: RequestBody = RequestBody.create(MediaType.parse("text/plain"), getTitle)
        val page_no: RequestBody = RequestBody.create(MediaType.parse("text/plain"), getPage)
        if (getPage.isNotEmpty()) {
            allNewsListViewModel.getAllCatNewsListData(key, request_name, request_cat, page_no, true)
        }
    }

    private lateinit var allNewsListViewModel: AllNewsViewModel

    override fun bindViews(view: View) {
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = newsAdapter
        if (arguments != null) {
            getTitle = arguments!!.getString("title")!!
        }
        requireView().findViewById<TextView>(R.id.tvTitleFragment).text = getTitle
    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again and append it.
        if (allNewsListViewModel.getCatNewsList.hasObservers()) return
        allNewsListViewModel.isLoading().observe(this, Observer {
            it?.let { isLoading ->
                if (isLoading) (requireActivity() as BaseAppCompatActivity).showDialog()
                else (requireActivity() as BaseAppCompatActivity).dismissDialog()
            }
        })

        allNewsListViewModel.errorResponse.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                Log.d("error", it)
                // The failed page can be asked for again.
                isLoadingMore = true
                // Reset to an empty string so the same message is not logged again, since empty
                // values are skipped.
                allNewsListViewModel.errorResponse.value = ""
            }
        })

        allNewsListViewModel.getCatNewsList.observe(this, Observer {
            // An empty page leaves isLoadingMore false, so scrolling requests nothing more.
            if (it != null && it.data.isNotEmpty()) {
                allNewsDataList.addAll(it.data)
                setView()
                // The response's next_page_no becomes the next request's page. An empty value
                // stops paging here and in loadApis.
                getPage = it.next_page_no
                isLoadingMore = true
            }
        })
    }

    private fun setView() {
        // newsAdapter is first built in bindViews before getTitle is read from the arguments, so
        // it is given the current title here.
        newsAdapter.setTitle(getTitle)
        newsAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop so the fragment is registered at most once per start.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
