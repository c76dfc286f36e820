/*
 * Checks that a news item and a notification come back equal after going through a Bundle written
 * to a Parcel and read back, as saved instance state does.
 */
package com.pelterio.ambalabreakingnews

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.Category
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.DataList
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {

    private fun <T : Parcelable> throughSavedState(item: T): T? {
        val parcel = Parcel.obtain()
        // The whole Bundle is written, as saved state is, and the position must go back to 0
        // before reading.
        Bundle().apply { putParcelable("list", item) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return parcel.readBundle(javaClass.classLoader)!!.getParcelable("list")
    }

    @Test
    fun newsItemsAndNotificationsSurviveSavedState() {
        // One empty field and two categories check that empty strings and the nested list survive
        // too.
        val news = NewsListData("7", "title", "short", "full", "image", "", "2026-12-16", "news", "url",
            listOf(Category("क्राइम"), Category("खेल")))
        assertEquals(news, throughSavedState(news))
        val notification = DataList("image", "title", "2026-12-16 09:00", "7", "12")
        assertEquals(notification, throughSavedState(notification))
    }
}
