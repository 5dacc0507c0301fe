/*
 * Extends TermsUpdater with scheduling from a Context and an update that runs inside a JobService.
 */
package pl.norratix.ui.screens.utils.traits

import android.content.Context

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

import pl.norratix.network.Api

interface JobTermsUpdater : TermsUpdater {

    fun scheduleTermsUpdate(ctx: Context)

    fun updateTerms(api: Api, job: JobService, params: JobParameters)

}
