/*
 * Receives Firebase push messages for the driver app and turns them into broadcasts, saved flags
 * and system notifications. onMessageReceived opens MainActivity for Sinch payloads. For other
 * payloads it branches on the data "type" to broadcast new requests, offer news or goals, then
 * forwards type and message to PushManager's listener. It then calls sendNotification, except for
 * an incoming request while IS_APP_IN_FOREGROUND is true. sendNotification picks the alert tone
 * for incoming requests and the standard tone otherwise, and on Android O and later plays it
 * through the shared MediaPlayer.
 */
package com.garriza.drivilldriver.FCM

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sinch.android.rtc.SinchHelpers
import com.garriza.drivilldriver.Fragment.Map
import com.garriza.drivilldriver.Helper.SharedHelper
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.R
import com.garriza.drivilldriver.Utilities.PushListner
import com.garriza.drivilldriver.Utilities.PushManager
import com.garriza.drivilldriver.Utilities.Utilities
import com.garriza.drivilldriver.activity.MainActivity


class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * Replaced on every non-Sinch message with the listener PushManager currently holds; when it
     * is null, the type is not forwarded.
     */
    var pushListner: PushListner? = null
    /**
     * Set in onCreate, which runs before any message is delivered; the new_goal branch relies on
     * it being non-null.
     */
    private var broadcaster: LocalBroadcastManager? = null

    override fun onCreate() {
        super.onCreate()
        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        utils.print(TAG, "NotificationMessageBody: " + remoteMessage.data.toString())
        Log.d("NOTIFICATION", "RECEIVED")

        if (remoteMessage.data != null) {
            if (SinchHelpers.isSinchPushPayload(remoteMessage.data)) {


                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // an activity from here.
                val i = Intent(applicationContext, MainActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)

            } else {
                // Only incoming_request sets this, and it selects the alert tone in
                // sendNotification.
                var isHigh = false

                XuberApplication.nAppService?.newNotification()
                Log.d("NOTIFICATION", "RECEIVED-->>> " + remoteMessage.data["type"]);
                // String?.equals with ignoreCase is null-safe, so a message without "type" matches
                // no branch here and is then always posted as a notification below.
                if (remoteMessage.data["type"].equals("incoming_request", ignoreCase = true)) {
                    val intent = Intent(this, Map::class.java)
                    intent.action = "NEW_REQUEST_RECEIVED"
                    // Local broadcast, delivered only to receivers registered in this process for
                    // NEW_REQUEST_RECEIVED.
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                    isHigh = true
                } else if (remoteMessage.data["type"].equals("new_offer_news", ignoreCase = true)) {
                    SharedHelper.putBoolKey(this, "offer_news_push", true)
                    // Adds one to the stored unread count on each offer push, so a count of 2
                    // becomes 3.
                    SharedHelper.putKey(this, "offer_news_push_count", SharedHelper.getIntKey(this, "offer_news_push_count")+1)
                    val intent = Intent()
                    intent.action = "new_notification_received"
                    // Unlike the other branches, this goes through the system-wide sendBroadcast
                    // rather than LocalBroadcastManager.
                    sendBroadcast(intent)
                } else if (remoteMessage.data["type"].equals("new_goal", ignoreCase = true)) {
                    Log.d("NOTIFICATION", "RECEIVED-- " + remoteMessage.data["type"]);
                    val intent = Intent("goal_broadcast_receiver")
                    broadcaster!!.sendBroadcast(intent);
                    Log.d("NOTIFICATION", "RECEIVED--<<< ");
                }

                val pushManager = PushManager.getInstance()
                pushListner = pushManager.pushListner

                utils.print(TAG, "From: " + remoteMessage.from!!)
                utils.print(TAG, "NotificationMessageBody: " + remoteMessage.data)
                // These two types are compared case-sensitively, unlike the branches above, and
                // clear the is_any_push flag.
                if (remoteMessage.data["type"] == "notice" || remoteMessage.data["type"] == "drivill_paid_to_driver") {
                    SharedHelper.putBoolKey(this, "is_any_push", false)
                }

                if (pushListner != null) {
                    // Forwards type and message, either of which is null when missing from the
                    // data.
                    pushListner!!.onPushType(remoteMessage.data["type"], remoteMessage.data["message"])
                }

                // Incoming requests are handled by the open app while it is in the foreground
                if (!remoteMessage.data["type"].equals("incoming_request", ignoreCase = true) || !IS_APP_IN_FOREGROUND) {
                    sendNotification(remoteMessage.data["message"], remoteMessage.data["sound"], isHigh)
                }
            }
        } else {
            utils.print(TAG, "FCM Notification failed")
        }
    }


    private fun sendNotification(messageBody: String?, sound_tone: String?, isHigh: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        // Millis truncated to their low 32 bits give the id; for example, 1,000,000,000,000 ms
        // becomes -727379968, and a negative id is still accepted.
        val notificationId = System.currentTimeMillis().toInt()
        val channelName = getString(R.string.default_notification_channel_id)
        intent.putExtra("push", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; the notification's id as request
        // code gives each notification its own.
        val contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
        Uri.parse("android.resource://com.garriza.drivilldriver/2131755035")
        // sound is used only by the pre-O builder, and soundID only by the MediaPlayer on O and
        // later.
        val sound: Uri
        val soundID: Int

        if (isHigh) {
            sound = Uri.parse("android.resource://com.garriza.drivilldriver/" + R.raw.alert_tone_new)
            soundID = R.raw.alert_tone_new
        } else {
            sound = Uri.parse("android.resource://com.garriza.drivilldriver/" + R.raw.drivill_offlicial)
            soundID = R.raw.drivill_offlicial
        }

        val notification: Notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From O the channel decides sound and importance, so this builder sets no sound; the
            // channel it names is recreated below before notify.
            notification = NotificationCompat.Builder(this, "my_channel_id_06")
                .setContentTitle(getString(R.string.my_app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setNumber(0).setContentIntent(contentIntent).build()
        }
        else {
            // Before O the sound is set on the notification itself.
            notification = NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.my_app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(sound)
                .setContentIntent(contentIntent).build()
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Replaces the defaults with vibration only.
            notification.defaults = Notification.DEFAULT_VIBRATE


            // Preparing audio attributes
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()


            // Recreates the notification channel without its own sound; the tone is played below
            notificationManager.deleteNotificationChannel("my_channel_id_06")
            // IMPORTANCE_HIGH lets the notification appear as a heads-up; the channel id stays
            // fixed while its name comes from a string resource.
            val channel = NotificationChannel("my_channel_id_06", channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.lightColor = Color.BLUE
            channel.setShowBadge(false)
            channel.enableLights(false)
            channel.enableVibration(true)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)



        }

        // Clears any notification already shown under the same id before posting this one.
        notificationManager.cancel(notificationId)
        notificationManager.notify(notificationId, notification)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // create returns null when the resource cannot be prepared, so the check skips
            // playback; each call overwrites the shared mp.
            mp = MediaPlayer.create(this, soundID)
            if (mp != null)
                mp?.start()
        }

    }


    private fun getNotificationIcon(notificationBuilder: NotificationCompat.Builder): Int {
        var notificationIcon = R.mipmap.ic_launcher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            notificationIcon = R.drawable.notification_white
        }
        return notificationIcon
    }

    /**
     * mp and IS_APP_IN_FOREGROUND live in the companion, so every instance of this service shares
     * them.
     */
    companion object {

        private var TAG = "MyFirebaseMsgService"
        var mp: MediaPlayer? = null
        /**
         * Defaults to false, so until something sets it, incoming requests are posted as
         * notifications even while the app is open.
         */
        var IS_APP_IN_FOREGROUND = false
    }



    internal var utils = Utilities()

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Saves the token under "device_token" through SharedHelper.
        SharedHelper.putKey(applicationContext, "device_token", token)
    }

}
