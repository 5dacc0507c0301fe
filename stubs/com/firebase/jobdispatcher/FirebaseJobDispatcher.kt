// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.FirebaseJobDispatcher and Job: builds
// jobs and hands them to the driver to run.
package com.firebase.jobdispatcher

import android.os.Bundle

class FirebaseJobDispatcher(private val driver: GooglePlayDriver) {

    fun newJobBuilder(): Job.Builder = Job.Builder()

    fun schedule(job: Job) {
        driver.schedule(job)
    }

    fun mustSchedule(job: Job) {
        driver.schedule(job)
    }
}

class Job private constructor(
        val service: Class<out JobService>,
        val tag: String,
        val trigger: JobTrigger,
        val replaceCurrent: Boolean,
        val extras: Bundle?
) {

    /**
     * Recurrence, lifetime, retry strategy and constraints are taken and not acted on: GooglePlayDriver
     * runs each job once, at the start of its window.
     */
    class Builder internal constructor() {
        private var service: Class<out JobService>? = null
        private var tag: String? = null
        private var trigger = Trigger.NOW
        private var replaceCurrent = false
        private var extras: Bundle? = null

        fun setService(service: Class<out JobService>) = apply { this.service = service }
        fun setTag(tag: String) = apply { this.tag = tag }
        fun setTrigger(trigger: JobTrigger) = apply { this.trigger = trigger }
        fun setReplaceCurrent(replaceCurrent: Boolean) = apply { this.replaceCurrent = replaceCurrent }
        fun setExtras(extras: Bundle?) = apply { this.extras = extras }
        fun setRecurring(recurring: Boolean) = this
        fun setLifetime(lifetime: Int) = this
        fun setRetryStrategy(retryStrategy: RetryStrategy) = this
        fun setConstraints(vararg constraints: Int) = this

        fun build(): Job = Job(requireNotNull(service) { "no service" }, requireNotNull(tag) { "no tag" },
                trigger, replaceCurrent, extras)
    }
}
