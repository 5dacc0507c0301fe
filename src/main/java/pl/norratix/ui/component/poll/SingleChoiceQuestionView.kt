/*
 * Single-choice question built at construction as a radio group with one button per option. Each
 * button's id equals its option index, so the group's checked id is stored directly as
 * selectedOption. The answer reports that index in a one-element list, or NONE (-1) when nothing
 * is chosen.
 */
package pl.norratix.ui.component.poll

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import pl.norratix.infolock.R
import pl.norratix.model.Poll
import pl.norratix.model.QuestionAnswer
import pl.norratix.ui.createDivider

@SuppressLint("ViewConstructor")
class SingleChoiceQuestionView(context: Context, poll: Poll, order: Int) : BaseQuestionView(context, poll, order) {

	override val questionView by lazy { findViewById<TextView>(R.id.question_text) }
	override val requiredLabel by lazy { findViewById<TextView>(R.id.question_required) }
	override val numberView by lazy { findViewById<TextView>(R.id.question_number) }
	val optionsContainer by lazy { findViewById<ViewGroup>(R.id.question_answers_container) }
	/**
	 * Holds an option index because button ids are positions; it stays NONE until a button is
	 * checked.
	 */
	private var selectedOption = NONE
	private val optionPadding by lazy { resources.getDimensionPixelSize(R.dimen.question_option_padding) }

	private var buttons: Array<RadioButton>? = null

	companion object {
		val NONE = -1
	}

	/**
	 * The layout is inflated first so optionsContainer resolves. Each radio button adds a divider
	 * before itself and one more follows the last, so three options give four dividers.
	 */
	init {
		LinearLayout.inflate(context, R.layout.view_question_single_choice, this)
		val radioGroup = RadioGroup(ctx)
		radioGroup.orientation = RadioGroup.VERTICAL
		// The listener is set before the buttons exist, so any later check, including one from
		// setAnswer, updates selectedOption.
		radioGroup.setOnCheckedChangeListener { _, checkedId -> selectedOption = checkedId }
		buttons = Array(question.options.count()) { createRadioButton(it, radioGroup) }
		radioGroup.addView(createDivider())
		optionsContainer.addView(radioGroup)
		init()
	}

	override fun setAnswer(questionAnswer: QuestionAnswer) {
		// chosen must be non-null (!! throws otherwise), and its first entry must be a valid
		// button index or get throws.
		if (questionAnswer.chosen!![0] != NONE) buttons?.get(questionAnswer.chosen[0])?.let { it.isChecked = true }
	}

	override fun disable() {
		// Only the isChecked assignment depends on containsOption; every button is disabled and
		// made unclickable.
		buttons?.forEachIndexed { index, button -> if (question.containsOption(index)) button.isChecked = true; button.isEnabled = false; button.isClickable = false }
	}

	override fun isValid() = !question.isRequired or (selectedOption != NONE)

	/**
	 * The text is null and chosen holds the single index, for example [2], or [-1] when nothing is
	 * selected.
	 */
	override fun getAnswer() = QuestionAnswer(question.id, order, null, listOf(selectedOption))

	private fun createRadioButton(position: Int, group: RadioGroup) = RadioButton(ctx).apply {
		verticalPadding = optionPadding
		horizontalPadding = context.dip(12)
		text = question[position]
		// Using the position as the id is what lets the checked id double as the option index.
		id = position
		setButtonDrawable(R.drawable.poll_radio_button)
		group.addView(createDivider())
		group.addView(this)
	}
}
