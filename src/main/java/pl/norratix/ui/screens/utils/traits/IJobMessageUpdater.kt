/*
 * Fetches the newest messages during a JobService run, persists the general and direct lists, and
 * posts refresh events. The success, error and legal-reasons branches all end with
 * jobFinished(params, false), so the job is not rescheduled.
 */
package pl.norratix.ui.screens.utils.traits

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

import pl.norratix.model.MessageList
import pl.norratix.network.Api
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.MessagesRefreshedEvent
import pl.norratix.rx.defaultSubscriptionOnUiThread

class IJobMessageUpdater : IMessageUpdater(), JobMessageUpdater {
    override fun getMessages(api: Api, messageReceiver: MessageReceiver,
                             termsUpdater: TermsUpdater,
                             job: JobService, params: JobParameters) {
        api.getNewestMessages().defaultSubscriptionOnUiThread {
            next {
                val messages = MessageList(it.messageSearchParams.to, it.generalMessages)
                val direct = MessageList(it.messageSearchParams.to, it.directMessages)
                messageReceiver.persistMessages(messages, direct) {
                    MessagesRefreshedEvent.post()
                    ChatMessagesRefreshedEvent.post()
                }
                // Runs once persistMessages has been called, not inside its completion callback.
                job.jobFinished(params, false)
            }
            error { job.jobFinished(params, false) }
            // A JobTermsUpdater schedules a separate terms job, using this JobService as its
            // Context. Any other updater fetches the terms directly through the api.
            unavailableForLegalReasons {
                if (termsUpdater is JobTermsUpdater)
                    termsUpdater.scheduleTermsUpdate(job)
                else
                    termsUpdater.updateTerms(api)
                job.jobFinished(params, false)
            }
        }
    }
}
