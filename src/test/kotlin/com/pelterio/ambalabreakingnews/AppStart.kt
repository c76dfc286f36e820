/*
 * Relies on AppTest for the server and for waitUntil, which polls the main looper. It finds
 * screens by id, so it depends on HomeActivity keeping NewsFragment in flContainer with an
 * AllFragment among that fragment's children.
 */
package com.pelterio.ambalabreakingnews

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.fragments.AllFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README), not a test: starts the portal stand-in with the sample data,
 * launches the manifest's launcher activity as Android would, follows it to HomeActivity, prints
 * the ticker and the news on screen, and saves a screenshot to target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher is looked up in the manifest, not named, so the run starts from whatever
        // activity is marked as launcher; the !! fails if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so it is kept in next
        // the first time it appears.
        waitUntil("the home screen to be started") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().visible().get()
        val news = home.supportFragmentManager.findFragmentById(R.id.flContainer) as NewsFragment
        // first throws if the pager has not yet added an AllFragment.
        val all = news.childFragmentManager.fragments.first { it is AllFragment }
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both the rows and the badge, so nothing is printed while either is still
        // empty.
        waitUntil("the news list") { list.childCount > 0 && home.findViewById<TextView>(R.id.tvCount).text.isNotEmpty() }

        println("Ticker: " + home.findViewById<TextView>(R.id.tvMoving).text)
        println("Notifications: " + home.findViewById<TextView>(R.id.tvCount).text)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("News: " + row.findViewById<TextView>(R.id.tvTitle).text + " | " + row.findViewById<TextView>(R.id.tvNews).text)
        }
        val root = home.window.decorView
        // createBitmap throws on a zero size, so this relies on visible() having attached the
        // window and laid it out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if the target directory
        // does not exist.
        val file = File("target/home-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
