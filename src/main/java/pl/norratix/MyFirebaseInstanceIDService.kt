/*
 * Handles new Firebase messaging tokens: each one is saved to preferences, marked as not yet
 * refreshed, and then a one-time RegistrationWorker is queued through WorkManager.
 */
package pl.norratix

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import pl.norratix.prefs.AppPreferences

class MyFirebaseInstanceIDService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        AppPreferences.token = token
        // Cleared each time a new token arrives, before the registration work is queued.
        AppPreferences.hasRefreshedToken = false
        val requestJob = OneTimeWorkRequest.Builder(RegistrationWorker::class.java).build()
        WorkManager.getInstance(this).enqueue(requestJob)
    }
}
