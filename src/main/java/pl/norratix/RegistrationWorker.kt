/*
 * WorkManager worker that sends the stored token to the API once a user id is known and the token
 * has not yet been sent. The hasRefreshedToken flag is set only when a send succeeds.
 */
package pl.norratix

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import pl.norratix.di.AppModule
import pl.norratix.di.DaggerAppComponent
import pl.norratix.network.AddTokenBody
import pl.norratix.prefs.AppPreferences
import rx.schedulers.Schedulers

class RegistrationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "RegistrationWorker"

        private fun onTokenAdded(o: Any?) {
            Log.i(TAG, "token has been to the API")
            AppPreferences.hasRefreshedToken = true
        }

        private fun onTokenError(e: Throwable) {
            Log.e(TAG, "error ${e.message}")
        }
    }

    /**
     * Each worker instance builds its own Dagger component from its context.
     */
    private val component = DaggerAppComponent.builder()
            .appModule(AppModule(context))
            .build()

    override fun doWork(): ListenableWorker.Result {
        sendRegistrationToServer()
        // Success is returned at once because the request runs asynchronously on the io scheduler,
        // so its outcome never changes the worker result.
        return ListenableWorker.Result.success()
    }

    private fun sendRegistrationToServer() {
        if (!AppPreferences.hasRefreshedToken && AppPreferences.hasUserId) {
            component.api()
                    .addToken(AddTokenBody(AppPreferences.token))
                    .subscribeOn(Schedulers.io())
                    .subscribe(::onTokenAdded, ::onTokenError)
        }
    }

}
