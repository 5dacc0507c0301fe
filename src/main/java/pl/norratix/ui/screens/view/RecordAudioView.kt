/*
 * Audio recording screen view that mirrors one AudioRecorderState onto the playback and record
 * buttons, the send input and the timer. It forwards button and send events to the
 * RecordAudioScreen. The screen pushes state in through propagateState, and the listeners set in
 * init only report user actions back.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.find
import pl.norratix.extensions.toTime
import pl.norratix.infolock.R
import pl.norratix.model.AudioRecorderState
import pl.norratix.ui.LoadingView
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.component.audioplayer.PlayBackButton
import pl.norratix.ui.component.audioplayer.RecordButton
import pl.norratix.ui.component.chatinput.ChatInputView
import pl.norratix.ui.screens.RecordAudioScreen

class RecordAudioView(ctx: Context) : BaseScreenView<RecordAudioScreen>(ctx), ToolbarManager, LoadingView {

    override val progressBar: View by lazy { find<View>(R.id.progress_bar) }
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolbar) }

    private val timer: TextView by lazy { find<TextView>(R.id.audio_timer) }
    private val input: ChatInputView by lazy { find<ChatInputView>(R.id.audio_input) }
    private val playButton: PlayBackButton by lazy { find<PlayBackButton>(R.id.audio_playback_button) }
    private val recordButton: RecordButton by lazy { find<RecordButton>(R.id.audio_record_button) }

    /**
     * Both buttons receive the same state object. A dirty state only toggles the send button: it
     * is hidden while recording or playing and shown otherwise. A clean state instead writes its
     * duration into the timer. For example, a dirty state with isRecording true hides send and
     * leaves the timer text untouched.
     */
    fun propagateState(state: AudioRecorderState) {
        playButton.state = state
        recordButton.state = state
        if (state.isDirty) {
            if (state.isRecording or state.isPlaying) {
                input.hideSendButton()
            } else {
                input.showSendButton()
            }
        } else {
            timer.text = state.duration.toTime()
        }
    }

    init {
        View.inflate(ctx, R.layout.screen_record_audio, this)

        // The screen receives the sent value before the input is cleared, so clearing cannot
        // change what was sent.
        input.send {
            screen.onSendClick(it)
            input.clear()
        }

        // Each button callback only notifies the screen, and the buttons' state is updated through
        // propagateState.
        playButton.startPlaying {
            screen.onStartPlaying()
        }

        playButton.stopPlaying {
            screen.onStopPlaying()
        }

        recordButton.stopRecording {
            screen.onStopRecording()
        }

        recordButton.startRecording {
            screen.onStartRecording()
        }
    }
}
