/*
 * Extends MessageUpdater with an overload that also takes a JobService and its JobParameters, so
 * the fetch can run inside a scheduled job.
 */
package pl.norratix.ui.screens.utils.traits

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

import pl.norratix.network.Api

interface JobMessageUpdater : MessageUpdater {

    fun getMessages(api: Api,
                    messageReceiver: MessageReceiver,
                    termsUpdater: TermsUpdater,
                    job: JobService,
                    params: JobParameters)

}
