// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Trigger, JobTrigger, Lifetime and
// RetryStrategy: when a job may run (seconds from scheduling) and the settings the app passes.
package com.firebase.jobdispatcher

object Trigger {
    @JvmField
    val NOW = JobTrigger(0, 0)

    @JvmStatic
    fun executionWindow(windowStart: Int, windowEnd: Int): JobTrigger = JobTrigger(windowStart, windowEnd)
}

class JobTrigger internal constructor(val windowStart: Int, val windowEnd: Int)

object Lifetime {
    const val FOREVER = 2
}

class RetryStrategy private constructor() {
    companion object {
        @JvmField
        val DEFAULT_LINEAR = RetryStrategy()
    }
}
