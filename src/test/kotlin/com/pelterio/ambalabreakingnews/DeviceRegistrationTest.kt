/*
 * Checks that opening HomeActivity registers the push token with the server under the device's
 * ANDROID_ID and records that in UserPreferences.
 */
package com.pelterio.ambalabreakingnews

import com.google.firebase.iid.FirebaseInstanceId
import com.pelterio.ambalabreakingnews.repository.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DeviceRegistrationTest : AppTest() {

    @Test
    fun homeSendsThePushTokenWithTheDeviceIdAndRemembersIt() {
        launchHome()
        val preferences = UserPreferences(RuntimeEnvironment.getApplication())
        // Polls, because registration finishes asynchronously after launch.
        waitUntil("the token flag") { preferences.token }
        assertEquals(DEVICE_ID, preferences.id)
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, server.tokens[DEVICE_ID])
    }
}
