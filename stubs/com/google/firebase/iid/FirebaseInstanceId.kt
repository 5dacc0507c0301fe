// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId and InstanceIdResult
// (firebase-iid needs an initialised FirebaseApp and Firebase's servers, which can't be had here):
// the instance token is made on the device, a random UUID kept for the life of the process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val token = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

class InstanceIdResult(val token: String)
