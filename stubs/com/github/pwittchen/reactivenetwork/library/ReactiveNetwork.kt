// Stand-in for ReactiveNetwork's com.github.pwittchen.reactivenetwork.library.ReactiveNetwork and
// Connectivity (reactivenetwork for RxJava 1 is not served): the active network's state from
// ConnectivityManager, once on subscribing and again on each connectivity change.
package com.github.pwittchen.reactivenetwork.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import rx.Emitter
import rx.Observable

object ReactiveNetwork {

    @JvmStatic
    fun observeNetworkConnectivity(context: Context): Observable<Connectivity> {
        val appContext = context.applicationContext
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return Observable.create<Connectivity>({ emitter ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent?) {
                    emitter.onNext(Connectivity(manager))
                }
            }
            emitter.onNext(Connectivity(manager))
            appContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            emitter.setCancellation { appContext.unregisterReceiver(receiver) }
        }, Emitter.BackpressureMode.LATEST)
    }
}

class Connectivity internal constructor(manager: ConnectivityManager) {
    /**
     * Only the state is kept, unlike ReactiveNetwork's Connectivity, which also carries the
     * network's type, subtype and name.
     */
    val state: NetworkInfo.State = manager.activeNetworkInfo?.state ?: NetworkInfo.State.DISCONNECTED
}
