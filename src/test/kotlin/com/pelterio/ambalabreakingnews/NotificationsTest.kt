package com.pelterio.ambalabreakingnews

import android.view.View
import android.widget.TextView
import com.pelterio.ambalabreakingnews.repository.retrofit.BASE_URL
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.adapters.NotificationAdapter
import com.pelterio.ambalabreakingnews.views.fragments.NotificationFragment
import com.pelterio.ambalabreakingnews.views.fragments.SingleNotificationViewFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import portal.PortalServer
import java.io.File
import java.nio.file.Files

class NotificationsTest : AppTest() {

    private fun openNotifications(home: HomeActivity): NotificationFragment {
        home.findViewById<View>(R.id.ivNotification).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvCount).visibility)
        return shownIn(home, R.id.flContainerMain)
    }

    @Test
    fun tappingANotificationRemovesItOpensItsNewsAndDeletesIt() {
        val home = launchHome()
        val list = listWith(openNotifications(home), 2)
        val tapped = (list.adapter as NotificationAdapter).dataList[0]
        list.getChildAt(0).performClick()
        assertEquals(1, list.adapter!!.itemCount)

        val single = shownIn<SingleNotificationViewFragment>(home, R.id.flContainerMain)
        val title = single.requireView().findViewById<TextView>(R.id.tvTitleTop)
        waitUntil("the news title") { title.text.toString() == "चोरी के आरोप में दो गिरफ्तार" }
        assertEquals(listOf("4"), apiCalls("news_details").map { it["news_id"] })
        waitUntil("the delete request") { apiCalls("notification_delete").map { it["notification_id"] } == listOf(tapped.notification_id) }
    }

    @Test
    fun withoutNotificationsTheListSaysSo() {
        server.stop()
        val data = File("stubs/data/portal.json").readText().replace(Regex("\"notifications\": \\[[^\\]]*\\]"), "\"notifications\": []")
        val file = File(Files.createTempDirectory("portal").toFile(), "portal.json").apply { writeText(data) }
        server = PortalServer(file).start()
        BASE_URL = server.baseUrl

        val home = launchHome()
        val tvNoData = openNotifications(home).requireView().findViewById<TextView>(R.id.tvNoData)
        waitUntil("the no-data text") { tvNoData.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.no_new_notification), tvNoData.text.toString())
    }
}
