/*
 * Checks that when every request fails to connect, HomeActivity shows the network error snackbar
 * and closes its loading dialog.
 */
package com.pelterio.ambalabreakingnews

import com.pelterio.ambalabreakingnews.repository.retrofit.BASE_URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class NetworkErrorTest : AppTest() {

    @Test
    fun unreachableServerClosesTheLoaderAndShowsTheNetworkError() {
        BASE_URL = unreachableUrl()
        // Listens for the snackbar before the first request can fail.
        val controller = homeController().create()
        val home = controller.get()
        assertEquals(home.getString(R.string.networkError), snackbarAfter(home) { controller.start().postCreate(null).resume().visible() })
        // The latest dialog is the loader that the failed request should have closed.
        waitUntil("the loader to close") { !ShadowDialog.getLatestDialog().isShowing }
    }
}
