package com.pelterio.ambalabreakingnews

import com.pelterio.ambalabreakingnews.repository.retrofit.BASE_URL
import android.widget.TextView
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

class NetworkErrorTest : AppTest() {

    @Test
    fun unreachableServerClosesTheLoaderAndShowsTheNetworkError() {
        val closedPort = ServerSocket(0).use { it.localPort }
        BASE_URL = "http://127.0.0.1:$closedPort/"
        val home = launchHome()
        val root = home.window.decorView
        waitUntil("the network error") { root.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() == home.getString(R.string.networkError) }
        waitUntil("the loader to close") { !ShadowDialog.getLatestDialog().isShowing }
    }
}
