/*
 * Shows a poll question answered with free text. The layout is inflated into this view before
 * init() runs, because the lazy lookups below can only find the inflated views. The typed text
 * becomes the answer's text, tagged with the question id and this view's order.
 */
package pl.norratix.ui.component.poll

import android.annotation.SuppressLint
import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import pl.norratix.infolock.R
import pl.norratix.model.Poll
import pl.norratix.model.QuestionAnswer

@SuppressLint("ViewConstructor")
class OpenQuestionView(context: Context, poll: Poll, order: Int) : BaseQuestionView(context, poll, order) {

	override val questionView by lazy { findViewById<TextView>(R.id.question_text) }
	override val requiredLabel by lazy { findViewById<TextView>(R.id.question_required) }
	override val numberView by lazy { findViewById<TextView>(R.id.question_number) }

	val input by lazy { findViewById<EditText>(R.id.question_input) }

	/**
	 * The order matters: init() may touch the lazily found views, which would be null if the
	 * layout were not inflated yet.
	 */
	init {
		LinearLayout.inflate(context, R.layout.view_open_question, this)
		init()
	}

	/**
	 * Besides locking the field, this replaces whatever was typed with the stored question.answer
	 * and clears the hint.
	 */
	override fun disable() {
		input.isEnabled = false
		input.clearFocus()
		input.setText(question.answer)
		input.hint = ""
	}

	override fun setAnswer(questionAnswer: QuestionAnswer) {
		input.setText(questionAnswer.text)
	}

	/**
	 * For example, a required question with input "  " is invalid, while an optional one is valid
	 * even when empty.
	 */
	override fun isValid() = !question.isRequired or !input.text.isBlank()

	override fun getAnswer() = QuestionAnswer(question.id, order, input.text.toString())

	/**
	 * Focus is dropped from the input both when the error is shown and when it is dismissed.
	 */
	override fun showError() {
		super.showError()
		if (input.hasFocus()) input.clearFocus()
	}

	override fun dismissError() {
		super.dismissError()
		if (input.hasFocus()) input.clearFocus()
	}
}
