/*
 * Shows one attachment as a card with its name, readable size and a type icon, and opens it on
 * click. The label reads download until DataReader has a synced entry for the attachment URL, then
 * see. The label is chosen on each attach and updated by the FileManager callbacks after an open
 * succeeds or fails. The click stream built in subscribe hands the model and the current synced
 * entry to FileManager, which needs the context to be a MainActivity that also implements
 * PermissionChecker.
 */
package pl.norratix.ui.component

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding.view.RxView
import pl.norratix.activity.MainActivity
import pl.norratix.data.SyncedAttachmentWriter
import pl.norratix.extensions.getMimeType
import pl.norratix.extensions.getString
import pl.norratix.extensions.readableFileSize
import pl.norratix.infolock.R
import pl.norratix.model.AttachmentItem
import pl.norratix.model.DataReader
import pl.norratix.model.SyncedAttachmentItem
import pl.norratix.utils.FileIconProvider
import pl.norratix.utils.media.FileManager
import pl.norratix.utils.media.PermissionChecker

class FileAttachmentView(context: Context,
                         model: AttachmentItem) : AttachmentView(context, model), SyncedAttachmentWriter by SyncedAttachmentWriter.instance() {

    override val resId: Int = R.layout.view_file

    private val fileName: TextView by lazy { findViewById<TextView>(R.id.file_name) }
    private val fileSize: TextView by lazy { findViewById<TextView>(R.id.file_size) }
    private val fileIcon: ImageView by lazy { findViewById<ImageView>(R.id.file_icon) }
    internal val stateLabel: TextView by lazy { findViewById<TextView>(R.id.file_state_label) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateLabel.text = getString(if (syncedFile == null) R.string.download else R.string.see)
    }

    private val fileManager: FileManager by lazy {
        // Both casts throw ClassCastException if the view was created with any other context.
        FileManager(context as MainActivity, context as PermissionChecker, this) {
            complete { stateLabel.text = getString(R.string.see) }
            failure {
                stateLabel.text = getString(R.string.download)
                Toast.makeText(context, R.string.file_open_error_message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    init {
        // resId is declared above this block, so it is already set when the layout is inflated
        // here.
        FrameLayout.inflate(context, resId, this)
        fileName.text = model.name
        fileSize.text = readableFileSize(model.size)
        fileIcon.setImageResource(FileIconProvider.getIcon(mimeType))
    }

    /**
     * This has no backing field, so each read queries DataReader again and the label and the open
     * call see the latest sync state.
     */
    private val syncedFile: SyncedAttachmentItem?
        get() = DataReader.getFile(model.url)

    private val mimeType: String
        get() = getMimeType(model.url)

    override fun subscribe() = RxView.clicks(this)
            .map { mimeType }
            .filter { it != null }
            .subscribe { fileManager.open(model, syncedFile) }
}
