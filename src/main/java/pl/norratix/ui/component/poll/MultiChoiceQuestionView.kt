/*
 * Builds one checkbox per option of a multi-choice question and places a divider around each box.
 * It counts checked boxes so a selection cannot go beyond question.max. It turns the checked
 * positions into a QuestionAnswer of option indexes.
 */
package pl.norratix.ui.component.poll

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import pl.norratix.infolock.R
import pl.norratix.model.Poll
import pl.norratix.model.QuestionAnswer
import pl.norratix.ui.createDivider

class MultiChoiceQuestionView(context: Context, poll: Poll, order: Int) : BaseQuestionView(context, poll, order) {
  override val questionView by lazy { findViewById<TextView>(R.id.question_text) }
  override val requiredLabel by lazy { findViewById<TextView>(R.id.question_required) }
  override val numberView by lazy { findViewById<TextView>(R.id.question_number) }
  val optionsContainer by lazy { findViewById<ViewGroup>(R.id.question_answers_container) }
  private val optionPadding by lazy { resources.getDimensionPixelSize(R.dimen.question_option_padding) }
  private var checkboxes: Array<CheckBox>? = null
  /**
   * Changed only in onCheckedChange, so it follows the checkboxes as long as every change goes
   * through that listener.
   */
  private var selectedCount = 0

  init {
    inflate(context, R.layout.view_question_multi_choice, this)
    // Three options give divider, box, divider, box, divider, box, plus the closing divider added
    // below.
    checkboxes = Array(question.options.size, { createCheckbox(it) })
    checkboxes?.forEach {
      optionsContainer.addView(createDivider())
      optionsContainer.addView(it)
    }
    optionsContainer.addView(createDivider())
    // Must come after inflation, because init() reaches the views found in that layout.
    init()
  }

  /**
   * chosen holds option indexes. Checking a box fires the listener, so selectedCount rises, and
   * any indexes past question.max are refused.
   */
  override fun setAnswer(questionAnswer: QuestionAnswer) {
    questionAnswer.chosen?.forEach { chosenOption ->
      checkboxes?.get(chosenOption)?.isChecked = true
    }
  }

  override fun disable() {
    checkboxes?.forEachIndexed { i, v ->
      if (question.containsOption(i)) {
        v.isChecked = true
      }
      v.isEnabled = false
      v.isClickable = false
    }
  }

  override fun isValid(): Boolean {
    return !question.isRequired || selectedCount > 0
  }

  override fun getAnswer(): QuestionAnswer {
    // Unchecked boxes map to -1 and are filtered out. For example, [unchecked, checked, checked]
    // gives [1, 2].
    val choices = checkboxes!!.mapIndexed { i, box ->
      if (!box.isChecked) -1 else i
    }.filter { it != -1 }
    return QuestionAnswer(question.id, order, chosen = choices)
  }

  private fun createCheckbox(position: Int): CheckBox {
    val box = CheckBox(ctx)

    box.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    box.verticalPadding = optionPadding
    box.text = question[position]
    box.setButtonDrawable(R.drawable.poll_checkbox)
    box.horizontalPadding = context.dip(12)

    box.setOnCheckedChangeListener { _, isChecked ->
      onCheckedChange(box, isChecked)
    }

    return box
  }

  /**
   * selectedCount tracks checked boxes. With max 2, a third check is refused and the count stays 2.
   */
  private fun onCheckedChange(checkBox: CheckBox, checked: Boolean) {
    if (checked) {
      if (selectedCount == question.max) {
        // CompoundButton does not call its listener for a change made inside it, so this forced
        // uncheck leaves the count as it is
        checkBox.isChecked = false
      } else selectedCount++
    } else {
      // An uncheck by the user or by setAnswer lowers the count, so the cap frees up a slot again.
      selectedCount--
    }
  }
}
