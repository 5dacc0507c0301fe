/*
 * Refreshes messages on the IntentService worker thread each time the service is started with an
 * intent. It uses an Api that is injected when the service is created.
 */
package pl.norratix

import android.app.IntentService
import android.content.Intent
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import pl.norratix.extensions.appComponent
import pl.norratix.network.Api
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.MessageUpdater
import pl.norratix.ui.screens.utils.traits.TermsUpdater
import pl.norratix.ui.screens.utils.traits.Traits

class RefreshMessagesService : IntentService("refresh-messages"),
        MessageReceiver by Traits.messageReceiver(),
        MessageUpdater by Traits.messageUpdater(),
        TermsUpdater by Traits.termsUpdater(),
        AnkoLogger
{

    @Inject
    lateinit var api: Api

    override fun onCreate() {
        super.onCreate()
        // Injection must happen before onHandleIntent, which reads the lateinit api.
        appComponent().inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        // The intent's contents are not used.
        getMessages(api, this, this)
    }

}
