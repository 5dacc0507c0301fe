/*
 * Shows a splash screen while deciding where to go next: it may first send the stored token
 * through `api.addToken`, then routes to the terms screen, the number screen, or a fetch of
 * senders from the API. Every navigation goes through `doIfReady`, which holds one pending action
 * until a timer started by `delayRoute` sets `isReady` after `SPLASH_DURATION`. Fetched senders
 * are persisted through `sendersHandler`. `proceed` then rebuilds the back stack, optionally
 * putting a message screen before the target based on pending-message fields in `AppPreferences`.
 */
package pl.norratix.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.wealthfront.magellan.NavigationType
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenView
import javax.inject.Inject
import pl.norratix.delegates.AppDelegates
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.DataWriter
import pl.norratix.model.WriterResult
import pl.norratix.network.AddTokenBody
import pl.norratix.network.Api
import pl.norratix.network.Sender
import pl.norratix.prefs.AppPreferences
import pl.norratix.rx.defaultSubscriptionOnUiThread
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.SendersHandler
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.SplashView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

class SplashScreen : ApiRxScreen<SplashView>(), SendersHandler, AnkoLogger {

    companion object {
        /**
         * Milliseconds to wait after `delayRoute` before any queued navigation may run.
         */
        const val SPLASH_DURATION = 3000L
    }

    @Inject
    override lateinit var api: Api

    private var wasNumberConfirmed by AppDelegates.numberConfirmed()
    private val sendersHandler: SendersHandler = Traits.sendersHandler()
    var selectedSender by AppDelegates.selectedSender()

    /**
     * `isReady` and `delayedAction` form a one-slot queue: a second `doIfReady` call before the
     * timer fires replaces the first action.
     */
    private var isReady = false
    private var delayedAction: (() -> Unit)? = null

    override fun createView(context: Context?): SplashView {
        // Injection must happen before `init`, because `refreshToken` reads the lateinit `api`.
        context!!.appComponent().inject(this)
        init()
        return SplashView(context)
    }

    /**
     * The lock check wins over the number check. The senders request starts at once rather than
     * after the timer, so the network call overlaps the splash delay.
     */
    private fun route() {
        when {
            AppPreferences.shouldLockApp -> doIfReady {
                navigator?.replace(NewTermsScreen())
            }

            !wasNumberConfirmed -> doIfReady {
                navigator?.replace(AddNumberScreen())
            }

            else -> refreshSenders()
        }
    }

    private fun refreshSenders() {
        autoUnsubscribe(api.senders()
            .map { it.senders }
            .viewSubscriptionOnUiThread {
                next { senders ->
                    when {
                        senders.isNotEmpty() -> handleSenders(senders)
                        else -> onNoSenders()
                    }
                }

                error { onRefreshSendersError() }

                notModified { onNothingChanged() }
            })
    }

    private val sendersIds get() = DataReader.getSendersIds()

    val sendersCount get() = DataReader.getSenderCount()

    internal fun handleSenders(senders: List<Sender>) {
        doIfReady {
            persistSenders(senders) {
                success { newSendersIds ->
                    if ((senders.none { it.id == selectedSender }).or(selectedSender == "")) {
                        selectedSender = senders[0].id!!
                    }

                    proceed(
                        when (newSendersIds.count()) {
                            0 -> MainScreen()

                            else -> ConfirmSendersScreen(newSendersIds.toList())
                        }
                    )
                }

                failure {
                    error("error $it")
                    view.toast(R.string.unexpected_error)

                    // When persisting fails, the choice falls back to the sender count already
                    // stored locally.
                    if (sendersCount == 0L) {
                        navigator.replace(NoSendersScreen(""))
                    } else {
                        proceed(MainScreen())
                    }
                }
            }
        }
    }

    private fun refreshToken() {
        with(AppPreferences) {
            autoUnsubscribe(api.addToken(AddTokenBody(token))
                .defaultSubscriptionOnUiThread {
                    complete {
                        // The flag is set only on success, but both outcomes continue to
                        // `delayRoute`, so the splash does not stop on a token error.
                        hasRefreshedToken = true
                        delayRoute()
                    }

                    error {
                        delayRoute()
                    }
                })
        }
    }

    internal fun onRefreshSendersError() {
        doIfReady {
            navigator.replace(if (sendersCount == 0L) NoSendersScreen("") else MainScreen())
        }
    }

    internal fun onNoSenders() {
        doIfReady {
            info("no senders")
            DataWriter.wipeData(activity, numberConfirmed = true)
            navigator.replace(NoSendersScreen(""))
        }
    }

    internal fun onNothingChanged() {
        doIfReady {
            info("nothing changed")
            if (sendersIds.isEmpty())
                navigator.replace(NoSendersScreen(""))
            else
                proceed(MainScreen())
        }
    }

    internal fun <V> proceed(nextScreen: Screen<V>): Boolean
            where V : ViewGroup, V : ScreenView<*> {
        // Navigation is posted to the view's queue, and the Boolean returned by `post` is passed
        // back to the caller.
        return view.post {
            navigator.navigate({
                // Clearing the stack leaves nothing of the splash to go back to.
                it.clear()

                val hasDirectMsg = !AppPreferences.upcomingDirectMsgSenderId.isEmpty()
                val upcomingMsg = AppPreferences.upcomingMsg

                if (hasDirectMsg) {
                    selectedSender = AppPreferences.upcomingDirectMsgSenderId
                }

                // This check runs after the direct-message one. Example: direct id "x", message
                // "m" from "y" gives a selected sender of "y", yet the `hasDirectMsg` branch below
                // still builds `SendMessageScreen("y")`.
                if (upcomingMsg.isNotEmpty()) {
                    selectedSender = AppPreferences.upcomingMsgSenderId
                }

                // The pending fields are cleared so each stored message opens a screen only once.
                AppPreferences.upcomingMsg = ""
                AppPreferences.upcomingMsgSenderId = ""
                AppPreferences.upcomingDirectMsgSenderId = ""

                info("go to $upcomingMsg")

                it.addAll(
                    when {
                        hasDirectMsg -> listOf(SendMessageScreen(selectedSender), nextScreen)

                        upcomingMsg.isNotEmpty() -> listOf(
                            MessageCollectionScreen(
                                selectedSender,
                                upcomingMsg
                            ), nextScreen
                        )

                        else -> listOf(nextScreen)
                    }
                )
            }, NavigationType.GO)
        }
    }

    private fun init() {
        if (AppPreferences.shouldRefreshToken) {
            refreshToken()
        } else {
            delayRoute()
        }
    }

    internal fun delayRoute() {
        // Each call starts its own timer; routing begins before the delay elapses.
        route()

        Handler(Looper.getMainLooper()).postDelayed({
            // Once ready, a queued action runs and is dropped; later `doIfReady` calls run
            // immediately.
            isReady = true

            info("delayed action $delayedAction")

            delayedAction?.invoke()
            delayedAction = null
        }, SPLASH_DURATION)
    }

    private fun doIfReady(f: () -> Unit) {
        delayedAction = f

        info("is ready? $isReady")

        // Before the timer fires, the action just stays stored in `delayedAction`.
        if (isReady) {
            delayedAction!!.invoke()
            delayedAction = null
        }
    }

    override fun persistSenders(senders: List<Sender>, init: WriterResult.() -> Unit) {
        // Persistence comes from the shared trait implementation, not this screen.
        sendersHandler.persistSenders(senders, init)
    }

}
