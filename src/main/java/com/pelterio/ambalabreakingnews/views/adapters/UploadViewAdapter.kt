/*
 * Displays a list of UploadObject thumbnails in row_upload rows, loading each item's path with
 * Glide. The adapter holds the caller's mutable list itself, so a delete tap removes the entry
 * from that same list and notifies the RecyclerView. rowType, set through setType, decides at bind
 * time whether rows get a fixed 100dp thumbnail with no delete button, or keep their layout with
 * the delete button shown.
 */
package com.pelterio.ambalabreakingnews.views.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.appModels.UploadObject

class UploadViewAdapter(
    val context: Context,
    private val data: MutableList<UploadObject>
) : RecyclerView.Adapter<UploadViewAdapter.UploadHolder>() {


    private var layoutInflater = LayoutInflater.from(context)
    fun setType(s: String) {
        rowType = s
    }

    /**
     * Read on every bind, so a change reaches only rows bound afterwards. Any value other than
     * "special", including the default, shows the delete button.
     */
    var rowType = ""


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadHolder {
        val view = layoutInflater.inflate(R.layout.row_upload, parent, false)
        return UploadHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: UploadHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class UploadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: UploadObject) {
            // centerCrop fills the ImageView, and the launcher icon shows while loading and when
            // the load fails.
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
            Glide.with(context).load(item.path)
                .apply(options)
                .into(itemView.findViewById<ImageView>(R.id.ivUpload))
            // "special" mode shows a fixed 100dp thumbnail without the delete button
            if (rowType.equals("special")) {
                // Converts 100dp to pixels for the current screen, e.g. 200px at a density of 2.0;
                // toInt below truncates any fraction.
                val px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    context.resources.displayMetrics
                )
                itemView.findViewById<ImageView>(R.id.ivUpload).apply {
                    this.layoutParams.height = px.toInt()
                    this.layoutParams.width = px.toInt()
                    requestLayout()
                }
                itemView.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            }
            itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The position is read at click time rather than captured in bind, so it stays
                    // correct after earlier rows are removed. NO_POSITION means the holder is no
                    // longer tied to an item.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        removeItem(position)
                    }
                }
            })
        }
    }

    /**
     * The list shrinks before notifyItemRemoved so that getItemCount already matches when the
     * RecyclerView reacts. A position outside 0 until size throws from removeAt.
     */
    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

}
