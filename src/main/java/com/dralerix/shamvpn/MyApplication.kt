/*
 * Registers the notification channel "shamvpn_ch" when the process starts, so notifications on
 * that channel can be posted afterwards.
 */
package com.dralerix.shamvpn

import android.app.NotificationChannel
import android.app.NotificationManager
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class MyApplication: Hilt_MyApplication() {
    override fun onCreate() {
            super.onCreate()
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so this is repeated on every start.
            val channel = NotificationChannel(
                "shamvpn_ch",
                "ShamVPN channel",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply { description = "ShamVPN VPN service notification" }


            val notificationManager = getSystemService(NotificationManager::class.java)
            // If the manager is null, no channel is registered.
            notificationManager?.createNotificationChannel(channel)


    }
}
