/*
 * Base for poll question views, which takes its question from the poll by position. init() writes
 * the number, the required marker and the title, then disables the view once the poll is sent or
 * expired. Subclasses provide the label, number and question views and disable(), and must inflate
 * their layout before calling init().
 */
package pl.norratix.ui.component.poll

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import org.jetbrains.anko.textColor
import pl.norratix.extensions.color
import pl.norratix.infolock.R
import pl.norratix.model.Poll
import pl.norratix.model.Question

abstract class BaseQuestionView(context: Context, private val poll: Poll, val order: Int) : LinearLayout(context), QuestionView {
  val pollId = poll.id
  /**
   * order is 1-based: order 1 reads questions[0]; 0 or a value above the question count throws.
   */
  val question: Question by lazy { poll.questions[order - 1] }
  /**
   * Computed once on first read and not refreshed afterwards.
   */
  val isAnswered: Boolean by lazy { question.hasAnswer() }

  override val ctx: Context get() = context
  override fun getViewHeight(): Int = height
  override fun render(): View {
    return this
  }

  fun init() {
    setNumber(order, poll.questions.size)
    if (question.isRequired) showRequiredView()

    setQuestion(question.title)

    // Runs last, so the subclass's disable() sees views that are already filled.
    if (poll.isSent || poll.isExpired()) {
      disable()
    }
  }

  override fun showError() {
    requiredLabel.textColor = color(ctx, R.color.main_red)
    requiredLabel.setTypeface(null, Typeface.BOLD)
    numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert, 0)
    numberView.textColor = color(ctx, R.color.main_red)
  }

  /**
   * Undoes showError(): lighter label colour, normal weight, no alert icon, black number.
   */
  override fun dismissError() {
    requiredLabel.textColor = color(ctx, R.color.main_red_light)
    requiredLabel.setTypeface(null, Typeface.NORMAL)
    numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    numberView.textColor = Color.BLACK
  }

  abstract fun disable()
}
