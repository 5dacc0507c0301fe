/*
 * Runs a screen that records a voice clip, plays it back and sends it with text as an attachment
 * message to one sender. Each user action replaces an immutable state copy, and the observable
 * delegate forwards it to the recorder only when it is marked dirty, but always to the view.
 * Recorder callbacks feed timer progress back into that same state.
 */
package pl.norratix.ui.screens

import android.content.Context
import javax.inject.Inject
import kotlin.properties.Delegates
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.info
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.AudioRecorderState
import pl.norratix.model.MessageList
import pl.norratix.network.Api
import pl.norratix.prefs.SendersPreferences
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.MessageReceiver
import pl.norratix.ui.screens.utils.traits.MessageSender
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.RecordAudioView
import pl.norratix.utils.media.AudioRecorder
import pl.norratix.utils.media.RecorderFactory
import pl.norratix.utils.media.RecorderType

class RecordAudioScreen(private val senderId: String) : ApiRxScreen<RecordAudioView>(),
        MessageSender by Traits.attachmentMessageSender(),
        MessageReceiver by Traits.messageReceiver(),
        AnkoLogger {

  @Inject override lateinit var api: Api

  /**
   * Built on first access because it needs view.context. Timer ticks and stops set isDirty false,
   * so they only redraw the view. Completion events set it true, so they also drive the recorder.
   */
  private val audioRecorder by lazy {
    val rec = RecorderFactory.getRecorder(view.context, RecorderType.WAKE_LOCK)
    rec.timerStop { state = state.copy(duration = 0L, isDirty = false) }
    rec.timerTick { mills -> state = state.copy(duration = mills, isDirty = false) }
    rec.playCompletion { state = state.copy(isPlaying = false, isDirty = true) }
    rec.timerComplete { state = state.copy(hasRecord = true, isRecording = false, isDirty = true) }
    rec
  }

  /**
   * A tick to 1500 ms only updates the view. onStartRecording is dirty, so it calls onPlay(false)
   * and then onRecord(true). The first dirty change also creates the lazy recorder.
   */
  private var state: AudioRecorderState by Delegates.observable(AudioRecorderState(), { _, _, new ->
    if (new.isDirty) {
      audioRecorder.onPlay(new.isPlaying)
      audioRecorder.onRecord(new.isRecording)
    }
    view?.propagateState(new)
  })

  override fun createView(context: Context?): RecordAudioView {
    // Injection has to run before api is used. A null context throws here.
    context!!.appComponent().inject(this)
    return RecordAudioView(context)
  }

  override fun onSubscribe(context: Context) {
    super.onSubscribe(context)
    view.enableHomeAsUp { handleBack() }
  }

  fun onSendClick(txt: String) {
    val file = AudioRecorder.recordFile(view.context)

    autoUnsubscribe(sendMessage(api, senderId, txt, audio = file).viewSubscriptionOnUiThread(view) {

      next {
        // Stores the returned message as a one-item list stamped with messagesSince, then goes
        // back whatever the success flag is.
        persistMessages(directMessages = MessageList(SendersPreferences.messagesSince, listOf(it))) { success ->
          info { "send message success= $success" }
          navigator.goBack()
        }
      }
      error { toast(R.string.send_message_error) }
    })


  }

  fun onStartPlaying() {
    state = state.copy(isPlaying = true, isDirty = true)
  }

  fun onStopPlaying() {
    state = state.copy(isPlaying = false, isDirty = true)
  }

  fun onStartRecording() {
    // Resets hasRecord and stops playback so a new take starts clean.
    state = state.copy(hasRecord = false, isRecording = true, isPlaying = false, isDirty = true)
  }

  fun onStopRecording() {
    state = state.copy(hasRecord = true, isRecording = false, isDirty = true)
  }

  override fun handleBack(): Boolean {
    // With a recording present, back asks for confirmation first. OK leaves and Cancel only
    // dismisses. The event is always consumed.
    if (state.hasRecord) {
      showDialog {
        activity?.alert(activity.getString(R.string.cancel_audio_confirmation)) {
          positiveButton(android.R.string.ok) { navigator.goBack() }
          negativeButton(android.R.string.cancel) { it.dismiss() }
        }?.build()
      }

    } else {
      navigator.goBack()
      return true
    }
    return true
  }
}
