/*
 * Lists NewsListData rows from row_news under one shared heading, and on a tap notifies a
 * GetBackPausePlayer listener before showing a detail screen. bind fills each row from its item,
 * but tvTitle shows the adapter's title field rather than anything taken from the item. A tap
 * calls getBackPause.getBack() first. It then uses news_type to pick WebShowFragment for "video"
 * or NewsViewFragment otherwise, and passes the choice to replaceSlidingFragmentBackStack with
 * R.id.flContainerMain. The Context must be a BaseAppCompatActivity for the cast in onClick.
 */
package com.pelterio.ambalabreakingnews.views.adapters

import android.content.Context
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.utils.getSquareDarkRequestOptions
import com.pelterio.ambalabreakingnews.utils.replaceSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.fragments.NewsViewFragment
import com.pelterio.ambalabreakingnews.views.fragments.WebShowFragment
import com.pelterio.ambalabreakingnews.views.interfaces.GetBackPausePlayer
import kotlinx.android.synthetic.main.row_news.view.*

class NewsAdapter(val mContext: Context, private val data: List<NewsListData>, private var title: String) :
    RecyclerView.Adapter<NewsAdapter.FeedHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    // This must be assigned before any row is tapped, because onClick dereferences it with !!,
    // which throws a NullPointerException while it is still null.
    var getBackPause: GetBackPausePlayer? = null

    // No notify call is made here, so only rows bound after this call show the new heading. Rows
    // already on screen keep the old text until they are rebound.
    fun setTitle(title: String) {
        this.title = title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        return FeedHolder(layoutInflater.inflate(R.layout.row_news, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FeedHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: NewsListData) {
            Log.d("Uploaded", item.news_post_date)
            itemView.tvDate.text = item.news_post_date
            // Every row gets the same heading. For example, after setTitle("Sports") every row
            // bound from then on reads Sports, whatever the item's category.
            itemView.tvTitle.text = title
            itemView.tvNews.text = Html.fromHtml(item.news_short_description).toString()
            if (item.news_type == "video") {
                itemView.ivPlayButton.visibility = View.VISIBLE
            } else {
                itemView.ivPlayButton.visibility = View.GONE
            }
            Glide.with(itemView.context).load(item.news_image_url).apply(getSquareDarkRequestOptions()).into(itemView.ivNews)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // This runs before the fragment call, so the listener acts before the new
                    // screen is placed.
                    getBackPause!!.getBack()
                    if (item.news_type == "video") {
                        replaceSlidingFragmentBackStack(
                            (mContext as BaseAppCompatActivity).supportFragmentManager,
                            WebShowFragment.newInstance(item),
                            "WebView",
                            R.id.flContainerMain
                        )
                    } else {
                        replaceSlidingFragmentBackStack(
                            (mContext as BaseAppCompatActivity).supportFragmentManager,
                            NewsViewFragment.newInstance("Title", item),
                            itemView.resources.getString(R.string.news_view),
                            R.id.flContainerMain
                        )
                    }
                }
            })
        }
    }
}
