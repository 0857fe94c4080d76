/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification built only from
 * its data map. sendNotification picks the screen from the "type" value and wraps it in a
 * PendingIntent. It then fills the title, body and sound, tries to attach the picture named by
 * "image", creates the channel on Android O and later, and posts the result. No state is kept
 * between messages.
 */
package com.cyvedex.YoutubeVideoPlayerProject.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.cyvedex.YoutubeVideoPlayerProject.GoldActivity
import com.cyvedex.YoutubeVideoPlayerProject.NewsFeedActivity
import com.cyvedex.YoutubeVideoPlayerProject.R
import com.cyvedex.YoutubeVideoPlayerProject.VideoDetailActivity
import com.cyvedex.YoutubeVideoPlayerProject.activities.StatementActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        sendNotification(remoteMessage.data)
    }

    private fun sendNotification(data: Map<String, String>) {
        val id=data.get("id");
        Log.d("cinemagharapp", "id: "+id+"  type: "+data.get("type"))
        // Unknown or missing "type" values fall back to GoldActivity, the same screen as "normal".
        // Only "movies" carries the id along: type "movies" with id "42" opens VideoDetailActivity
        // holding a bundle {id="42"} under the "myBundle" extra.
        val intent =when(data.get("type")) {
            "normal" -> Intent(this, GoldActivity::class.java)
            "statements" -> Intent(this, StatementActivity::class.java)
            "news" -> Intent(this, NewsFeedActivity::class.java)
            "movies" -> {
                val bundle = Bundle()
                bundle.putString("id", id)
                Intent(this, VideoDetailActivity::class.java).putExtra("myBundle", bundle)
            }
            else -> { Intent(this, GoldActivity::class.java)
            }
        }
        // CLEAR_TOP finishes any activities stacked above an existing instance of the target
        // activity, so a tap returns to that screen in the task.
        intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP))

        // The title's id is the request code, so a push for another title gets its own
        // PendingIntent with its own extras instead of the earlier one's.
        val pendingIntent = PendingIntent.getActivity(this, id?.toIntOrNull() ?: 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val channelId = "fcm_default_channel"
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.icon_transparent)
            .setContentTitle(data.get("title"))
            .setContentText(data.get("body"))
            .setAutoCancel(true)
            .setSound(uri)
            .setContentIntent(pendingIntent)

        try {

            val futureTarget = Glide.with(this)
                .asBitmap()
                .load(data.get("image"))
                .submit()
            // get() blocks until Glide has the bitmap. The catch below logs any load failure, and
            // the notification is then posted without a picture.
            val bitmap: Bitmap = futureTarget.get()
            notificationBuilder
                .setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(null))
            Glide.with(this).clear(futureTarget)
        } catch (e: Exception) {
            Log.e("cinemagharapp", "Glide error", e)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from Android O onward. Creating one again with the same
        // id keeps the existing channel, so repeating this for each message adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The id comes from the current thread's running time in milliseconds, cast to Int.
        // Notifications with different ids stay as separate entries, while a reused id replaces
        // the earlier notification.
        val notificationId = SystemClock.currentThreadTimeMillis().toInt()
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build())

    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

}
