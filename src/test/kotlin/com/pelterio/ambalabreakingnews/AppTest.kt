package com.pelterio.ambalabreakingnews

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import androidx.recyclerview.widget.RecyclerView
import com.pelterio.ambalabreakingnews.repository.retrofit.BASE_URL
import com.pelterio.ambalabreakingnews.repository.retrofit.OTP_MAIN
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import portal.PortalServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration

/**
 * Runs each test against a fresh portal stand-in holding the sample data, with the app pointed at
 * it, and lets the main looper run while the app waits for the network.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: PortalServer

    @Before
    fun startServer() {
        // The host's part: Retrofit delivers callbacks on the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik")
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        server = PortalServer(File("stubs/data/portal.json")).start()
        BASE_URL = server.baseUrl
        OTP_MAIN = server.baseUrl + "API/SendMsg.aspx?uname=test&pass=test&send=GETOTP&dest="
    }

    @After
    fun stopServer() {
        // Lets a snackbar still on screen time out: the snackbar queue outlives the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        server.stop()
    }

    /** Serves the sample data as edit changes it. */
    fun serveSample(edit: (String) -> String) {
        server.stop()
        val file = File(Files.createTempDirectory("portal").toFile(), "portal.json").apply { writeText(edit(File("stubs/data/portal.json").readText())) }
        server = PortalServer(file).start()
        BASE_URL = server.baseUrl
    }

    /** Runs the main looper, moving its clock on, until condition holds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** HomeActivity as SplashActivity starts it. */
    fun launchHome(ticker: String = "Ticker , "): HomeActivity = homeController(ticker).setup().visible().get()

    fun homeController(ticker: String = "Ticker , "): ActivityController<HomeActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("breaking_news", ticker)
        return Robolectric.buildActivity(HomeActivity::class.java, intent)
    }

    /** The screen that the activity shows in containerId, once it is a T. */
    inline fun <reified T : Fragment> shownIn(activity: FragmentActivity, containerId: Int): T {
        waitUntil(T::class.java.simpleName) { activity.supportFragmentManager.findFragmentById(containerId) is T }
        return activity.supportFragmentManager.findFragmentById(containerId) as T
    }

    /** The screen that a drawer item opens. */
    inline fun <reified T : Fragment> fromDrawer(home: HomeActivity, itemId: Int, containerId: Int = R.id.flContainerMain): T {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        return shownIn(home, containerId)
    }

    /** The list of a screen once it holds count items. */
    fun listWith(fragment: Fragment, count: Int): RecyclerView {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("$count items in ${fragment.javaClass.simpleName}") { list.adapter?.itemCount == count }
        waitUntil("rows laid out") { list.childCount > 0 && !list.isLayoutRequested }
        return list
    }

    /** Scrolls the news page to its end, as a user does to see more. */
    fun scrollToEnd(fragment: Fragment) {
        val scrollView = fragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
        scrollView.scrollTo(0, 0)
        scrollView.scrollTo(0, scrollView.getChildAt(0).measuredHeight)
    }

    /** Lets half a second pass, time for a request that should not come. */
    fun settle() {
        val end = System.currentTimeMillis() + 500
        waitUntil("half a second") { System.currentTimeMillis() > end }
    }

    /** A base url where nothing answers. */
    fun unreachableUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

    fun apiCalls(apiName: String) = synchronized(server) { server.apiRequests.filter { it["api_name"] == apiName } }

    companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60708"
    }

    /**
     * The text of the first snackbar that the activity shows after action. It is caught as it is
     * added: frames may run within one step of the looper, long enough for a snackbar to come and go.
     * The last snackbar goes first: Material's SnackbarManager holds a snackbar that waits for another
     * to go only weakly, and a garbage collection then loses it.
     */
    fun snackbarAfter(activity: Activity, action: () -> Unit): String {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        waitUntil("the last snackbar to go") { (0 until content.childCount).none { content.getChildAt(it).findViewById<View>(R.id.snackbar_text) != null } }
        var text: String? = null
        content.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                text = text ?: child.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        try {
            action()
            waitUntil("a snackbar") { text != null }
        } finally {
            content.setOnHierarchyChangeListener(null)
        }
        return text!!
    }
}
