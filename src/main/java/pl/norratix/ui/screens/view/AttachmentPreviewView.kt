/*
 * Shows a preview of an attachment with a text box for sending it, as the view half of a screen.
 * The layout is inflated in init, and the lazy view fields look up their children on first use.
 * The send action passes the typed text to the screen's onSendClick. The screen fills in the view
 * through showPreview, showVideoOverlay and clearInput.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import pl.norratix.extensions.show
import pl.norratix.infolock.R
import pl.norratix.ui.LoadingView
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.component.chatinput.ChatInputView
import pl.norratix.ui.screens.AttachmentPreviewScreen

class AttachmentPreviewView(ctx: Context): BaseScreenView<AttachmentPreviewScreen>(ctx), ToolbarManager, LoadingView {
    /**
     * Each lazy field calls findViewById on first access, so it must not be read before inflate in
     * init adds the layout.
     */
    override val progressBar: View by lazy { findViewById<View>(R.id.progress_bar) }
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val img: ImageView by lazy { findViewById<ImageView>(R.id.attachment_preview_img) }
    private val videoOverlay: ImageView by lazy { findViewById<ImageView>(R.id.attachment_preview_icon) }
    private val input: ChatInputView by lazy { findViewById<ChatInputView>(R.id.attachment_preview_input) }

    init {
        View.inflate(ctx, R.layout.screen_preview, this)
        // Reading input here first triggers its lazy lookup, which is why it follows the inflate
        // call.
        input.showSendButton()
        // The callback runs when the user sends and passes the entered text on to the screen.
        input.send { screen.onSendClick(it) }
    }

    fun showPreview(bitmap: Bitmap) {
        img.imageBitmap = bitmap
    }

    /**
     * The icon is a drawable resource id set on the overlay image before it is shown.
     */
    fun showVideoOverlay(icon: Int) {
        videoOverlay.imageResource = icon
        videoOverlay.show()
    }

    fun clearInput() {
        input.clear()
    }
}
