/*
 * A notification's five strings made Parcelable, so the item can be passed in an Intent or Bundle.
 * The parcel constructor reads the strings back in the order writeToParcel writes them, and
 * CREATOR is the factory Android uses to rebuild items and arrays.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

import android.os.Parcel
import android.os.Parcelable

/**
 * One notification; type carries the id of the news item it points to.
 */
data class DataList(
    val imageUrl: String,
    val title: String,
    val datetime: String,
    val type: String,
    val notification_id: String
) : Parcelable {
    /**
     * A null read back becomes the text "null" through toString, so every field is non-null after
     * unparcelling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    /**
     * Must keep the parcel constructor's order: swapping two writes would swap those fields when
     * the item is read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(datetime)
        parcel.writeString(type)
        parcel.writeString(notification_id)
    }

    /**
     * No field holds a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataList> {
        override fun createFromParcel(parcel: Parcel): DataList {
            return DataList(parcel)
        }

        override fun newArray(size: Int): Array<DataList?> {
            return arrayOfNulls(size)
        }
    }
}
