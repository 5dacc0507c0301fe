/*
 * Runs background jobs scheduled through FirebaseJobDispatcher: a message refresh, a terms
 * refresh, and one-off commands whose name and JSON payload travel in the job's extras. The
 * companion schedules the terms and command jobs. onStartJob routes each job by the part of its
 * tag before ':' and hands it either to a delegated trait or to handleCommand. Command branches
 * parse the payload with Gson, store or apply the result, post an event where the UI listens for
 * one, and then call jobFinished without rescheduling.
 */
package pl.norratix

import android.content.Context
import android.os.Bundle
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.gson.Gson
import java.util.UUID
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.extensions.appComponent
import pl.norratix.model.Message
import pl.norratix.network.SendersResponse
import pl.norratix.network.TermsResponse
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.DualCommunicationStateChangedEvent
import pl.norratix.rx.MessagesRefreshedEvent
import pl.norratix.ui.screens.utils.traits.JobMessageUpdater
import pl.norratix.ui.screens.utils.traits.JobTermsUpdater
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.SenderUpdater
import pl.norratix.ui.screens.utils.traits.SendersHandler
import pl.norratix.ui.screens.utils.traits.Traits

/**
 * Kotlin evaluates each Traits factory once, when the service instance is created. The service
 * then passes itself to the trait calls in the roles they need.
 */
class MyJobService : JobService(),
        AnkoLogger,
        MessageReceiver by Traits.messageReceiver(),
        SendersHandler by Traits.sendersHandler(),
        JobMessageUpdater by Traits.jobMessageUpdater(),
        JobTermsUpdater by Traits.jobTermsUpdater(),
        SenderUpdater by Traits.senderUpdater() {

    /**
     * This is a getter, so the component is asked for the Api on every access.
     */
    private val api get() = appComponent().api()

    override fun onStartJob(job: JobParameters): Boolean {
        info("start job! ${job.tag}")

        // A command job's tag carries its own suffix after ':', so each command stays a job of its own.
        when (job.tag.substringBefore(':')) {
            App.JOB_MESSAGES -> getMessages(job)
            App.JOB_TERMS -> getTerms(job)
            App.JOB_COMMAND -> handleCommand(job)
        }

        // Returning true tells the dispatcher the work is still running, so the job stays open
        // until jobFinished is called.
        return true
    }

    private fun getMessages(job: JobParameters) {
        // The service fills every trait role this call takes, and the job goes along with it.
        getMessages(api, this, this, this, job)
    }

    private fun getTerms(job: JobParameters) {
        updateTerms(api, this, job)
    }

    private fun handleCommand(job: JobParameters) {
        val gson = Gson()
        // The !! throws if a command job has no extras; scheduleHandleCommand always sets them.
        val extras = job.extras!!
        // A missing cmd reaches Command.fromString as an empty string.
        val cmd = extras.getString("cmd") ?: ""

        val command = Command.fromString(cmd)
        val payloadString = extras.getString("payload")

        when (command) {
            Command.MESSAGE_DIRECT -> {
                val msg = gson.fromJson(payloadString, Message::class.java)

                persistDirectMessage(msg) {
                    ChatMessagesRefreshedEvent.post()
                    // false means the dispatcher does not reschedule this job.
                    jobFinished(job, false)
                }
            }
            Command.MESSAGE_GENERAL -> {
                val msg = gson.fromJson(payloadString, Message::class.java)

                persistGeneralMessage(msg) {
                    MessagesRefreshedEvent.post()
                    jobFinished(job, false)
                }
            }
            Command.SENDERS_CHANGED -> {
                // Only the senders list of the response is kept.
                val senders = gson.fromJson(payloadString, SendersResponse::class.java).senders

                persistSenders(senders) {
                    success {
                        jobFinished(job, false)
                        info("senders refreshed")
                    }
                    // A failed refresh is also finished with false, so the dispatcher does not
                    // retry it.
                    failure {
                        jobFinished(job, false)
                        info("senders refresh failed")
                    }
                }
            }
            Command.TERMS_WILL_CHANGE -> {
                info("terms changed")
                val terms = gson.fromJson(payloadString, TermsResponse::class.java)
                // The date goes straight into preferences, and no event is posted for this
                // command.
                AppPreferences.termsApplyFrom = terms.termsApplyFrom
                jobFinished(job, false)
            }
            Command.SENDER_DUAL_COMMUNICATION_CHANGED -> {
                val dualComm = gson.fromJson(payloadString, MyFirebaseMessagingService.DualCommunicationState::class.java)
                // The sender's flag is set through the SenderUpdater trait, and the same sender
                // and flag pair is then broadcast as an event.
                setDualCommunication(dualComm.sender, dualComm.dualComunicationEnabled)
                DualCommunicationStateChangedEvent(dualComm.sender, dualComm.dualComunicationEnabled).post()
                jobFinished(job, false)
            }
            Command.UNKNOWN -> {
                jobFinished(job, false)
                info("unknown command")
            }
        }
    }

    /**
     * false means a job stopped by the system is not rescheduled.
     */
    override fun onStopJob(job: JobParameters): Boolean = false

    companion object {
        /**
         * The tag is fixed and setReplaceCurrent is true, so a second call replaces a pending
         * terms job instead of adding another. The job runs once, 5 to 15 seconds after
         * scheduling, and Lifetime.FOREVER keeps it across reboots. mustSchedule throws if
         * scheduling fails.
         */
        fun scheduleTermsJob(ctx: Context) {
            val driver = GooglePlayDriver(ctx)
            val dispatcher = FirebaseJobDispatcher(driver)
            val job = dispatcher.newJobBuilder()
                    .setService(MyJobService::class.java)
                    .setTag(App.JOB_TERMS)
                    .setRecurring(false)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(5, 15))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .setConstraints(1)
                    .build()

            dispatcher.mustSchedule(job)
        }

        /**
         * Each call gets a fresh UUID suffix in its tag, so commands never replace one another.
         * The extras carry the raw cmd and payload strings that handleCommand reads back.
         */
        fun scheduleHandleCommand(ctx: Context, cmd: String, payload: String) {
            val driver = GooglePlayDriver(ctx)
            val dispatcher = FirebaseJobDispatcher(driver)
            val job = dispatcher.newJobBuilder()
            val bundle = Bundle()
            bundle.putString("cmd", cmd)
            bundle.putString("payload", payload)

            dispatcher.schedule(job
                    .setExtras(bundle)
                    .setService(MyJobService::class.java)
                    .setTag("${App.JOB_COMMAND}:${UUID.randomUUID()}")
                    .setReplaceCurrent(false)
                    .build()
            )
        }

    }

}
