// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobParameters: the tag and extras of
// the job being run.
package com.firebase.jobdispatcher

import android.os.Bundle

class JobParameters(val tag: String, val extras: Bundle?)
