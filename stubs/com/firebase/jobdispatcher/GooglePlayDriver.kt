// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.GooglePlayDriver (which hands jobs
// to Google Play services): runs each job in this process, starting its JobService with the job's tag
// and extras when the job's window opens. Pending jobs are kept on the main looper and don't outlive
// the process.
package com.firebase.jobdispatcher

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class GooglePlayDriver(context: Context) {

    private val context = context.applicationContext

    internal fun schedule(job: Job) {
        // A job whose tag is still pending is replaced only when asked to; otherwise the new job is dropped.
        if (job.replaceCurrent) pending.remove(job.tag)?.let { handler.removeCallbacks(it) }
        else if (job.tag in pending) return
        val intent = Intent(context, job.service)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_EXTRAS, job.extras)
        val start = object : Runnable {
            override fun run() {
                pending.remove(job.tag, this)
                context.startService(intent)
            }
        }
        pending[job.tag] = start
        handler.postDelayed(start, job.trigger.windowStart * 1000L)
    }

    companion object {
        internal const val EXTRA_TAG = "com.firebase.jobdispatcher.tag"
        internal const val EXTRA_EXTRAS = "com.firebase.jobdispatcher.extras"

        private val handler = Handler(Looper.getMainLooper())
        private val pending = HashMap<String, Runnable>()
    }
}
