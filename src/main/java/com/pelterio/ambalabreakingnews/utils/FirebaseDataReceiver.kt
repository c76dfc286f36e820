/*
 * Turns an incoming push broadcast into a system notification. onReceive copies the type, title,
 * body and image URL out of the intent extras into fields, then starts an AsyncTask. The task
 * downloads the image on a background thread and, back on the main thread, builds a big-picture
 * notification. Tapping that notification opens SplashActivity with the type passed as id. The
 * fields are shared between the receiver and its inner task, so the task must run only after
 * onReceive has filled them.
 */
package com.pelterio.ambalabreakingnews.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.views.activities.SplashActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class FirebaseDataReceiver : BroadcastReceiver() {

    /**
     * Stays null when the download throws an IOException.
     */
    private var myBitmap: Bitmap? = null
    private var getStringId:String=""
    private var getTitle:String=""
    private var getBody:String=""
    private var getImageUrl:String=""
    private var getContext:Context? = null



    override fun onReceive(context: Context, intent: Intent) {
        getContext=context

        val bundle =intent.extras
        if(bundle!=null){
            val set =bundle.keySet()
            // Every pass reads the same four extras, so the fields end up as they would after a
            // single read, and the loop itself adds only the logging of each key. A missing extra
            // becomes the text "null" through toString.
            for (key in set){
                Log.e("value",key)
                getStringId=bundle.get("gcm.notification.type").toString()
                getTitle=bundle.getString("gcm.notification.title").toString()
                getBody=bundle.getString("gcm.notification.body").toString()
                getImageUrl=bundle.getString("gcm.notification.imageUrl").toString()
            }
        }

        // Returns at once, and the download and the notify happen later on the task's threads.
        SendNotification().execute()
    }

    inner class SendNotification:AsyncTask<Void, Void, Void>() {
        protected override fun doInBackground(vararg params:Void?):Void? {
            try {
                // A missing URL, stored as the text "null", has no protocol and throws
                // MalformedURLException, which is an IOException, so it is caught below and the
                // bitmap stays unset.
                val url = URL(getImageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true;
                connection.connect();
                val input = connection.inputStream
                myBitmap = BitmapFactory.decodeStream(input)
                input.close()
                connection.disconnect()

            } catch (e:IOException) {
                e.printStackTrace();
            }
            return null;
        }

        protected override fun onPreExecute(){
            super.onPreExecute()
        }
        protected override fun onPostExecute(result:Void?) {
            super.onPostExecute(result)
            Log.e("value",getStringId+getTitle+getBody)
            // Marks the launch as coming from a push and carries the notification type under the
            // key id.
            val intent = Intent(getContext, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("pushnotification", "yes");
            intent.putExtra("id",getStringId)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new push
            // overwrites its extras.
            val pendingIntent = PendingIntent.getActivity(
                getContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val channelId = "Default"
            // The two branches differ only in the small icon, and both post to channel "Default".
            val builder:NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NotificationCompat.Builder(getContext!!, channelId)
                    .setSmallIcon(R.drawable.logo_white)
                    .setContentTitle(android.text.Html.fromHtml(getTitle).toString())
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(myBitmap))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
            } else {
                NotificationCompat.Builder(getContext!!, channelId)
                    .setSmallIcon(R.drawable.app_logo)
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(myBitmap))
                    .setContentTitle(android.text.Html.fromHtml(getTitle).toString())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
            }

            val notificationManager =getContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // From Android O a notification is shown only on an existing channel, and creating one
            // with an id that already exists keeps that channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId, "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
            }

            // The fixed id 1 makes each push replace the previous notification instead of stacking
            // beside it.
            notificationManager.notify(1, builder.build())
        }
    }


}
