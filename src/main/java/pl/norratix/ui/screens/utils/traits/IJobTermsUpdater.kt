/*
 * Refreshes terms through the job scheduler: scheduleTermsUpdate queues a job via MyJobService,
 * and updateTerms stores the fetched start date in AppPreferences.
 */
package pl.norratix.ui.screens.utils.traits

import android.content.Context

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

import pl.norratix.MyJobService
import pl.norratix.network.Api
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.defaultSubscriptionOnUiThread

class IJobTermsUpdater : ITermsUpdater(), JobTermsUpdater {
    override fun scheduleTermsUpdate(ctx: Context) {
        MyJobService.scheduleTermsJob(ctx)
    }

    override fun updateTerms(api: Api, job: JobService, params: JobParameters) {
        api.getTerms().defaultSubscriptionOnUiThread {
            next {
                AppPreferences.termsApplyFrom = it.termsApplyFrom
                job.jobFinished(params, false)
            }
            // Ends the job without rescheduling, so a failed fetch is not retried here.
            error { job.jobFinished(params, false) }
        }
    }
}
