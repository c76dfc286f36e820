/*
 * Shows one news item in detail and lets the user share it. The fragment takes a news id and text
 * from its arguments, registers observers on AllNewsViewModel, then requests that item's details;
 * when the single-news LiveData emits, setView fills the title, media and body. Loading and error
 * LiveData drive the host activity's progress dialog and snackbar. setView also starts a
 * TextCrawler preview of the news URL, and its callback stores the final URL and a share suffix
 * that the three share buttons join into their outgoing text.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.GetData
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.SingleNewsResponse
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler
import okhttp3.MediaType
import okhttp3.RequestBody

class NotificationViewFragment : BaseFragment() {
    private lateinit var allNewsListViewModel: AllNewsViewModel
    /**
     * The next four strings start empty; a share tap before the preview callback has run sends an
     * empty text.
     */
    private var getNewsData=""
    private var getId=""
    private var getLinkView=""
    private var getSharData=""
    private var shortDescription = ""

    private var textCrawler = TextCrawler()
    /**
     * onPre does nothing; setView shows the progress dialog just before starting the crawl, and
     * onPos dismisses it.
     */
    private val linkPreviewCallback = object : LinkPreviewCallback {
        override fun onPre() {

        }

        override fun onPos(sourceContent: SourceContent, b: Boolean) {
            (requireActivity() as BaseAppCompatActivity).dismissDialog()

            // The crawler's resolved URL becomes the first part of every shared message.
            getLinkView = sourceContent.finalUrl
            // The suffix is a newline, the download_news text, a blank line, then the app_link
            // string with the package name appended directly after it, with no separator.
            getSharData = "\n" +
                    resources.getString(R.string.download_news) + "\n\n" + resources.getString(R.string.app_link) +
                    "com.pelterio.ambalabreakingnews"


        }

    }
    override fun init() {

    }
    override fun bindViews(view: View) {
        // Without arguments both ids stay empty and the request below still goes out with an empty
        // id; with arguments, each !! throws if its key is missing, but newInstance always sets
        // both.
        if (arguments!=null){
            getId=arguments!!.getString("id")!!
            getNewsData=arguments!!.getString("breaking_news")!!
        }
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it lives as long
        // as the fragment does.
        allNewsListViewModel=ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        // Observers are registered before getNews so the loading, error and result values it posts
        // reach this fragment.
        observeViewModel()
        // Request the details of the news item with the given id
        val key = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        val apiName = RequestBody.create(MediaType.parse("text/plain"), "news_details")
        val newsId=RequestBody.create(MediaType.parse("text/plain"),getId)

        allNewsListViewModel.getNews(key,apiName,newsId,true)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Back starts HomeActivity with the breaking_news text this fragment received, so
                // the home screen gets it back unchanged.
                val intent=Intent(requireActivity(),HomeActivity::class.java)
                intent.putExtra("breaking_news",getNewsData)
                startActivity(intent)
            }
        })
    }

    private fun observeViewModel() {
        allNewsListViewModel.isLoading().observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean?) {
                // A null loading value is ignored; true shows the dialog and false dismisses it.
                if (it != null) {
                    if (it) {
                        (requireActivity() as BaseAppCompatActivity).showDialog()
                    } else {
                        (requireActivity() as BaseAppCompatActivity).dismissDialog()
                    }
                }
            }


        })


        allNewsListViewModel.errorResponse.observe(this, object : Observer<String> {
            override fun onChanged(it: String?) {
                if (it != null) {
                    if (it.isNotEmpty()) {
                        Log.d("error",it)
                        (requireActivity() as BaseAppCompatActivity).showSnackBar(it)
                        // Resetting to an empty string keeps the same message from showing again,
                        // because LiveData hands its last value to an observer when observation
                        // resumes.
                        allNewsListViewModel.errorResponse.value = ""
                    }
                }
            }


        })
        allNewsListViewModel.getSingleNewsResponse.observe(this, object : Observer<SingleNewsResponse> {
            override fun onChanged(it: SingleNewsResponse?) {
                if (it != null) {
                    // setView runs on every emission, so each one re-fills the views and re-sets
                    // the click listeners.
                    setView(it.data)
                }
            }


        })
    }

    private fun setView(data: GetData) {
        // Html.fromHtml followed by toString keeps only the text, dropping markup such as links
        // and bold.
        requireView().findViewById<TextView>(R.id.tvTitleTop).text = Html.fromHtml(data.news_title).toString()
        // Only the exact value "video" loads news_video_url into the WebView; any other type, for
        // example "image", hides the WebView and lets Glide load news_image_url into ivScreen.
        if (data.news_type == "video") {
            requireView().findViewById<WebView>(R.id.wvScreen).settings.javaScriptEnabled=true
            requireView().findViewById<WebView>(R.id.wvScreen).loadUrl(data.news_video_url)
            // A plain WebViewClient keeps pages the WebView navigates to inside it instead of
            // handing them to an outside browser.
            requireView().findViewById<WebView>(R.id.wvScreen).webViewClient=(WebViewClient())

        } else {
            requireView().findViewById<WebView>(R.id.wvScreen).visibility = View.GONE
            Glide.with(this).load(data.news_image_url).into(requireView().findViewById(R.id.ivScreen))

        }
        requireView().findViewById<TextView>(R.id.tvNewsField).text = Html.fromHtml(data.news_full_description).toString()
        shortDescription = data.news_short_description
        (requireActivity() as BaseAppCompatActivity).showDialog()
        // The crawl runs in the background and reports through linkPreviewCallback; onDestroy
        // cancels it.
        textCrawler.makePreview(linkPreviewCallback, data.news_url)

        requireView().findViewById<RelativeLayout>(R.id.rlWhatsapp).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    // setPackage limits the intent to that one app, so when it is absent
                    // startActivity throws ActivityNotFoundException, caught below.
                    setPackage("com.whatsapp")
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, getLinkView + getSharData)
                }
                try {
                    startActivity(sendIntent)
                } catch (e: ActivityNotFoundException) {
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Whatsapp have not been installed.")
                }
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.rlMail).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val emailIntent = Intent(Intent.ACTION_SEND).apply {

                    // message/rfc822 narrows the chooser to apps that handle email messages.
                    type = "message/rfc822"
                    putExtra(Intent.EXTRA_EMAIL, arrayOf("recipient@example.com"))
                    putExtra(Intent.EXTRA_SUBJECT, "Share News")
                    putExtra(Intent.EXTRA_TEXT, getLinkView+getSharData)
                }
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                } catch (ex: android.content.ActivityNotFoundException) {
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("There are no email clients installed.")
                }
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.rlShare).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The generic share hands plain text to a chooser with a null title, letting the
                // system choose its default heading.
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, getLinkView + getSharData)
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the preview crawl started in setView once the fragment is destroyed.
        textCrawler.cancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification
    }
    companion object{
        /**
         * The bundle keys here must match the ones bindViews reads: "id" and "breaking_news".
         */
        fun newInstance(id:String, newsText:String) : NotificationViewFragment {
            val fragment = NotificationViewFragment()
            val arguments = Bundle()
            arguments.putString("breaking_news", newsText)
            arguments.putString("id", id)
            fragment.arguments = arguments
            return fragment
        }
    }

}
