/*
 * Fills a single message's view from stored data and reacts to its clicks, without extending a
 * Magellan screen. A caller creates the view, calls start to render it and calls stop to drop it.
 * createView must run first because it injects api, which start needs for polls that are not
 * stored locally. After stop, view is null, so the view?. calls do nothing and getActivity returns
 * null.
 */
package pl.norratix.ui.screens

import android.app.Activity
import android.content.Context
import io.realm.Realm
import javax.inject.Inject
import pl.norratix.App
import pl.norratix.activity.GalleryActivity
import pl.norratix.activity.MainActivity
import pl.norratix.activity.MapActivity
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.copyMessageToClipboard
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.MessageItem
import pl.norratix.model.Poll
import pl.norratix.network.Api
import pl.norratix.ui.screens.utils.traits.BookmarkHandler
import pl.norratix.ui.screens.utils.traits.PollHandler
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.MessageView

class MessageScreen(val messageId: String) :
                                            BookmarkHandler by Traits.bookmarkHandler(),
                                            PollHandler by Traits.pollHandler() {

    @Inject lateinit var api: Api
    internal var message: MessageItem? = null
    private var poll: Poll? = null
    var view: MessageView? = null

    fun createView(context: Context?): MessageView {
        context!!.appComponent().inject(this)
        return MessageView(context)
    }

    fun start(ctx: Context?) {
        message = DataReader.messageItem(messageId, ctx!!)
        // goBackIfNull is inline, so the return in its lambda leaves start itself after the toast.
        // The later message!! reads rely on this.
        goBackIfNull(message) { return }

        val data = DataReader.senderBasicData(message!!.senderId)
        goBackIfNull(data) { return }

        if (data.logoUrl.isEmpty()) {
            view?.showLogoPlaceholder()
        } else {
            view?.showSenderLogo(data.logoUrl)
        }

        view?.showContent(App.fromHtml(message!!.content))

        if (message!!.images.size == 0) {
            view?.hideGallery()
        } else {
            // The gallery opens on the first image, so the indicator starts at 1 of the image
            // count.
            view?.showGallery(message!!.images.map { it.url }, 0)
            view?.showGalleryIndicator(1, message!!.images.size)
        }


        message!!.audios.forEach {
            view?.showAudioAttachment(it)
        }

        message!!.otherFiles.forEach {
            view?.showFileAttachment(it)
        }

        if (message!!.lat != null && message!!.lng != null)
            view?.showGeoLocation(message!!.lat!!, message!!.lng!!)


        view?.showGroups(message!!.services)

        view?.setBookmarkImage(if (message!!.isFavourite) {
            R.drawable.favorite_check
        } else {
            R.drawable.favorite_outline
        })

        view?.showTime(message!!.time.time, message!!.time.background)

        // A poll stored locally is rendered at once. Otherwise getPoll is given the API, the
        // default Realm instance and the view to fetch it.
        if (message!!.pollId != null) {
            poll = DataReader.pollById(message!!.pollId!!)
            if (poll != null) {
                view?.renderPoll(poll!!)
            } else {
                getPoll(api, Realm.getDefaultInstance(), view, message!!.senderId, message!!.pollId!!)
            }
        }
    }

    fun stop() {
        view = null
    }

    fun onLocationClick(lat: Double, lng: Double) {
        MapActivity.start(getActivity()!!, lat, lng)
    }

    fun onGalleryPageSelected(position: Int) {
        // Pager positions start at 0, so page 2 of 5 arrives as position 1. With no message
        // loaded, the total is 0.
        view?.showGalleryIndicator(position + 1, message?.images?.size ?: 0)
    }

    fun onGalleryClick(currentItem: Int) {
        val images = message?.images?.map { it.url } ?: run {
            view?.toast("Nie można otworzyć galerii")
            return
        }
        GalleryActivity.start(getActivity()!!, ArrayList<String>().apply { addAll(images) }, currentItem)
    }

    fun onBookmarkClick() {
        switchBookmark(messageId) {
            success {
                // The message is read again after the toggle to get its new favourite state.
                // Without an activity the refresh is skipped.
                message = DataReader.messageItem(messageId, getActivity() ?: return@success)
                view?.setBookmarkImage(if (message!!.isFavourite) {
                    R.drawable.favorite_check
                } else {
                    R.drawable.favorite_outline
                })
            }
        }
    }

    /**
     * Does nothing without a loaded message that has a poll id, or when the view's context is not
     * a MainActivity.
     */
    fun onPollClick() {
        val pollId = message?.pollId ?: return
        val senderId = message?.senderId ?: return
        (getActivity() as? MainActivity)?.navigator?.goTo(PollScreen(senderId, pollId))
    }

    fun onContentClick(): Boolean {
        message?.let {
            getActivity()?.copyMessageToClipboard(it)
        }
        // Returns true even when no message is loaded.
        return true
    }

    fun getActivity(): Activity? {
        return view?.context as? Activity
    }

    private inline fun goBackIfNull(item: Any?, action: () -> Unit) {
        if (item == null) {
            view?.toast("Nie można otworzyć wiadomości :(")
            action()
        }
    }
}
