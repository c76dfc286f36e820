/*
 * Fills the send-news form step by step, checking each validation snackbar. It then picks gallery
 * pictures through MediaStoreProvider and checks the submission that the portal receives. The
 * provider answers each content uri with the file path stored at the uri's last number in
 * pictures, so pickFromGallery adds a file or null and then returns a uri ending in its index.
 * pictures lives in the companion object because Robolectric creates the provider, not the test.
 * NATIVE graphics mode makes bitmaps real, so the app can read and write the PNG files.
 */
package com.pelterio.ambalabreakingnews

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelterio.ambalabreakingnews.views.activities.HomeActivity
import com.pelterio.ambalabreakingnews.views.fragments.SentNewsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SendNewsTest : AppTest() {

    /** The gallery's media store: each picture's file path under its content uri, none for a picture with no file. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * One row in the DATA column; a null entry gives a null path, as a picture without a local
         * file does. The last segment must be a valid index into pictures, else this throws.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(pictures[uri.lastPathSegment!!.toInt()]?.path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        val pictures = mutableListOf<File?>()
    }

    private fun pickFromGallery(home: HomeActivity, form: SentNewsFragment, onDevice: Boolean = true) {
        form.requireView().findViewById<Button>(R.id.btnUpload).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val picture = File(Files.createTempDirectory("gallery").toFile(), "picture.png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture)
        // Added before the result is delivered, so the index in the returned uri points at this
        // entry.
        pictures.add(picture.takeIf { onDevice })
        val pick = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Returns a uri as the gallery would; its last segment, pictures.size - 1, is the index of
        // the entry just added, 0 on the first pick.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/${pictures.size - 1}")))
    }

    @Test
    fun formChecksItsFieldsInOrderThenSendsTheFirstPicture() {
        pictures.clear()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val home = launchHome()
        // Granted so the app may read the picked files.
        shadowOf(home.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val form = fromDrawer<SentNewsFragment>(home, R.id.newsSend)
        val view = form.requireView()
        val submit = view.findViewById<Button>(R.id.btnSubmit)
        // Each submit names the first empty field in order, and filling that field moves the
        // message on to the next one, so the order of this list matters.
        for ((field, value, message) in listOf(
            Triple(R.id.edName, "Ravi", "Please add your Name"),
            Triple(R.id.edAddress, "Sadar Bazar", "Please add Address"),
            Triple(R.id.edPhone, "9876543210", "Please add  Phone Number"),
            Triple(R.id.edComment, "The road is broken", "Please add  Comment"))) {
            assertEquals(message, snackbarAfter(home) { submit.performClick() })
            view.findViewById<EditText>(field).setText(value)
        }
        // With every text field filled, the missing pictures are reported last.
        assertEquals("Add pictures", snackbarAfter(home) { submit.performClick() })

        val thumbnails = view.findViewById<RecyclerView>(R.id.recyclerView)
        // A picture with no file on the device (one kept in a cloud, say) is listed, but can't be sent.
        pickFromGallery(home, form, onDevice = false)
        waitUntil("its thumbnail") { thumbnails.adapter!!.itemCount == 1 }
        // The only picture has no file, so submit reports pictureError and sends nothing.
        assertEquals(home.getString(R.string.pictureError), snackbarAfter(home) { submit.performClick() })
        pickFromGallery(home, form)
        pickFromGallery(home, form)
        waitUntil("three thumbnails") { thumbnails.adapter!!.itemCount == 3 }
        waitUntil("three thumbnails shown") { thumbnails.childCount == 3 }
        // Deleting the first thumbnail drops the picture without a file, leaving two that exist on
        // disk.
        thumbnails.getChildAt(0).findViewById<android.view.View>(R.id.ivDelete).performClick()
        assertEquals(2, thumbnails.adapter!!.itemCount)

        assertEquals("Thank you, Ravi. Your news has been sent.", snackbarAfter(home) { submit.performClick() })
        waitUntil("the form to close") { home.supportFragmentManager.findFragmentById(R.id.flContainerMain) == null }
        // single() also checks that exactly one submission reached the portal.
        val sent = server.submissions.single()
        assertEquals(mapOf("api_name" to "submit_contact_form", "user_name" to "Ravi", "user_address" to "Sadar Bazar",
            "user_phone" to "9876543210", "user_message" to "The road is broken"), sent.fields)
        // The uploaded file decodes as an image 30 pixels high, the height of the picture written
        // in pickFromGallery.
        assertEquals(30, ImageIO.read(sent.file).height)
    }
}
