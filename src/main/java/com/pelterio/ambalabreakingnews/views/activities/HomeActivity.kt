/*
 * Builds the home screen: a drawer menu that swaps news screens into two fragment containers, a
 * scrolling breaking-news ticker, a notification badge and an invite-share action. inIt wires the
 * click listeners and puts NewsFragment into flContainer. It then reads the ticker text from the
 * launching intent, creates the AllNewsViewModel and attaches its observers before it asks for
 * notifications, so the loading state and the result both reach live observers. The ticker text is
 * kept in getStringValue so that the home button can start the activity again with the same text.
 * Each notification response that has data adds to notificationList and sets the badge count.
 */
package com.pelterio.ambalabreakingnews.views.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.StrictMode
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.DataList
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNotificationResponse
import com.pelterio.ambalabreakingnews.utils.addSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.utils.replaceSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.fragments.CatFragment
import com.pelterio.ambalabreakingnews.views.fragments.HumSeFragment
import com.pelterio.ambalabreakingnews.views.fragments.NewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.NotificationFragment
import com.pelterio.ambalabreakingnews.views.fragments.SentNewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.VideoFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_home.*
import okhttp3.MediaType
import okhttp3.RequestBody

class HomeActivity : BaseAppCompatActivity() {

    /**
     * Assigned in inIt before observeViewModel and loadNotifications use it; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var allNewsListViewModel: AllNewsViewModel
    /**
     * Only ever appended to, by each non-empty notification response in observeViewModel.
     */
    private var notificationList = ArrayList<DataList>()

    /**
     * Ticker text taken from the "breaking_news" extra. It stays "" when that extra is empty, and
     * ivHome passes it on to the next instance.
     */
    var getStringValue = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    var isAtHome = true
    override fun inIt() {
        // A marquee TextView only scrolls while it is selected, so this starts the ticker moving.
        tvMoving.isSelected = true
        // A null tint list lets NavigationView draw each menu icon in its own colours instead of
        // one shared tint.
        nav_view.itemIconTintList = null
        ivHamburger.setOnClickListener {

            drawer_layout.openDrawer(
                Gravity.LEFT
            )
        }
        // The first screen goes into flContainer, the same container nav_all uses; the category
        // screens below go into flContainerMain.
        addSlidingFragmentBackStack(
            supportFragmentManager,
            NewsFragment(),
            resources.getString(
                R.string.news_view
            ),
            R.id.flContainer
        )

        // Every branch closes the drawer first, so it is not left open over the new screen. Most
        // branches pass the fragment, a tag from a menu string and a container id to
        // replaceSlidingFragmentBackStack.
        nav_view.setNavigationItemSelectedListener { item ->
            // Handle navigation view item clicks here.
            when (item.itemId) {
                R.id.nav_aapka_sehar -> {
                    closeSlider()

                    // The same menu string is both the category passed to CatFragment and the tag,
                    // so both change together when that resource changes.
                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_aapka_saher)),
                        resources.getString(
                            R.string.menu_aapka_saher
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.newsSend -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        SentNewsFragment(),
                        resources.getString(
                            R.string.sendNews
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_all -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        NewsFragment(),
                        resources.getString(
                            R.string.news_view
                        ),
                        R.id.flContainer
                    )
                }

                R.id.nav_ambala -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_ambala_bazar)),
                        resources.getString(
                            R.string.menu_ambala_bazar
                        ),
                        R.id.flContainerMain
                    )
                }

                R.id.nav_ambala_reports -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(
                            resources.getString(
                                R.string.menu_ambala_reporter
                            )
                        ),
                        resources.getString(
                            R.string.menu_ambala_reporter
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_crime -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(
                            resources.getString(
                                R.string.menu_news_crime
                            )
                        ),
                        resources.getString(R.string.menu_news_crime),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_dharm -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_dharm)),
                        resources.getString(
                            R.string.menu_dharm
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_ham -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        HumSeFragment(),
                        resources.getString(R.string.menu_ham_se),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_khel -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_khel)),
                        resources.getString(
                            R.string.menu_khel
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_muda -> {
                    closeSlider()

                    // Unlike the other category items, the category here is a literal string while
                    // the tag comes from R.string.menu_muda_ambala, so the two must be kept in
                    // step by hand.
                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance("मुद्दा-अंबाला-का"),
                        resources.getString(
                            R.string.menu_muda_ambala
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_rajniti -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_rajniti)),
                        resources.getString(
                            R.string.menu_rajniti
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_savastha -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_savastha)),
                        resources.getString(
                            R.string.menu_savastha
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_shiska -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        CatFragment.newInstance(resources.getString(R.string.menu_shiska)),
                        resources.getString(
                            R.string.menu_shiska
                        ),
                        R.id.flContainerMain
                    )
                }
                R.id.nav_videos -> {
                    closeSlider()

                    replaceSlidingFragmentBackStack(
                        supportFragmentManager,
                        VideoFragment(),
                        resources.getString(R.string.menu_videos),
                        R.id.flContainerMain
                    )
                }
                R.id.inviteFriend -> {
                    closeSlider()
                    // May return null if the resource cannot be decoded. getUriFromBitmap
                    // tolerates that.
                    val bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.drawable.app_logo
                    )
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    // The text is the download message, a blank line, then app_link with the
                    // package name appended directly, so app_link must end where the package id
                    // belongs.
                    val message: String = (resources.getString(R.string.downloadMesssage)
                            + "\n\n" +
                            resources.getString(R.string.app_link) + "com.pelterio.ambalabreakingnews")

                    sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                    sendIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        getUriFromBitmap(bitmap)
                    )
                    sendIntent.type = "text/plain"
                    // With a null title the chooser uses the system's default heading.
                    val shareIntent = Intent.createChooser(sendIntent, null)
                    startActivity(shareIntent)
                }
                else -> closeSlider()
            }


            // Returning true for every item, including the else branch, tells NavigationView the
            // selection was handled.
            return@setNavigationItemSelectedListener true

        }

        ivNotification.setOnClickListener {

            // The badge is hidden before the list opens. This fragment is added on top of
            // flContainerMain rather than replacing what is there.
            tvCount.visibility=View.GONE
            addSlidingFragmentBackStack(
                supportFragmentManager,
                NotificationFragment(),
                resources.getString(
                    R.string.notification
                ),
                R.id.flContainerMain
            )
        }

        ivHome.setOnClickListener {
            // Starting a fresh HomeActivity and finishing this one discards the fragment stack.
            // The new instance reads the forwarded text in its own inIt, so the ticker survives
            // the reset.
            val i = Intent(this, HomeActivity::class.java)
            i.putExtra("breaking_news", getStringValue)
            startActivity(i)
            finish()
        }

        Glide.with(this)
            .load(R.drawable.gif_slide)
            .into(ivGif)

        // The launching intent must carry extras with a "breaking_news" string, or the !! throws.
        // An empty string leaves the ticker at its layout text and getStringValue at "".
        val bundle =intent.extras!!
        if (bundle.getString("breaking_news")!!.isNotEmpty()) {

            tvMoving.text = bundle.getString("breaking_news")
            getStringValue = bundle.getString("breaking_news")!!
        }

        // Empty VM policy so the shared file:// image URI is not flagged
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())


        // ViewModelProviders.of(this) scopes the ViewModel to this activity. Observing comes
        // before loadNotifications so that the first loading flag and the response are not missed.
        allNewsListViewModel = ViewModelProviders.of(this).get(AllNewsViewModel::class.java)
        observeViewModel()
        loadNotifications()
    }

    private fun stopPlayer(currentItem: Int){
    }

    private fun loadNotifications() {
        // Each field is sent as a plain-text request body; the device id comes from
        // userPreferences.id.
        val consumer_key: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), "YOUR_CONSUMER_KEY")
        val method: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), "notification_list")
        val  deviceId= RequestBody.create(MediaType.parse("text/plain"), userPreferences.id)


        allNewsListViewModel.getAllNotification(
            consumer_key,
            method,
            deviceId,
            true
        )
    }

    private fun closeSlider() {
        drawer_layout.closeDrawer(Gravity.LEFT)
    }

    private fun getUriFromBitmap(bmp: Bitmap?): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(
                externalCacheDir,
                System.currentTimeMillis().toString() + ".jpg"
            )
            val out = FileOutputStream(file)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = Uri.fromFile(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Reset to true each time the activity comes back to the foreground.
        isAtHome = true

    }

    override fun onBackPressed() {
        // super pops the top back-stack entry. When the pop leaves zero entries, the explicit
        // finish closes the activity rather than leaving an empty container. For example, with
        // only the first NewsFragment entry (count 1), one back press leaves 0 and the activity
        // finishes.
        super.onBackPressed()

        Log.e("count:- ", supportFragmentManager.backStackEntryCount.toString())
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        }

    }


    private fun observeViewModel() {
        // A null loading value is ignored; true shows the progress dialog and false dismisses it.
        allNewsListViewModel.isLoading().observe(this, { isLoading ->
            isLoading?.let {
                if (it) showDialog()
                else dismissDialog()
            }
        })
        // After logging, the value is reset to "". The null/empty check skips that reset value, so
        // an error that has been redelivered to a new observer is not logged again.
        allNewsListViewModel.errorResponse.observe(this, { message ->
            if (message != null && message.isNotEmpty()) {
                Log.d("error", message)
                allNewsListViewModel.errorResponse.value = ""
            }
        })


        // A null response or empty data leaves both the list and the badge unchanged. The badge
        // shows the server's count field, not the size of notificationList.
        allNewsListViewModel.getAllNotification.observe(this, { response: PojoNotificationResponse? ->
            if (response != null && response.data.isNotEmpty()) {
                notificationList.addAll(response.data)
                tvCount.text=response.count
            }
        })




    }
}
