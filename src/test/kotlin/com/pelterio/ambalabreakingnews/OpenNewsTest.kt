/*
 * Opens rows of the All tab on the home screen and checks where each kind of row leads. A text row
 * opens NewsViewFragment, whose share texts are built from the link preview's URL. A video row
 * opens WebShowFragment, which loads the news page. tapRow reaches the list through NewsFragment's
 * child fragments, and shared reads the text out of the chooser that a share button starts.
 */
package com.pelterio.ambalabreakingnews

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.fragments.AllFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsViewFragment
import com.pelterio.ambalabreakingnews.views.fragments.WebShowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OpenNewsTest : AppTest() {

    private fun tapRow(home: HomeActivity, position: Int) {
        val news = home.supportFragmentManager.findFragmentById(R.id.flContainer) as NewsFragment
        val list = news.childFragmentManager.fragments.first { it is AllFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A click on a row that is not laid out yet would hit a missing or stale child, so this
        // waits for childCount to pass position and for no layout to be pending.
        waitUntil("rows laid out") { list.childCount > position && !list.isLayoutRequested }
        list.getChildAt(position).performClick()
    }

    private fun shared(home: HomeActivity, fragment: Fragment, shareId: Int): String {
        fragment.requireView().findViewById<android.view.View>(shareId).performClick()
        // The button starts a chooser; the text to check is in the send intent wrapped under
        // EXTRA_INTENT.
        val chooser = shadowOf(home).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun aNewsRowOpensTheArticleWhoseShareTextCarriesItsFinalUrl() {
        val home = launchHome()
        tapRow(home, 0)
        val article = shownIn<NewsViewFragment>(home, R.id.flContainer)
        val view = article.requireView()
        assertEquals("अंबाला कैंट में नई सड़क का उद्घाटन", view.findViewById<TextView>(R.id.tvTitleTop).text.toString())
        assertEquals("अंबाला कैंट में नई सड़क का उद्घाटन।अंबाला से हमारे संवाददाता की रिपोर्ट। ", view.findViewById<TextView>(R.id.tvNewsField).text.toString())
        // The expected share text holds the final URL, news/1, so sharing must wait until
        // getLinkView is filled.
        waitUntil("the link preview") { article.getLinkView.isNotEmpty() }

        val app = RuntimeEnvironment.getApplication()
        // The final URL, two newlines, the download line, two newlines, then the app link with the
        // package name appended.
        val expected = server.baseUrl + "news/1\n\n" + app.getString(R.string.download_news) + "\n\n" + app.getString(R.string.app_link) + app.packageName
        assertEquals(expected, shared(home, article, R.id.rlShare))
        assertEquals(expected, shared(home, article, R.id.rlMail))
        // With activity checks on, starting an intent that no installed app resolves throws, so
        // the WhatsApp button falls back to its snackbar.
        shadowOf(app).checkActivities(true)
        assertEquals("Whatsapp have not been installed.", snackbarAfter(home) { view.findViewById<android.view.View>(R.id.rlWhatsapp).performClick() })

        home.onBackPressed()
        shownIn<NewsFragment>(home, R.id.flContainer)
    }

    @Test
    fun aVideoRowOpensTheVideoInAWebView() {
        val home = launchHome()
        tapRow(home, 1)
        val video = shownIn<WebShowFragment>(home, R.id.flContainer)
        val view = video.requireView()
        assertEquals("सदर बाज़ार में दिवाली की रौनक", view.findViewById<TextView>(R.id.tvTbTitle).text.toString())
        assertEquals(server.baseUrl + "news/2", shadowOf(view.findViewById<WebView>(R.id.wvPreview)).lastLoadedUrl)
        waitUntil("the link preview") { video.getLinkView == server.baseUrl + "news/2" }
        assertTrue(shared(home, video, R.id.rlShare).startsWith(server.baseUrl + "news/2\n\n"))

        // Left before its link preview comes (the portal holds it back), the screen lets it go.
        home.onBackPressed()
        shownIn<NewsFragment>(home, R.id.flContainer)
        // Lines up with the existing comment: the video screen is opened and left while the
        // portal's reply is held back inside this block.
        synchronized(server) {
            tapRow(home, 1)
            val leaving = shownIn<WebShowFragment>(home, R.id.flContainer)
            home.onBackPressed()
            // activity turns null once the fragment is detached, so the held-back preview can only
            // arrive after the screen has gone.
            waitUntil("the video screen to go") { leaving.activity == null }
        }
        // Gives the late reply time to reach the detached screen, so any failure in handling it
        // surfaces in this test.
        settle()
    }
}
