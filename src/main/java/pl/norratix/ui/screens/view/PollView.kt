/*
 * Screen view for one poll. renderPoll rebuilds the question components from the Poll model into a
 * QuestionContainer and sets the header, sent state and expiry state. User actions are forwarded
 * to the PollScreen. Layouts are inflated in init and every child view is looked up lazily by id,
 * so none of the lazy properties may be read before inflation.
 */
package pl.norratix.ui.screens.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals
import pl.norratix.extensions.hide
import pl.norratix.extensions.hideKeyboard
import pl.norratix.extensions.show
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.model.Poll
import pl.norratix.model.QuestionType
import pl.norratix.ui.LoadingView
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.component.poll.MultiChoiceQuestionView
import pl.norratix.ui.component.poll.OpenQuestionView
import pl.norratix.ui.component.poll.QuestionContainer
import pl.norratix.ui.component.poll.QuestionView
import pl.norratix.ui.component.poll.SingleChoiceQuestionView
import pl.norratix.ui.screens.PollScreen
import pl.norratix.ui.screens.utils.traits.PollHandlerView

@SuppressLint("ViewConstructor")
class PollView(ctx: Context) : BaseScreenView<PollScreen>(ctx),
    ToolbarManager, PollHandlerView, LoadingView {

    private val back: View by lazy { find<View>(R.id.poll_back) }
    private val bottomContainer: View by lazy { find<View>(R.id.poll_bottom) }
    private val scrollView: ScrollView by lazy { find<ScrollView>(R.id.poll_scroll_view) }
    private val questionsContainer: QuestionContainer by lazy { find<QuestionContainer>(R.id.poll_questions_container) }
    private val sendButton: View by lazy { find<View>(R.id.poll_send) }
    private val sentLabel: View by lazy { find<View>(R.id.poll_sent_label) }
    private val title: TextView by lazy { find<TextView>(R.id.toolbar_title) }
    private val pollTitle: TextView by lazy { find<TextView>(R.id.poll_title) }
    private val pollDesc: TextView by lazy { find<TextView>(R.id.poll_desc) }
    private val consentsContainer: ViewGroup by lazy { find<ViewGroup>(R.id.poll_consents_container) }

    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolbar) }
    override val progressBar: View by lazy { find<View>(R.id.progress_bar) }

    // Write-only: reading throws
    var isSendButtonEnabled: Boolean
        get() = AnkoInternals.noGetter()
        set(value) {
            sendButton.isEnabled = value
        }

    @SuppressLint("SetTextI18n")
    override fun renderPoll(poll: Poll) {
        // Clears earlier question views, so calling renderPoll again replaces the list instead of
        // appending to it.
        questionsContainer.removeAllViews()
        poll.questions.forEach {
            // Each question's integer type is mapped to a QuestionType, which picks the component.
            // The component gets the whole poll plus the question's order, not the question object
            // itself.
            when (QuestionType.fromInt(it.type)) {
                QuestionType.OPEN -> OpenQuestionView(context, poll, it.order)
                QuestionType.MULTI_CHOICE -> MultiChoiceQuestionView(context, poll, it.order)
                QuestionType.SINGLE_CHOICE -> SingleChoiceQuestionView(context, poll, it.order)
            }.let { view: QuestionView -> questionsContainer.addQuestion(view) }
        }
        // For a sent poll the send button is hidden and the sent label shown. For an unsent poll
        // this branch leaves both views as they are.
        if (poll.isSent) {
            sentLabel.show()
            sendButton.hide()
        }
        // The enabled flag is set whatever the sent state, so an expired, unsent poll shows a send
        // button that is disabled.
        isSendButtonEnabled = !poll.isExpired()
        pollTitle.text = poll.title
        pollDesc.text = poll.description
    }

    override fun showPollErrorMessage() {
        toast(R.string.open_poll_error_message)
    }

    init {
        // The screen layout is inflated before the progress bar layout. Both must be in place
        // before any lazy find runs, including the finds inside the listeners set below.
        View.inflate(ctx, R.layout.screen_poll, this)
        View.inflate(ctx, R.layout.progress_bar, this)

        // Toolbar home-up closes the soft keyboard before leaving, while the back view below only
        // navigates.
        enableHomeAsUp(R.drawable.back) {
            hideKeyboard()
            screen.goBack()
        }

        sendButton.setOnClickListener {
            hideKeyboard()
            // The keyboard is hidden first, then the whole question container is handed to the
            // screen rather than answers extracted here.
            screen.onSendClick(questionsContainer)
        }

        back.setOnClickListener { screen.goBack() }
    }

    override fun goBack() {
        screen.goBack()
    }

    fun showTitle(title: CharSequence) {
        this.title.text = title
    }

    fun showErrors() {
        // Each question first marks its own errors, then a single toast is shown for the whole
        // form.
        questionsContainer.showErrors()
        toast("Popraw b\u0142\u0119dy")
    }

}
