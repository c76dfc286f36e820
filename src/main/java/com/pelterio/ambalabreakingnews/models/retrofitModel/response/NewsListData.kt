/*
 * Carries one news item's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the nine strings and then the category names. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must stay aligned field
 * for field.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

import android.os.Parcel
import android.os.Parcelable

data class NewsListData(
    val news_id: String,
    val news_title: String,
    val news_short_description: String,
    val news_full_description: String,
    val news_image_url: String,
    val news_video_url: String,
    val news_post_date: String,
    val news_type: String,
    val news_url: String,
    val category: List<Category>
): Parcelable
{
    // Reads each field in the exact order writeToParcel wrote it. Categories are rebuilt by
    // wrapping each stored name in a new Category.
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.createStringArrayList()!!.map { Category(it) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(news_id)
        parcel.writeString(news_title)
        parcel.writeString(news_short_description)
        parcel.writeString(news_full_description)
        parcel.writeString(news_image_url)
        parcel.writeString(news_video_url)
        parcel.writeString(news_post_date)
        parcel.writeString(news_type)
        parcel.writeString(news_url)
        // Each Category is flattened to its category_name string, which is the only part the
        // constructor reads back.
        parcel.writeStringList(category.map { it.category_name })
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this companion by the name CREATOR when it rebuilds instances from a
    // Parcel.
    companion object CREATOR : Parcelable.Creator<NewsListData> {
        override fun createFromParcel(parcel: Parcel): NewsListData {
            return NewsListData(parcel)
        }

        override fun newArray(size: Int): Array<NewsListData?> {
            return arrayOfNulls(size)
        }
    }
}
