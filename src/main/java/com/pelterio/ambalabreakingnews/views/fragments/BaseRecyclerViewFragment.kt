package com.pelterio.ambalabreakingnews.views.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelterio.ambalabreakingnews.R

/**
 * A screen made of one list with pull-to-refresh and a no-data text. Once the views are ready it
 * sets up the list and calls setData(); scrolling to the end of the list calls loadMoreItems()
 * while setLoadingMore(true) allows it.
 */
abstract class BaseRecyclerViewFragment : BaseFragment() {

    private var isLoadingMore = false

    abstract fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>
    abstract fun getCurrentLayoutManager(): RecyclerView.LayoutManager?
    abstract fun pullDownToRefresh()
    abstract fun loadMoreItems()
    abstract fun setData()

    override fun init() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = getCurrentLayoutManager() ?: LinearLayoutManager(requireContext())
        recyclerView.adapter = getRecyclerViewAdapter()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Asks once for the next page when the end is reached; the subclass allows it again
                // with setLoadingMore(true) when that page has arrived.
                if (isLoadingMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                    isLoadingMore = false
                    loadMoreItems()
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener { pullDownToRefresh() }
        setData()
    }

    fun disableRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    fun setLoadingMore(isLoadingMore: Boolean) {
        this.isLoadingMore = isLoadingMore
    }

    fun showNoDataTextView(message: String) {
        val tvNoData = requireView().findViewById<TextView>(R.id.tvNoData)
        tvNoData.text = message
        tvNoData.visibility = View.VISIBLE
    }
}
