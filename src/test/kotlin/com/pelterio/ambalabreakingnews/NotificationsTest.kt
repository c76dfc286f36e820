/*
 * Drives the notifications screen, opened from the home toolbar, against the portal. A tap on a
 * row removes that row at once, opens its news by id and asks the portal to delete it. An empty
 * notifications array shows the no-new-notification text. Each test edits the sample with
 * serveSample before launchHome, so the app reads the edited data from its first request.
 */
package com.pelterio.ambalabreakingnews

import android.view.View
import android.widget.TextView
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.adapters.NotificationAdapter
import com.pelterio.ambalabreakingnews.views.fragments.NotificationFragment
import com.pelterio.ambalabreakingnews.views.fragments.SingleNotificationViewFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class NotificationsTest : AppTest() {

    /**
     * The click must already have hidden the count badge; only the list screen itself is awaited
     * in flContainerMain.
     */
    private fun openNotifications(home: HomeActivity): NotificationFragment {
        home.findViewById<View>(R.id.ivNotification).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvCount).visibility)
        return shownIn(home, R.id.flContainerMain)
    }

    @Test
    fun tappingANotificationRemovesItOpensItsNewsAndDeletesIt() {
        // Puts HTML tags into the sample string that starts with this text, so the check on
        // tvNewsField below proves the screen shows it as plain text with the tags dropped.
        serveSample { it.replace(Regex("\"चोरी के आरोप में दो गिरफ्तार।[^\"]*\""), "\"<p>चोरी के आरोप में दो <b>गिरफ्तार</b>।</p>\"") }
        val home = launchHome()
        val list = listWith(openNotifications(home), 2)
        // Taken before the tap, which removes it from dataList; its notification_id is what the
        // delete request must carry.
        val tapped = (list.adapter as NotificationAdapter).dataList[0]
        list.getChildAt(0).performClick()
        // A second tap before the list is laid out anew finds no row to remove.
        list.getChildAt(0).performClick()
        // Two rows less one: only the first tap removed a row.
        assertEquals(1, list.adapter!!.itemCount)

        val single = shownIn<SingleNotificationViewFragment>(home, R.id.flContainerMain)
        val title = single.requireView().findViewById<TextView>(R.id.tvTitleTop)
        waitUntil("the news title") { title.text.toString() == "चोरी के आरोप में दो गिरफ्तार" }
        assertEquals("चोरी के आरोप में दो गिरफ्तार।", single.requireView().findViewById<TextView>(R.id.tvNewsField).text.toString().trim())
        // A single details request, for news id 4, so the second tap opened nothing more.
        assertEquals(listOf("4"), apiCalls("news_details").map { it["news_id"] })
        waitUntil("the delete request") { apiCalls("notification_delete").map { it["notification_id"] } == listOf(tapped.notification_id) }
    }

    @Test
    fun withoutNotificationsTheListSaysSo() {
        // Empties the sample's notifications array; the regex ends at the first ']', so the array
        // must hold no ']' inside it.
        serveSample { it.replace(Regex("\"notifications\": \\[[^\\]]*\\]"), "\"notifications\": []") }

        val home = launchHome()
        val tvNoData = openNotifications(home).requireView().findViewById<TextView>(R.id.tvNoData)
        waitUntil("the no-data text") { tvNoData.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.no_new_notification), tvNoData.text.toString())
    }
}
