/*
 * Displays one sender's poll and submits its answers. onSubscribe opens a Realm instance and
 * either renders the poll already stored locally or asks the shared poll-handler delegate to fetch
 * it. onUnsubscribe closes that Realm, so realm is only usable between those two calls. Sending
 * reads the answers from the question container and validates them. It posts them as JSON, and
 * once the API completes it marks the poll as sent in Realm before showing a toast and going back.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.google.gson.Gson
import io.realm.Realm
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import pl.norratix.extensions.appComponent
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.DataReader
import pl.norratix.model.DataWriter
import pl.norratix.model.Poll
import pl.norratix.model.QuestionAnswer
import pl.norratix.model.SenderBasicData
import pl.norratix.network.Api
import pl.norratix.rx.viewSubscriptionOnUiThread
import pl.norratix.ui.component.poll.QuestionContainer
import pl.norratix.ui.screens.utils.ApiRxScreen
import pl.norratix.ui.screens.utils.traits.PollHandler
import pl.norratix.ui.screens.utils.traits.PollHandlerView
import pl.norratix.ui.screens.utils.traits.Traits
import pl.norratix.ui.screens.view.PollView

class PollScreen(
  private val senderId: String,
  val pollId: String
) : ApiRxScreen<PollView>(), PollHandler, AnkoLogger {

  @Inject
  override lateinit var api: Api

  internal lateinit var realm: Realm

  private val pollHandlerDelegate = Traits.pollHandler()

  /**
   * Not cached: each access queries DataReader again, so the null check and the render call in
   * onSubscribe are separate lookups.
   */
  private val poll: Poll?
    get() = DataReader.pollById(pollId)
  private val sender: SenderBasicData by lazy {
    DataReader.senderBasicData(senderId)
  }
  private val gson: Gson by lazy { Gson() }

  private var answers: Array<QuestionAnswer> = emptyArray()

  override fun createView(context: Context?): PollView {
    context!!.appComponent().inject(this)
    return PollView(context)
  }

  override fun onSubscribe(context: Context) {
    super.onSubscribe(context)
    realm = Realm.getDefaultInstance()
    if (poll == null) {
      getPoll(api, realm, view, senderId, pollId)
    } else {
      view?.renderPoll(poll!!)
    }
    view?.showTitle(sender.name)
  }

  override fun onUnsubscribe(context: Context) {
    realm.close()
    super.onUnsubscribe(context)
  }

  fun onSendClick(questionsContainer: QuestionContainer) {
    // Answers are stored before validation, so the field holds them even when validation fails.
    answers = questionsContainer.getAnswers()
    val valid = questionsContainer.validate()
    if (valid) {
      sendPlainPoll(answers)
    } else if (!valid) {
      view?.showErrors()
    }
  }

  fun goBack() {
    navigator.goBack()
  }

  private fun sendPlainPoll(answers: Array<QuestionAnswer>) {
    info {
      "answers ${gson.toJson(answers)}"
    }
    autoUnsubscribe(api.sendPoll(pollId, pollId, gson.toJson(answers)).viewSubscriptionOnUiThread(
      view
    ) {
      complete {
        // Realm is updated only after the server accepts the answers, and navigation waits for
        // that write's success callback.
        DataWriter.markPollAsSent(realm, pollId, answers) {
          success {
            view?.toast(R.string.poll_send_success)
            navigator.goBack()
          }
        }
      }
      error {
        view?.toast(R.string.poll_send_failure)
      }
    })
  }

  /**
   * Forwards to the delegate from Traits.pollHandler(), which is how this screen satisfies
   * PollHandler.
   */
  override fun getPoll(api: Api, realm: Realm, view: PollHandlerView?, senderId: String, pollId: String) {
    pollHandlerDelegate.getPoll(api, realm, view, senderId, pollId)
  }
}
