/*
 * Shows notification rows from row_notificatio_news. A tap removes that entry from dataList and
 * opens SingleNotificationViewFragment for it in R.id.flContainerMain. bind fills the image, title
 * and date from a DataList and always hides the play icon.
 */
package com.pelterio.ambalabreakingnews.views.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.DataList
import com.pelterio.ambalabreakingnews.utils.addSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.fragments.SingleNotificationViewFragment
import kotlinx.android.synthetic.main.row_notificatio_news.view.*

class NotificationAdapter(val mContext: Context ,val dataList : MutableList<DataList>) : RecyclerView.Adapter<NotificationAdapter.FeedHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        return FeedHolder(layoutInflater.inflate(R.layout.row_notificatio_news,parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FeedHolder, position: Int) {
        holder.bind(dataList[position])
    }

    inner class FeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(item: DataList){
            // Glide is given mContext rather than the row's view, so these loads follow that
            // context's lifecycle.
            Glide.with(mContext).load(item.imageUrl).into(itemView.ivNews)
            itemView.tvTitle.text = Html.fromHtml(item.title).toString()
            itemView.tvDate.text = item.datetime
            // The row layout includes a play icon, but notifications never show it, so it is
            // hidden on every bind.
            itemView.ivPlayButton.visibility = View.GONE

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // adapterPosition is read at click time, so it reflects the current list.
                    // NO_POSITION means a tap already took this row, before the list was laid out
                    // anew. dataList is the caller's own list, so the caller's list shrinks too.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // item was captured at bind time, so the fragment below still receives the
                    // entry that was just removed.
                    dataList.removeAt(adapterPosition)
                    addSlidingFragmentBackStack(
                        (mContext as BaseAppCompatActivity).supportFragmentManager,
                        SingleNotificationViewFragment.newInstance(item),
                        itemView.resources.getString(R.string.singleView),
                        R.id.flContainerMain
                    )
                    // This runs after the removal so that every row is rebound against the shorter
                    // list. For example, tapping position 2 of 5 leaves 4 rows, and the former
                    // position 3 now shows at 2.
                    notifyDataSetChanged()
                }

            })
        }
    }
}
