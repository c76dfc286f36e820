/*
 * Runs a news-submission form: it takes a name, address, phone number and comment plus a list of
 * attached pictures and videos, checks them, and passes them to the view model to send. Media is
 * added through a chooser dialog, a chain of permission checks, and a gallery or camera activity,
 * whose result is appended to the list the adapter shows. The camera flags carry the chosen action
 * across permission callbacks, and request codes 101, 102 and 103 link each launched activity to
 * its result branch. View-model observers drive the loading dialog, error snackbars and the exit
 * after a successful send, and an event-bus event received while the fragment is started reveals
 * the bottom view.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.appModels.UploadObject
import com.pelterio.ambalabreakingnews.utils.MarshmallowPermissions
import com.pelterio.ambalabreakingnews.utils.MessageEvent
import com.pelterio.ambalabreakingnews.utils.addSlidingFragmentBackStack
import com.pelterio.ambalabreakingnews.viewModels.AllNewsViewModel
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import com.pelterio.ambalabreakingnews.views.adapters.UploadViewAdapter
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SentNewsFragment :BaseFragment() {

    /**
     * Built on first use, so every permission check and request in this fragment goes through one
     * instance.
     */
    private val marshmallowPermissions: MarshmallowPermissions by lazy {
        MarshmallowPermissions(this)
    }
    /**
     * Holds the same list object as uploadObject, so addToList only has to mutate that list and
     * notify the adapter. It needs requireContext, and it is first touched in bindViews, after the
     * fragment is attached.
     */
    private val uploadViewAdapter: UploadViewAdapter by lazy {
        UploadViewAdapter(requireContext(), uploadObject)
    }
    /**
     * Content URIs for the MediaStore rows created before launching the camera. onActivityResult
     * reads these for codes 102 and 103 rather than reading the result intent.
     */
    private var currentImageUri: Uri? = null
    private var currentVideoUri: Uri? = null
    /**
     * Set by the chooser dialog and read in onRequestPermissionsResult. When both are false, a
     * storage grant opens the gallery; otherwise it continues to the camera permission. When the
     * image flag is false, a camera grant starts video capture.
     */
    private var isCameraImageSelected: Boolean = false
    private var isCameraVideoSelected: Boolean = false
    private lateinit var allNewsListViewModel: AllNewsViewModel
    /**
     * Backs the adapter and is sent as-is on submit; submit refuses to send while it is empty.
     */
    private var uploadObject=ArrayList<UploadObject>()
    private var videoPath: String = ""
    private var isImage: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_form_data
    }
    override fun bindViews(view: View) {
        // Scoped to this fragment, and observed before any button can trigger a request.
        allNewsListViewModel =
            ViewModelProviders.of(this).get(AllNewsViewModel::class.java)

        observeViewModel()

        requireView().findViewById<Button>(R.id.btnUpload)
            .setOnClickListener {

                uploadImageDialog()

            }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=uploadViewAdapter
        requireView().findViewById<TextView>(R.id.tvVerifyNumber).setOnClickListener {

            // Accepts exactly 10 characters that are not all blank. For example, "9876543210"
            // passes, while "98765" or ten spaces show the error.
            if (requireView().findViewById<EditText>(R.id.edPhone).getText().toString().isBlank() || requireView().findViewById<EditText>(R.id.edPhone).getText().toString().length!=10){
                showErrorMessage("Please enter valid number")
            }else{
                // Passes the typed number to the verification screen, which is added over
                // R.id.flContainerForm with a back-stack entry.
                addSlidingFragmentBackStack(
                    fragmentManager!!,
                    VerifyMobileNumberFragment.newInstance(requireView().findViewById<EditText>(R.id.edPhone).getText().toString()),
                    resources.getString(R.string.verify_number),
                    R.id.flContainerForm
                )
            }
        }
        requireView().findViewById<Button>(R.id.btnSubmit).
        setOnClickListener {
            // Fields are checked in this order and only the first failing one is reported. The
            // phone field here is only required to be non-empty, not to be 10 characters.
            if (requireView().findViewById<EditText>(R.id.edName).text.toString().length==0){
                showErrorMessage("Please add your Name")
            }
            else if (requireView().findViewById<EditText>(R.id.edAddress).text.toString().isEmpty()){
                showErrorMessage("Please add Address")
            }
            else if (requireView().findViewById<EditText>(R.id.edPhone).text.toString().isEmpty()){
                showErrorMessage("Please add  Phone Number")
            }
            else if (requireView().findViewById<EditText>(R.id.edComment).text.toString().isEmpty()){
                showErrorMessage("Please add  Comment")
            }
            else if (uploadObject.isEmpty()){
                showErrorMessage("Add pictures")
            }
            else{
                // Each value is wrapped as a text/plain RequestBody so the view model gets
                // ready-made request parts alongside the media list.
                val apiKey = RequestBody.create(
                    MediaType.parse("text/plain"),
                    "YOUR_API_KEY"
                )
                val apiName = RequestBody.create(
                    MediaType.parse("text/plain"),
                    "submit_contact_form"
                )
                val addAddress = RequestBody.create(
                    MediaType.parse("text/plain"),
                    requireView().findViewById<EditText>(R.id.edAddress).text.toString()
                )
                val addName = RequestBody.create(
                    MediaType.parse("text/plain"),
                    requireView().findViewById<EditText>(R.id.edName).text.toString()
                )
                val addComment = RequestBody.create(
                    MediaType.parse("text/plain"),
                    requireView().findViewById<EditText>(R.id.edComment).text.toString()
                )
                val addMobileNumber = RequestBody.create(
                    MediaType.parse("text/plain"),
                    requireView().findViewById<EditText>(R.id.edPhone).text.toString()
                )
                allNewsListViewModel.sentNews(
                    apiKey, apiName,addName,addAddress,addComment,addMobileNumber,uploadObject,true
                )
            }
        }

    }

    private fun observeViewModel() {
        // A null value is ignored; true shows the activity's progress dialog and false dismisses
        // it.
        allNewsListViewModel.isLoading().observe(this, Observer {
            if (it != null) {
                if (it)
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                else
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
            }
        })

        // After showing an error, the value is reset to "". Because the check above requires a
        // non-empty string, a later re-delivery of that value does not show the message again.
        allNewsListViewModel.errorResponse.observe(this, Observer {
            if (it != null && it.length > 0) {
                Log.d("error", it)
                (requireActivity() as BaseAppCompatActivity).showSnackBar(it)
                allNewsListViewModel.errorResponse.value = ""
            }
        })
        allNewsListViewModel.getFormDataResponse.observe(
            this,
            Observer {
                // On a response, shows the first entry's msg and leaves the form by popping the
                // back stack.
                if (it!=null){
                    showErrorMessage(it.get(0).msg.toString())
                    fragmentManager!!.popBackStackImmediate()
                }
            }
        )

    }
    private fun showErrorMessage(message :String){
        (requireActivity() as BaseAppCompatActivity).showSnackBar(message)
    }
    private fun uploadImageDialog() {
        val items = arrayOf("Gallery", "Camera Image", "Camera Video")
        val builder = AlertDialog.Builder(requireContext())

        // The value of which follows the order of items: 0 is gallery, 1 is camera image, 2
        // is camera video.
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    isCameraImageSelected = false
                    isCameraVideoSelected = false
                    // The gallery needs only storage permission. If storage is not yet granted,
                    // the gallery opens from the storage callback instead.
                    if (!marshmallowPermissions.isPermissionGrantedForStorage()) {
                        marshmallowPermissions.requestPermissionForStorage()
                    } else {
                        // open gallery for image
                        openGallery()
                    }
                }
                1 -> {
                    isCameraImageSelected = true
                    isCameraVideoSelected = false
                    checkCameraPermissions("Image")
                }
                2 -> {
                    isCameraVideoSelected = true
                    isCameraImageSelected = false
                    checkCameraPermissions("Video")
                }
            }
            // Runs after whichever branch was chosen, so the chooser closes in every case.
            dialog.dismiss()
        }
        builder.create().show()
    }
    override fun init() {
        setToolbar()
    }

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener { fragmentManager!!.popBackStackImmediate() }
        requireView().findViewById<TextView>(R.id.tvTbTitle).setText(resources.getString(R.string.sendNews))

    }



    /**
     * Camera permission is checked before storage, and each request returns through
     * onRequestPermissionsResult, which leads back here. Trace: camera granted and storage missing
     * leads to a storage request. Its grant, with a camera flag set, requests camera again. That
     * callback calls this method, which now finds both granted and opens the intent.
     */
    private fun checkCameraPermissions(videoImagePermission: String) {
        if (marshmallowPermissions.isPermissionGrantedForCamera()) {
            if (marshmallowPermissions.isPermissionGrantedForStorage())
                if (videoImagePermission == "Image") openCameraImageIntent() else openCameraVideoIntent()
            else
                marshmallowPermissions.requestPermissionForStorage()
        } else {
            marshmallowPermissions.requestPermissionForCamera()
        }
    }

    private fun openCameraVideoIntent() {
        try {
            // Inserts an empty video row first, so the recorder writes into that URI via
            // EXTRA_OUTPUT. Recording is limited to 30 seconds.
            var values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, "New Video")
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera")
            currentVideoUri = activity!!.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentVideoUri)
            startActivityForResult(intent, 103)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openGallery() {
        // Picks from external images. The chosen URI comes back in the result intent under request
        // code 101.
        var intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, 101)

    }

    private fun openCameraImageIntent() {
        try {
            // Same scheme as video capture: an empty image row is created, and the camera writes
            // into it under request code 102.
            var values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, "New Picture")
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera")
            currentImageUri = activity!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri)
            startActivityForResult(intent, 102)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A storage grant during a camera action does not open the camera directly. It asks
            // for camera permission so the camera callback can re-run checkCameraPermissions.
            MarshmallowPermissions.STORAGE_PERMISSION_REQUEST_CODE -> {
                // storage
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isCameraImageSelected||isCameraVideoSelected) {
                        marshmallowPermissions.requestPermissionForCamera()
                    } else {
                        // gallery
                        openGallery()
                    }

                } else {
                    // storage permission not granted
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Storage Permission Needed")
                }
            }
            MarshmallowPermissions.CAMERA_PERMISSION_REQUEST_CODE -> {
                //camera
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isCameraImageSelected)
                        checkCameraPermissions("Image")
                    else
                        checkCameraPermissions("Video")
                } else {
                    // camera permission not granted
                    (requireActivity() as BaseAppCompatActivity).showSnackBar("Camera Permission Needed")

                }
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results add nothing; each block matches one launcher's request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101 && data != null) {
                val selectedImage: Uri = data.data!!
                // Gallery and camera pictures are images; only the video branch below passes false.
                addToList(getRealPathFromURI(requireContext(), selectedImage), true)

            }
            if (requestCode == 102) {
                if (currentImageUri != null) {
                    addToList(getRealPathFromURI(requireContext(), currentImageUri!!), true)

                }
            }
            if (requestCode == 103) {
                if (currentVideoUri != null) {
                    // A video is stored as its content URI string, without the path lookup used
                    // for pictures.
                    videoPath = currentVideoUri.toString()
                    isImage = false
                    addToList(videoPath, isImage)

                }
            }
        }
    }

    private fun addToList(path: String, image: Boolean) {
        // Appends one item and refreshes the whole adapter; duplicates are not filtered.
        uploadObject.add(UploadObject(path, image))
        uploadViewAdapter.notifyDataSetChanged()
    }
    /**
     * Returns a file path when MediaStore has one, otherwise the URI string. If the query returns
     * null, the !! throws, and finally still runs.
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // Only the DATA column is read, from the first row. With no row or no path (a picture
            // kept in a cloud, say), the content URI stands for it, as it does for a video.
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            // getColumnIndexOrThrow throws if the provider's result has no DATA column.
            val column_index = cursor!!
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            return if (cursor.moveToFirst() && !cursor.isNull(column_index)) cursor.getString(column_index) else contentUri.toString()
        } finally {
            cursor?.close()
        }
    }


    override fun onStart() {
        super.onStart()
        // Registered only while started, so events reach the fragment while its view exists.
        // onStop pairs this with unregister.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(messageEvent: MessageEvent) {

        requireView().findViewById<LinearLayout>(R.id.llBottomView).visibility=View.VISIBLE
    }
}
