/*
 * Shows one news item passed in as a parcelable argument and offers three ways to share it.
 * newInstance packs a title and the item into the arguments. bindViews unpacks them, fills the
 * image, title and body views, shows the activity's dialog and starts a link preview of the news
 * URL. When the preview reports back, the callback dismisses the dialog and sets getLinkView and
 * getSharData. The share handlers set up in init join those two strings into the text they send,
 * so both strings stay empty until that callback has run.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.NewsListData
import com.pelterio.ambalabreakingnews.utils.MessageEvent
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler

import org.greenrobot.eventbus.EventBus

class NewsViewFragment : BaseFragment() {

    /**
     * One crawler per fragment: bindViews starts the preview with it, and onDestroy calls cancel
     * on the same instance.
     */
    var textCrawler: TextCrawler = TextCrawler()
    private var dataList: NewsListData? = null
    /**
     * Set in onPos from two string resources plus the package name. Every share handler appends it
     * after getLinkView.
     */
    var getSharData: String = ""
    /**
     * Final URL taken from the preview result; it is empty until onPos runs.
     */
    var getLinkView: String = ""
    private var getTitle: String = ""

    companion object {
        /**
         * The keys "title" and "list" written here are the ones bindViews reads back. A fragment
         * created without these arguments leaves dataList null, so bindViews throws at the first
         * dataList!!.
         */
        fun newInstance(
            title: String, item: NewsListData
        ): NewsViewFragment {
            val fragment = NewsViewFragment()
            val bundle = Bundle()

            bundle.putString(
                "title", title
            )
            bundle.putParcelable(
                "list",
                item
            )
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_view
    }

    override fun bindViews(view: View) {
        val bundle = arguments
        if (bundle != null) {
            // Both keys must match the ones written in newInstance. The !! assumes the fragment was
            // built through newInstance.
            getTitle = bundle.getString("title")!!
            dataList = bundle.getParcelable<NewsListData>("list")
        }

        // The MessageEvent(true) is posted on the default EventBus before the pop, and
        // popBackStackImmediate performs the pop synchronously.
        requireView().findViewById<ImageView?>(R.id.ivBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(MessageEvent(true));
                fragmentManager!!.popBackStackImmediate()
            }
        })

        // An empty image URL hides ivScreen. Any other value is handed to Glide, which loads it
        // into the same view.
        if (dataList!!.news_image_url.length == 0) {
            requireView().findViewById<ImageView>(R.id.ivScreen).visibility = View.GONE
        } else {
            Glide.with(requireContext()).load(dataList!!.news_image_url)
                .into(requireView().findViewById<ImageView>(R.id.ivScreen))

        }

        // Html.fromHtml decodes entities and drops tags, and toString discards any styling. For
        // example, "A &amp; B" is shown as "A & B".
        requireView().findViewById<TextView>(R.id.tvTitleTop).text =
            Html.fromHtml(dataList!!.news_title).toString()
        // The replacements are literal, and other markup stays as is. For example,
        // "Rain&nbsp;today [&hellip;]," becomes "Raintoday ".
        requireView().findViewById<AppCompatTextView>(R.id.tvNewsField).text =
            dataList!!.news_full_description.replace("&nbsp;", "").replace("[&hellip;],", "")

        (requireActivity() as BaseAppCompatActivity).showDialog()

        // The dialog shown just above is dismissed only in onPos, so it stays up until the crawler
        // reports a result.
        textCrawler.makePreview(
            linkPreviewCallback, dataList!!.news_url
        )
    }

    override fun init() {
        requireView().findViewById<RelativeLayout>(R.id.rlWhatsapp)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Sends plain text only to the package set below. If that app is absent,
                    // startActivity throws ActivityNotFoundException, which becomes a snackbar.
                    val whatsappIntent = Intent(Intent.ACTION_SEND)
                    whatsappIntent.type = "text/plain"
                    whatsappIntent.setPackage("com.whatsapp")
                    whatsappIntent.putExtra(
                        Intent.EXTRA_TEXT, getLinkView + getSharData
                    )
                    try {
                        startActivity(whatsappIntent)
                    } catch (ex: ActivityNotFoundException) {
                        (requireActivity() as BaseAppCompatActivity).showSnackBar("Whatsapp have not been installed.")
                    }
                }
            })

        requireView().findViewById<RelativeLayout>(R.id.rlMail)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With the message/rfc822 type and a chooser, the offer goes to apps that
                    // handle mail. The recipient, the subject and the same link-plus-text body are
                    // filled in beforehand.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "message/rfc822"
                    intent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf("recipient@example.com")
                    )
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT, "Share News"
                    )
                    intent.putExtra(
                        Intent.EXTRA_TEXT, getLinkView + getSharData
                    )
                    try {
                        startActivity(
                            Intent.createChooser(
                                intent, "Send mail..."
                            )
                        )
                    } catch (ex: ActivityNotFoundException) {
                        (requireActivity() as BaseAppCompatActivity).showSnackBar("There are no email clients installed.")
                    }
                }
            })


        requireView().findViewById<RelativeLayout>(R.id.rlShare)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A generic plain-text share through a chooser with no title. Unlike the other
                    // two handlers, it has no catch around startActivity.
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(
                        Intent.EXTRA_TEXT, getLinkView + getSharData
                    )
                    intent.setType("text/plain")
                    val shareIntent = Intent.createChooser(intent, null)
                    startActivity(shareIntent)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the crawler that bindViews used for the preview request.
        textCrawler.cancel()
    }

    private val linkPreviewCallback: LinkPreviewCallback = object : LinkPreviewCallback {
        override fun onPre() {

        }

        // Called when the preview is done; the Boolean b is not used here. The callback uses
        // requireActivity and resources, so the fragment has to be attached when it runs.
        override fun onPos(
            sourceContent: SourceContent, b: Boolean
        ) {
            (requireActivity() as BaseAppCompatActivity).dismissDialog()

            getLinkView = sourceContent.getFinalUrl()
            // For example, this gives "\n\n" + download_news + "\n\n" + app_link +
            // "com.pelterio.ambalabreakingnews". The text that gets shared is the final URL
            // followed by this string.
            getSharData =
                "\n\n" + resources.getString(R.string.download_news) + "\n\n" + resources.getString(
                    R.string.app_link
                ) + "com.pelterio.ambalabreakingnews"

        }
    }
}
