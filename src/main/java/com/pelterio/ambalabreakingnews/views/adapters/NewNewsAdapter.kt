/*
 * Shows a fixed list of NewsListData as rows built from row_news, one row per item, and opens a
 * detail screen when a row is tapped. onCreateViewHolder inflates a row, and onBindViewHolder
 * hands the item at that position to FeedHolder.bind, which fills the date, category name, short
 * description, play icon and image. On a tap, news_type decides the screen: "video" items get
 * WebShowFragment and all others get NewsViewFragment, both passed to addSlidingFragmentBackStack
 * with R.id.flContainer. The adapter's Context must be a BaseAppCompatActivity, because the click
 * handler casts it to reach its fragment manager.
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
import com.pelterio.ambalabreakingnews.utils.addSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.utils.getSquareDarkRequestOptions
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.fragments.NewsViewFragment
import com.pelterio.ambalabreakingnews.views.fragments.WebShowFragment
import kotlinx.android.synthetic.main.row_news.view.*

class NewNewsAdapter(val mContext: Context, private val data: List<NewsListData>) : RecyclerView.Adapter<NewNewsAdapter.FeedHolder>() {
    // Built once from mContext and reused for every row that onCreateViewHolder inflates.
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewNewsAdapter.FeedHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies the layout params.
        return FeedHolder(layoutInflater.inflate(R.layout.row_news, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: NewNewsAdapter.FeedHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: NewsListData) {
            Log.d("Uploaded", item.news_post_date)
            itemView.tvDate.text = item.news_post_date
            // The heading is the first category's name with its HTML markup stripped, so
            // item.category must hold at least one entry or the [0] index throws.
            itemView.tvTitle.text = Html.fromHtml(item.category[0].category_name).toString()
            itemView.tvNews.text = Html.fromHtml(item.news_short_description).toString()
            // Visibility is set in both branches because a recycled row keeps the icon state of
            // the item it showed before.
            if (item.news_type == "video") {
                itemView.ivPlayButton.visibility = View.VISIBLE
            } else {
                itemView.ivPlayButton.visibility = View.GONE
            }
            Glide.with(itemView.context).load(item.news_image_url).apply(getSquareDarkRequestOptions()).into(itemView.ivNews)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (item.news_type == "video") {
                        addSlidingFragmentBackStack(
                            (mContext as BaseAppCompatActivity).supportFragmentManager,
                            WebShowFragment.newInstance(item),
                            "WebView",
                            R.id.flContainer
                        )
                    } else {
                        addSlidingFragmentBackStack(
                            (mContext as BaseAppCompatActivity).supportFragmentManager,
                            NewsViewFragment.newInstance("Title", item),
                            itemView.resources.getString(R.string.news_view),
                            R.id.flContainer
                        )
                    }
                }
            })
        }
    }
}
