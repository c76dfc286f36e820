/*
 * Shows a paged list of video news items in a RecyclerView, fed by AllNewsViewModel. setData makes
 * the first request and loadMoreItems makes later ones, each sending the current getPage value as
 * a text body. The response observer appends the items to videoList, notifies the adapter, stores
 * the next page number and turns loading-more back on. bindViews must run before any load, because
 * loadData uses the lateinit view model it assigns. Pull-to-refresh only turns the refresh
 * indicator off and reloads nothing.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.util.Log
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.adapters.VideoAdapter

import okhttp3.MediaType
import okhttp3.RequestBody

class VideoFragment : BaseRecyclerViewFragment() {

    private lateinit var videoViewModel: AllNewsViewModel

    /**
     * Starts at "0" and is overwritten with next_page_no after each non-empty response, so every
     * request asks for the page after the last one received.
     */
    var getPage: String = "0"

    private var videoList: MutableList<NewsListData> = ArrayList()

    /**
     * Lazy so that requireContext is called only when the adapter is first needed, by which time
     * the fragment is attached.
     */
    private val videoAdapter by lazy {
        VideoAdapter(requireContext(),videoList,"video")
    }

    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    override fun pullDownToRefresh() {
        // No reload happens here, so already loaded items stay as they are.
        disableRefreshLayout()
    }

    override fun loadMoreItems() {
        // An empty page number means there are no more pages to load
        if(getPage.isNotEmpty()){
            loadData()
        }else{
            setLoadingMore(false)
        }
    }

    override fun setData() {
        loadData()
    }

    private fun loadData() {
        val getToken = RequestBody.create(MediaType.parse("text/plain"), "YOUR_AUTH_TOKEN")
        val apiName = RequestBody.create(MediaType.parse("text/plain"), "news_list")
        val newsType = RequestBody.create(MediaType.parse("text/plain"), "video")
        // This local shadows the getPage field and wraps the field's current value.
        val getPage = RequestBody.create(MediaType.parse("text/plain"), getPage)
        videoViewModel.getNewsListResponse(getToken,apiName,newsType,getPage,true)
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return videoAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_channel
    }

    override fun bindViews(view: View) {
        videoViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
    }

    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last page again.
        if (videoViewModel.getNewsListResponse.hasObservers()) return
        videoViewModel.isLoading().observe(this, Observer {
            it?.let {
                if(it){
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                }else{
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })
        videoViewModel.errorResponse.observe(this, Observer {
            it?.let {
                if(it.isNotEmpty()){
                    Log.d("error",it)
                    (requireActivity() as BaseAppCompatActivity).showSnackBar(it)
                    // Resetting to "" makes the isNotEmpty check skip it, so the same error is not
                    // shown a second time when the value is delivered again.
                    videoViewModel.errorResponse.value = ""
                }
            }
        })
        videoViewModel.getNewsListResponse.observe(this, Observer {
            // A null or empty data list changes nothing, so getPage keeps its old value and
            // loading more stays off after loadMoreItems.
            it?.data?.let { its ->
                if (its.isNotEmpty()) {
                    videoList.addAll(its)
                    setView()
                    // Stored only after the items are added, so the next loadMoreItems asks for
                    // the page that follows the one just shown.
                    getPage = it.next_page_no
                    setLoadingMore(true)
                }
            }
        })
    }

    private fun setView() {
        videoAdapter.notifyDataSetChanged()
    }

}
