/*
 * Shows one news item passed in as a parcelable argument, asks the view model for its full details
 * and renders the reply: a video page in a WebView, or else an image loaded with Glide. bindViews
 * must run before init, because it reads the argument, creates the view model and registers the
 * observers that receive the reply init requests. setView also starts a link-preview crawl and
 * asks the server to delete the notification. The crawl's callback fills getLinkView and
 * getSharData, which the three share buttons then concatenate as their text.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.DataList
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.GetData
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.MediaType
import okhttp3.RequestBody

class SingleNotificationViewFragment : BaseFragment() {


    companion object {
        /**
         * The item is stored under "list", the key bindViews reads back; init and
         * removeNotification then dereference its type and notification_id with !!.
         */
        fun newInstance(item: DataList): SingleNotificationViewFragment {
            val fragment = SingleNotificationViewFragment()
            val args = Bundle()
            args.putParcelable("list", item)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in bindViews; init and removeNotification use it, so calling them earlier throws
     * for an uninitialised lateinit.
     */
    private lateinit var allNewsListViewModel: AllNewsViewModel
    private var dataList: DataList? = null
    private var bitmap: Bitmap? = null
    /**
     * Held as a field so onDestroy can cancel the same crawl that setView started.
     */
    var textCrawler: TextCrawler = TextCrawler()
    /**
     * Set by setView to news_image_url's toString, which is "null" when the URL is missing; read
     * by ImgAsync as the address to download.
     */
    var getImagePath = ""
    var getNewUrl = ""
    var getSharData = ""
    /**
     * getLinkView and getSharData stay empty until linkPreviewCallback.onPos runs, so a share
     * tapped before then sends an empty string.
     */
    var getLinkView = ""

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    /**
     * Called by ImgAsync from its background thread.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification
    }

    override fun bindViews(view: View) {
        if (arguments != null) {
            // If arguments is null, dataList stays null and the !! in init throws; a bundle
            // without "list" throws here instead.
            dataList = requireArguments().getParcelable<DataList>("list")!!
        }
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()

    }

    override fun init() {
        // Each part is a text/plain body; the id part carries dataList.type, and the reply comes
        // back through the getSingleNewsResponse observer, which calls setView.
        val paramAPIKey = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        val paramMType = RequestBody.create(MediaType.parse("text/plain"), "news_details")
        val paramsId = RequestBody.create(MediaType.parse("text/plain"), dataList?.type!!)
        allNewsListViewModel.getNews(paramAPIKey, paramMType, paramsId, true)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            fragmentManager!!.popBackStackImmediate()
        }
    }

    private fun observeViewModel() {
        // Observers are tied to the fragment's lifecycle, not its view's: a view made anew keeps
        // them rather than adding more, each of which would show the news again.
        if (allNewsListViewModel.getSingleNewsResponse.hasObservers()) return
        // A null value is ignored; true shows the activity's dialog and false dismisses it.
        allNewsListViewModel.isLoading().observe(this, {
            if (it != null) {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        allNewsListViewModel.errorResponse.observe(this, {
            if (it != null && it.isNotEmpty()) {
                Log.d("error", it)
                (requireActivity() as BaseAppCompatActivity).showSnackBar(it)
                // Resetting to "" means the message is not shown again on a later emission, and
                // the isNotEmpty check skips this reset value itself.
                allNewsListViewModel.errorResponse.value = ""
            }
        })

        allNewsListViewModel.getSingleNewsResponse.observe(this, {
            if (it != null) {
                // A reply whose data is null still reaches setView, which dereferences news_url
                // with !! and throws.
                setView(it.data)
            }

        })
    }

    private fun setView(data: GetData?) {
        requireView().findViewById<TextView>(R.id.tvTitleTop)
            .text = Html.fromHtml(data?.news_title).toString()
        // Kotlin's nullable equals returns false for a null news_type, and the match is
        // case-sensitive, so anything but exactly "video" takes the image branch.
        if (data?.news_type.equals("video")) {
            val webSettings = requireView().findViewById<WebView>(R.id.wvScreen)
                .settings
            webSettings.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.wvScreen)
                .loadUrl(data?.news_video_url!!)
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // the URL to another app.
            requireView().findViewById<WebView>(R.id.wvScreen)
                .webViewClient = WebViewClient()
        } else {
            // The web view is hidden, and the image is loaded into ivScreen instead.
            requireView().findViewById<WebView>(R.id.wvScreen)
                .visibility = View.GONE
            Glide.with(this)
                .load(data?.news_image_url)
                .into(requireView().findViewById(R.id.ivScreen))

        }

        requireView().findViewById<TextView>(R.id.tvNewsField).text =
            Html.fromHtml(data?.news_full_description).toString()

        // This second assignment replaces the text set just above: the description with "&nbsp;"
        // and the literal "[&hellip;]," removed, then rendered from HTML.
        requireView().findViewById<TextView>(R.id.tvNewsField).text =
            Html.fromHtml(data?.news_full_description?.replace("&nbsp;", "")
                ?.replace("[&hellip;],", "")).toString()
        getImagePath = data?.news_image_url.toString()
        // Throws if news_url is null; this URL is both shared and crawled for the preview.
        getNewUrl = data?.news_url!!

        (requireActivity() as BaseAppCompatActivity).showDialog()
        // fetch the link preview used in the share text
        textCrawler.makePreview(linkPreviewCallback, data?.news_url)
        // Runs on every setView call, so each reply that reaches setView sends a
        // notification_delete request.
        removeNotification()

        requireView().findViewById<RelativeLayout>(R.id.rlWhatsapp).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which the catch turns into a
            // snackbar.
            intent.setPackage("com.whatsapp")
            intent.putExtra(Intent.EXTRA_TEXT, getLinkView + getSharData)
            try {
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                (requireActivity() as BaseAppCompatActivity).showSnackBar("Whatsapp have not been installed.")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlMail).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type narrows the chooser to apps that handle mail.
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("recipient@example.com"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share News")
            intent.putExtra(Intent.EXTRA_TEXT, getLinkView + getSharData)
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                (requireActivity() as BaseAppCompatActivity).showSnackBar("There are no email clients installed.")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlShare).setOnClickListener {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, getLinkView + getSharData)
            sendIntent.type = "text/plain"
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }

    }

    private fun removeNotification() {
        val paramAPIKey = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY")
        val paramMType = RequestBody.create(MediaType.parse("text/plain"), "notification_delete")
        // The !! throws if the item has no notification_id.
        val paramsId = RequestBody.create(MediaType.parse("text/plain"), dataList?.notification_id!!)
        allNewsListViewModel.removeNews(paramAPIKey, paramMType, paramsId, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the preview crawl started in setView once the fragment is destroyed.
        textCrawler.cancel()
    }

    private var linkPreviewCallback: LinkPreviewCallback = object : LinkPreviewCallback {
        // Called when the crawl finishes; it dismisses the dialog that setView showed just before
        // makePreview.
        override fun onPos(sourceContent: SourceContent, b: Boolean) {
            (requireActivity() as BaseAppCompatActivity).dismissDialog()
            getLinkView = sourceContent.finalUrl
            // For example, the share text becomes the crawler's finalUrl, two newlines, the
            // download_news string, two newlines, then the app_link string followed by the package
            // name.
            getSharData = "\n" + "\n" + resources.getString(R.string.download_news) + "\n" + "\n" +
                    resources.getString(R.string.app_link) + "com.pelterio.ambalabreakingnews"

        }

        // Nothing is needed here, since setView has already shown the loading dialog.
        override fun onPre() {

        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to the external cache, using the current
     * millisecond time as the file name, and returns its file Uri. It returns null on an
     * IOException. A null bitmap still creates an empty file and returns its Uri.
     */
    private fun getUriFromBitmap(bitmap: Bitmap?): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(requireActivity().externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
            val out = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = Uri.fromFile(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    inner class ImgAsync : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Downloads getImagePath, decodes it and stores the result with setBitmap. decodeStream
         * returns null for undecodable data, which also clears the bitmap. A malformed path such
         * as "null" raises MalformedURLException, an IOException subclass, so it is only logged
         * and the bitmap is left unchanged.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                val url = URL(getImagePath)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                val myBitmap = BitmapFactory.decodeStream(input)
                input.close()
                connection.disconnect()
                setBitmap(myBitmap)
            } catch (e: IOException) {
                Log.e("TAG", e.toString())
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
        }
    }
}
