/*
 * Lists one sender's messages narrowed by a service filter and routes taps on them to other
 * screens. Each show, successful bookmark toggle and delete re-reads the list through
 * getCurrentMessages instead of editing the shown copy. Reading, deleting and bookmarking come
 * from the delegated traits.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.Screen
import pl.norratix.model.DataReader
import pl.norratix.model.MessageItem
import pl.norratix.model.MessagesList
import pl.norratix.model.ServiceItem
import pl.norratix.prefs.SendersPreferences
import pl.norratix.ui.screens.utils.traits.BookmarkHandler
import pl.norratix.ui.screens.utils.traits.MessageCleaner
import pl.norratix.ui.screens.utils.traits.MessageReader
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.FilteredMessagesView

class FilteredMessagesScreen(val senderId: String, val filter: ServiceItem)
    : Screen<FilteredMessagesView>(),
        MessageReader by Traits.messageReader(),
        MessageCleaner by Traits.messageCleaner(),
        BookmarkHandler by Traits.bookmarkHandler() {

    override fun createView(context: Context?): FilteredMessagesView = FilteredMessagesView(context!!)

    override fun onShow(context: Context?) {
        super.onShow(context)
        view.toolbarTitle = filter.name
        view.enableHomeAsUp { navigator.goBack() }
        // Reloaded on every show, so changes made on other screens appear after going back.
        view.initMessages(getCurrentMessages())
    }

    fun onMessageClick(messageItem: MessageItem) {
        navigator.goTo(MessageCollectionScreen(SendersPreferences.selectedSender, messageItem.id, filter))
    }

    fun onBookmarkClick(messageId: String) {
        switchBookmark(messageId) {
            success {
                view.refreshMessages(getCurrentMessages())
            }
        }
    }

    fun onMessageDelete(messageId: String, position: Int) {
        removeMessage(messageId) {
            view.refreshMessages(getCurrentMessages(), position)
        }
    }

    internal fun getCurrentMessages(): MessagesList {
        // The filter is matched by its name, and the screen's activity supplies the context.
        return DataReader.filteredMessagesList(senderId, filter.name, activity)
    }

}
