// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobService (firebase-jobdispatcher
// is not served): a plain Service that GooglePlayDriver starts with a job's tag and extras, which it
// hands to onStartJob; it stops once its last job is finished.
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class JobService : Service() {

    private val running = ArrayList<JobParameters>()

    /** True while the job goes on after returning; it ends with jobFinished. */
    abstract fun onStartJob(job: JobParameters): Boolean

    abstract fun onStopJob(job: JobParameters): Boolean

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tag = intent?.getStringExtra(GooglePlayDriver.EXTRA_TAG)
        if (tag == null) {
            if (running.isEmpty()) stopSelf()
            return START_NOT_STICKY
        }
        val job = JobParameters(tag, intent.getBundleExtra(GooglePlayDriver.EXTRA_EXTRAS))
        running.add(job)
        if (!onStartJob(job)) jobFinished(job, false)
        return START_NOT_STICKY
    }

    /** This scheduler doesn't run a job again: the app's jobs never ask it to. */
    fun jobFinished(job: JobParameters, needsReschedule: Boolean) {
        running.remove(job)
        if (running.isEmpty()) stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
