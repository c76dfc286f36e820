/*
 * Lists this device's notifications in a recycler view, with the data coming from
 * AllNewsViewModel. bindViews gets the view model and attaches observers for the loading state,
 * for errors and for the notification response. setData sets up the back button and sends the
 * request, with each field wrapped as a plain-text request body. The response observer appends the
 * results to notificationList, the same list the adapter holds, and refreshes the adapter. An
 * empty response shows a no-data message instead.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.DataList
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNotificationResponse
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.adapters.NotificationAdapter

import okhttp3.MediaType
import okhttp3.RequestBody

class NotificationFragment : BaseRecyclerViewFragment() {
    private lateinit var allNewsListViewModel: AllNewsViewModel
    /**
     * The adapter holds this same list by reference, so whatever addAll puts here is what it shows
     * after notifyDataSetChanged. Items are only ever appended to what is already here.
     */
    private var notificationList: MutableList<DataList> = mutableListOf()
    /**
     * lazy delays creating the adapter until its first use, when requireContext needs the fragment
     * to be attached.
     */
    private val notificationAdapter: NotificationAdapter by lazy {
        NotificationAdapter(requireContext(), notificationList)
    }

    override fun setData() {
        // Load notifications
        loadNotifications();
        requireView().findViewById<ImageView?>(R.id.ivBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                fragmentManager!!.popBackStackImmediate()
            }
        })
    }

    private fun loadNotifications() {
        // Each field goes to the view model as a text/plain RequestBody, and deviceId comes from
        // userPreferences.id.
        val auth = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_AUTH_KEY")
        val apiName = RequestBody.create(
            MediaType.parse("text/plain"), "notification_list"
        )
        val deviceId =
            RequestBody.create(MediaType.parse("text/plain"), userPreferences.id)

        allNewsListViewModel.getAllNotification(
            auth, apiName, deviceId, true
        );
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return notificationAdapter

    }

    /**
     * Returns null; the fragment itself supplies no layout manager.
     */
    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    /**
     * No-op: this screen has no pull-to-refresh.
     */
    override fun pullDownToRefresh() {

    }

    /**
     * No-op: this screen has no paging.
     */
    override fun loadMoreItems() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notification
    }

    /**
     * allNewsListViewModel is lateinit. It has to be assigned here before setData calls
     * loadNotifications, or that access throws.
     */
    override fun bindViews(view: View) {
        // Initialize ViewModel
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
    }

    /**
     * Observing viewmodel for data updation
     */
    private fun observeViewModel() {
        // The observers last as long as the fragment: a view made anew keeps them rather than adding
        // more, each of which would get the last list again.
        if (allNewsListViewModel.getAllNotification.hasObservers()) return

        /**
         * Progressbar & its visibility
         */
        allNewsListViewModel.isLoading().observe(this, object : Observer<Boolean> {
            // A null value is ignored. true shows the activity's dialog, and false dismisses it.
            override fun onChanged(loading: Boolean?) {
                loading?.let {
                    if (it) (requireActivity() as BaseAppCompatActivity).showDialog()
                    else (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        /**
         * For Error
         */
        allNewsListViewModel.errorResponse.observe(this, object : Observer<String?> {
            override fun onChanged(errorMessage: String?) {
                // Check if error message is not null or empty before showing
                if (errorMessage != null && errorMessage.length > 0) {
                    Log.d("error", errorMessage)
                    (requireActivity() as BaseAppCompatActivity).showSnackBar(errorMessage)
                    // After the message is shown, it is reset to empty so the check above skips it
                    // when the observer fires again. Setting value needs the main thread, which is
                    // where onChanged runs.
                    allNewsListViewModel.errorResponse.value = ""
                }
            }
        })

        /**
         * Getting all notifications from server
         */
        allNewsListViewModel.getAllNotification.observe(this, object :
            Observer<PojoNotificationResponse?> {
            override fun onChanged(response: PojoNotificationResponse?) {
                response?.let {
                    // A response with data appends it and refreshes the adapter. An empty data
                    // list shows no_new_notification instead, and a null response does nothing.
                    if (!it.data.isEmpty()) {
                        notificationList.addAll(it.data)
                        setView()
                    } else {
                        var message = resources.getString(R.string.no_new_notification)
                        showNoDataTextView(
                            message
                        )
                    }
                }
            }

        })
    }

    /**
     * Refreshes the whole adapter, since any number of items may have been appended to the shared
     * list.
     */
    private fun setView() {
        notificationAdapter.notifyDataSetChanged();
    }
}
