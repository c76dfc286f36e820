/*
 * Lists NewsListData items as row_news cards and opens a detail fragment when a card is tapped.
 * Each card shows the item's image, post date and plain-text short description, while the title
 * text is the adapter-wide type string rather than anything from the item. A news_type of "video"
 * both shows the play overlay and routes the tap to WebShowFragment. Other types open
 * NewsViewFragment with the same type string. Both routes add the fragment into flContainerMain
 * through the hosting activity's fragment manager.
 */
package com.pelterio.ambalabreakingnews.views.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.utils.addSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.fragments.NewsViewFragment
import com.pelterio.ambalabreakingnews.views.fragments.WebShowFragment

class VideoAdapter(
    private val mContext: Context,
    private val dataList: List<NewsListData>,
    private var type: String
) : RecyclerView.Adapter<VideoAdapter.FeedHolder>() {

    private var layoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        val view = layoutInflater.inflate(R.layout.row_news, parent, false)
        return FeedHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FeedHolder, position: Int) {
        holder.bind(dataList[position])
    }

    /**
     * Only rows bound after this call show the new title, and later taps pass the new value to
     * NewsViewFragment. No notify call is made here.
     */
    fun setTitle(title: String) {
        type = title
    }


    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NewsListData) {
            Glide.with(mContext).load(item.news_image_url).into(
                itemView.findViewById<ImageView>(R.id.ivNews)
            )
            itemView.findViewById<TextView>(R.id.tvDate).text = item.news_post_date
            itemView.findViewById<TextView>(R.id.tvTitle).text = type
            // fromHtml parses the markup and toString drops the styling spans, leaving plain text.
            itemView.findViewById<TextView>(R.id.tvNews).text =
                Html.fromHtml(item.news_short_description).toString()
            // Visibility is set in both branches because a recycled holder may still carry the
            // previous item's state.
            if (item.news_type.equals("video")) {
                itemView.findViewById<ImageView>(R.id.ivPlayButton).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivPlayButton).visibility = View.GONE
            }
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The cast assumes the adapter was created with a BaseAppCompatActivity
                    // context and throws ClassCastException otherwise. The string argument is the
                    // back-stack tag.
                    if (item.news_type.equals("video")) {
                        (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                            WebShowFragment.newInstance(item),
                            "WebView", R.id.flContainerMain
                        )
                    } else {
                        (mContext as BaseAppCompatActivity).supportFragmentManager.addSlidingFragmentBackStack(
                            NewsViewFragment.newInstance(type, item),
                            "Data", R.id.flContainerMain
                        )
                    }
                }

            })
        }
    }
}
