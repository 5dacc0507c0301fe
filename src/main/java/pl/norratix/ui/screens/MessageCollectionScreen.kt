/*
 * Pages through a sender's messages, optionally limited to one filter. It starts at a chosen
 * message and marks each message read as its page is selected.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.rx.RxScreen
import org.jetbrains.anko.AnkoLogger
import pl.norratix.model.DataReader
import pl.norratix.model.ServiceItem
import pl.norratix.ui.screens.utils.traits.MessageReader
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.MessagesView

class MessageCollectionScreen(val senderId: String, val initialMessageId: String, val filter: ServiceItem? = null)
    : RxScreen<MessagesView>(),
        MessageReader by Traits.messageReader(),
        AnkoLogger {

    // With a null filter, this reads all of the sender's message ids. Read once the screen has its
    // activity, which names the favourites filter.
    private val ids: List<String> by lazy { DataReader.filteredMessagesIds(senderId, filter?.name, activity) }

    /**
     * Runs at construction, so the opening message is marked read even before the view exists.
     */
    init {
        markMessageAsRead(initialMessageId)
    }

    override fun createView(context: Context?): MessagesView {
        return MessagesView(context!!, ids, getInitialPosition())
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        view.toolbarTitle = DataReader.senderBasicData(senderId).name
        view.enableHomeAsUp { navigator.goBack() }
        view.initPager()
    }

    fun onPageSelected(position: Int) {
        // Pager positions are used directly as indexes into ids.
        markMessageAsRead(ids[position])
    }

    /**
     * Linear search for initialMessageId in ids: with ids [a, b, c] and initial b it returns 1,
     * and with no match it returns -1.
     */
    private fun getInitialPosition(): Int {
        var index = 0
        ids.forEach {
            if (it == initialMessageId) return index
            index++
        }
        return -1;
    }


}
