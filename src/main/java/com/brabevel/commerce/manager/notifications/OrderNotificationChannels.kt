/*
 * Creates the high-importance Android notification channel used for new orders. The channel has a
 * localized name and description, the app's bundled order sound, and vibration enabled.
 */
package com.brabevel.commerce.manager.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import com.brabevel.commerce.manager.R

object OrderNotificationChannels {
    fun create(context: Context) {
        // The URI points at a raw resource by package name and numeric resource id, which is the
        // form setSound accepts.
        val sound = Uri.parse(
            "android.resource://${context.packageName}/${R.raw.order_notification}"
        )
        // USAGE_NOTIFICATION tells the system to play the sound as a notification.
        val audio = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        val channel = NotificationChannel(
            OrderNotificationContract.CHANNEL_ID,
            context.getString(R.string.new_orders_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.new_orders_channel_description)
            setSound(sound, audio)
            enableVibration(true)
        }
        context.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(channel)
    }
}
