/*
 * Shows the message list for the sender currently selected in SendersPreferences, and ties toolbar
 * actions, RxBus events and a filter dialog to DataReader queries and navigator moves. createView
 * injects dependencies before the view exists, and onSubscribe then fills the toolbar and
 * registers three bus listeners, each of which acts 2500 ms later and is released through
 * autoUnsubscribe. Almost every user action ends in loadMessagesAsync, which reads messages off
 * the main thread and hands them to the view on the UI thread. Bookmark, read-marking and removal
 * calls are delegated to the objects returned by Traits.
 */
package pl.norratix.ui.screens

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.info
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.uiThread
import pl.norratix.RxBus
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.drawable
import pl.norratix.extensions.realmInstance
import pl.norratix.extensions.string
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.MessageItem
import pl.norratix.model.ServiceDTO
import pl.norratix.model.ServiceItem
import pl.norratix.network.Api
import pl.norratix.prefs.SendersPreferences
import pl.norratix.rx.ChatMessagesRefreshedEvent
import pl.norratix.rx.DualCommunicationStateChangedEvent
import pl.norratix.rx.MessagesRefreshedEvent
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.BookmarkHandler
import pl.norratix.ui.screens.utils.traits.MessageCleaner
import pl.norratix.ui.screens.utils.traits.MessageReader
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.MainView
import javax.inject.Inject

class MainScreen: ApiRxScreen<MainView>(),
        BookmarkHandler by Traits.bookmarkHandler(),
        MessageReader by Traits.messageReader(),
        MessageCleaner by Traits.messageCleaner(),
        AnkoLogger
{
    // Set by inject(this) in createView, so it must not be read before the view is created, or
    // lateinit throws.
    @Inject
    override lateinit var api: Api

    // Shows the red-dot variant when another, unselected sender has unread messages, hinting that
    // switching is worthwhile.
    private val changeSenderIcon: Int
        get() = if (DataReader.hasUnreadMessageFromUnselectedSender()) R.drawable.icon_change_reddot
        else R.drawable.icon_change

    // With zero or one sender there is nothing to switch to, so the switch stays hidden.
    private val shouldShowSenderSwitch: Boolean
        get() = DataReader.getSenderCount() > 1

    override fun createView(context: Context?): MainView {
        // Injection runs before MainView is built so that api is ready; a null context throws
        // here.
        context!!.appComponent().inject(this)
        return MainView(context)
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)

        // Title, logo and write-to-us visibility come from the sender selected at subscription
        // time.
        val sender = DataReader.senderBasicData(SendersPreferences.selectedSender)
        view.run {
            toolbarTitle = sender.name
            logo = sender.logoUrl
            isWriteToUsVisible = sender.hasDualCommunication
            // Bulk actions act on the selected sender and reload the list in their callbacks;
            // settings navigation is posted so it runs after the menu click has been dispatched.
            initToolbar(R.menu.menu_main) {
                when(it.itemId) {
                    R.id.action_change_sender ->
                        view?.openDrawer()
                    R.id.action_delete_all ->
                        removeReadMessages(SendersPreferences.selectedSender) { loadMessagesAsync() }
                    R.id.action_filter ->
                        showFilters()
                    R.id.action_mark_all_as_read ->
                        markMessagesAsRead(SendersPreferences.selectedSender) { loadMessagesAsync() }
                    R.id.action_settings ->
                        view?.post { navigator.goTo(SettingsScreen()) }
                }
            }
        }

        setNewChatMessagesLabelVisibility()
        view?.isSenderSwitchVisible = shouldShowSenderSwitch
        updateChangeSenderIcon()

        // Each refresh waits 2500 ms before reloading the list and recomputing the change-sender
        // icon.
        RxBus.register<MessagesRefreshedEvent> {
                view?.postDelayed({
                    loadMessagesAsync()
                    updateChangeSenderIcon()
                }, 2500)
            }
            .let { autoUnsubscribe(it) }

        // The chat label is recomputed together with the view refresh, after the same 2500 ms
        // delay.
        RxBus.register<ChatMessagesRefreshedEvent> {
                view?.postDelayed({
                    view?.refreshMessages()
                    setNewChatMessagesLabelVisibility()
                }, 2500)
            }
            .let { autoUnsubscribe(it) }

        RxBus.register<DualCommunicationStateChangedEvent> {
                view?.postDelayed({
                    // Compares against the sender selected now (the drawer may have switched it),
                    // so events for any other sender leave the button unchanged.
                    if(SendersPreferences.selectedSender == it.senderId)
                        view?.isWriteToUsVisible = it.state
                }, 2500)
            }
            .let { autoUnsubscribe(it) }
    }

    override fun onResume(context: Context?) {
        super.onResume(context)

        // Reloads 250 ms after resume through the main looper, independently of the view's own
        // queue.
        Handler(Looper.getMainLooper()).postDelayed({loadMessagesAsync()}, 250)
    }

    fun updateChangeSenderIcon() {
        // Every safe call is needed because the view or its menu may not exist yet; the icon then
        // stays as it is.
        view?.toolbarMenu?.findItem(R.id.action_change_sender)?.setIcon(view.context.drawable(changeSenderIcon))
    }

    fun onMessageClick(messageItem: MessageItem) {
        navigator.goTo(MessageCollectionScreen(SendersPreferences.selectedSender, messageItem.id))
    }

    // The list is reloaded only in the success branch.
    fun onBookmarkClick(messageId: String) {
        switchBookmark(messageId) {
            success { loadMessagesAsync() }
        }
    }

    fun onMessageDelete(messageId: String, position : Int) {
        // Removal is by id, and the list is reloaded afterwards.
        removeMessage(messageId) { loadMessagesAsync() }
    }

    fun onWriteToUsClick() {
        navigator.goTo(SendMessageScreen(SendersPreferences.selectedSender))
    }

    // DataReader is queried on a background thread, while the view assignment is kept on the UI
    // thread because Android views may only be touched there.
    fun loadMessagesAsync() = doAsync {
        val messagesList = DataReader.messagesList(SendersPreferences.selectedSender, activity)
        info{"messages count ${messagesList.size} ${SendersPreferences.selectedSender}"}
        uiThread {
            view?.messages = messagesList
        }
    }
    private fun delayed(f: () -> Unit) {
        view?.postDelayed({
            f()
        }, 2500)
    }

    // when on a Boolean covers both values, so exactly one label call runs each time.
    internal fun setNewChatMessagesLabelVisibility() =
        when(DataReader.hasUnreadChatMessages()) {
            true -> view?.showNewMessagesLabel()
            false -> view?.hideNewMessagesLabel()
        }

    // With no messages the method returns and no dialog opens.
    private fun showFilters() {
        val messages = DataReader.messages(SendersPreferences.selectedSender)
        if(messages.isEmpty())
            return

        // Joins every message's ", "-separated services and drops repeats, e.g. "a, b" and "b, c"
        // give a, b, c. reduce throws on an empty list, which the early return above prevents.
        val servicesNames = messages
                .map { it.services }
                .map { it.split(", ") }
                .reduce { acc, list -> acc + list }
                .distinct()

        // Each name opens its own Realm instance, which use closes; copyFromRealm detaches the
        // results so they stay usable afterwards. One name can match several rows, and flatMap
        // merges them.
        val services = servicesNames
                .map {
                    realmInstance().use { realm ->
                        realm.copyFromRealm(
                                realm.where(ServiceDTO::class.java).equalTo("name", it).findAll())
                    }
                }
                .flatMap { it }
                .map { ServiceItem(it.id ?: "", it.name ?: "") }

        // The favourites entry is appended last, and its id and label come from string resources.
        val additional = ServiceItem(view?.string(R.string.favs_id) ?: "",
                        view?.string(R.string.favs) ?: "")

        showServicesDialog(services.plus(additional))
    }

    private fun showServicesDialog(serviceItems: List<ServiceItem>){

        // The lambda returns the built dialog; if the context it receives is null, it returns
        // null.
        showDialog {
            // Each dialog holds its own selection, which the checked radio button overwrites.
            var selectedService: ServiceItem? = null
            var dialog: Dialog? = null
            it?.let {
                dialog = it.alert(activity.getString(R.string.filter)) {
                    customView {
                        frameLayout {

                            horizontalPadding = dip(16)
                            radioGroup {
                                serviceItems.forEach {
                                    radioButton {
                                        text = it.name
                                        setOnCheckedChangeListener { buttonView, isChecked ->
                                            if (isChecked) {
                                                selectedService = it
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // OK with nothing chosen shows an error toast and opens no screen. Otherwise
                    // the chosen service and the selected sender go to FilteredMessagesScreen.
                    positiveButton(android.R.string.ok) { _ ->
                        if (selectedService == null) {
                            toast(view, R.string.select_filter_error)
                        } else view.post { navigator.goTo(FilteredMessagesScreen(SendersPreferences.selectedSender, selectedService!!))}
                    }
                    // Cancel only dismisses the dialog, and any selection is dropped.
                    negativeButton(android.R.string.cancel) {
                        it.dismiss() }
                }.build()
            }
            dialog  }
    }

}
