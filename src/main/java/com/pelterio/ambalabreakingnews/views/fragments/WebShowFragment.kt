/*
 * Shows a single news item: the toolbar shows its title, a WebView loads its video URL, and three
 * buttons share a link and promotional text. newInstance puts the item in the arguments under
 * "url". bindViews reads it, starts the WebView and asks TextCrawler for a preview of news_url
 * while a dialog is shown. The preview callback hides the dialog and fills getLinkView and
 * getSharData, which every share button joins into its text. Until that callback runs, both
 * strings are empty and a share sends empty text. init uses getList with !!, so it must run after
 * bindViews.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.utils.MessageEvent
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler

import org.greenrobot.eventbus.EventBus

class WebShowFragment : BaseFragment() {

    /**
     * Null until bindViews reads the arguments.
     */
    private var getList: NewsListData? = null

    /**
     * Filled by the preview callback with the crawler's final URL and used first in every share
     * text.
     */
    var getLinkView = ""

    /**
     * Filled by the preview callback with the download text and app link, and added after
     * getLinkView in every share text.
     */
    var getSharData = ""

    override fun init() {
        val toolbarHeader = requireView().findViewById<TextView>(R.id.tvTbTitle)
        toolbarHeader.text = getList!!.news_title
        val toolbar = requireView().findViewById<Toolbar>(R.id.incToolbar)
        // Each init call posts a MessageEvent carrying true on the default EventBus.
        EventBus.getDefault().post(MessageEvent(true))
        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }

        requireView().findViewById<RelativeLayout>(R.id.rlWhatsapp).setOnClickListener {
            val whatsappIntent = Intent(Intent.ACTION_SEND)
            whatsappIntent.type = "text/plain"
            // Setting the package sends the intent to that one app instead of opening a chooser.
            // If the app is missing, startActivity throws the exception caught below.
            whatsappIntent.setPackage("com.whatsapp")
            whatsappIntent.putExtra(Intent.EXTRA_TEXT,
                getLinkView +
                getSharData)
            try {
                startActivity(whatsappIntent)
            } catch (ex: ActivityNotFoundException) {
                (requireActivity() as BaseAppCompatActivity).showSnackBar("Whatsap not installed")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlMail).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            // The "message/rfc822" type limits the chooser to apps that handle email.
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("recipient@example.com"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share News")
            intent.putExtra(Intent.EXTRA_TEXT, getLinkView +
                    getSharData)
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                (requireActivity() as BaseAppCompatActivity).showSnackBar("There are no email clients installed.")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlShare).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getLinkView +
                        getSharData
            )
            intent.type = "text/plain"
            // A null title makes the chooser show its default heading.
            val shareIntent = Intent.createChooser(
                intent,
                null
            )
            startActivity(shareIntent)
        }

    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's work, such as video playback, while the fragment is paused;
        // onResume resumes it.
        requireView().findViewById<WebView>(R.id.wvPreview).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WebView>(R.id.wvPreview).onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a preview that is still running when the fragment is destroyed.
        textCrawler.cancel()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs only while attached and when the fragment becomes hidden. It pauses the view with
        // the id webView.
        if(activity!=null && !isVisibleToUser){
            requireView().findViewById<WebView>(R.id.webView).onPause()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_web_view
    }
    override fun bindViews(view: View) {
        arguments?.let {
            // This is a hard cast, so a bundle without "url" throws here instead of leaving
            // getList null.
            getList = it.getParcelable("url") as NewsListData
        }
        val webSet = requireView().findViewById<WebView>(R.id.wvPreview).settings
        // Lets the loaded page run its scripts.
        webSet.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.wvPreview).loadUrl(getList!!.news_video_url)
        // A plain WebViewClient keeps any links the page follows inside this WebView instead of
        // handing them to a browser.
        requireView().findViewById<WebView>(R.id.wvPreview).webViewClient =  WebViewClient()
        (requireActivity() as BaseAppCompatActivity).showDialog()
        textCrawler.makePreview(linkPreviewCallback, getList!!.news_url)
    }
    /**
     * Property initializers run when the fragment is constructed, so this exists before bindViews
     * uses it, even though it is declared later in the file.
     */
    var textCrawler = TextCrawler()

    var linkPreviewCallback: LinkPreviewCallback = object : LinkPreviewCallback {
        override fun onPre() {}
        // The callback ignores isNull and reads finalUrl from sourceContent in every case.
        override fun onPos(sourceContent: SourceContent, isNull: Boolean) {
            (requireActivity() as BaseAppCompatActivity).dismissDialog()
            getLinkView = sourceContent.finalUrl
            // resources requires the fragment to still be attached when the callback runs, which
            // onDestroy's cancel makes sure of.
            getSharData = "\n\n"+
                    resources.getString(R.string.download_news) + "\n\n"+
                    resources.getString(R.string.app_link)+
                    "com.pelterio.ambalabreakingnews"
        }
    }
    companion object{
        /**
         * Stores the item under the "url" key that bindViews reads back.
         */
        fun newInstance(item: NewsListData) = WebShowFragment().apply {
            arguments = Bundle().apply {
                putParcelable("url",item)
            }
        }
    }
}
