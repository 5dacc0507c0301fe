/*
 * Contract for a single poll question view. Implementations supply the text views, the context and
 * the answer, validation and error hooks, while the default methods fill in the number and
 * question text and reveal the required label.
 */
package pl.norratix.ui.component.poll

import android.content.Context
import android.view.View
import android.widget.TextView
import pl.norratix.extensions.show
import pl.norratix.infolock.R
import pl.norratix.model.QuestionAnswer

interface QuestionView {

	val questionView: TextView
	val requiredLabel: TextView
	val numberView: TextView
	val ctx: Context
	fun render(): View
	fun getAnswer(): QuestionAnswer
	fun setAnswer(questionAnswer: QuestionAnswer)
	fun isValid(): Boolean
	fun showError()
	fun dismissError()
	fun getViewHeight(): Int

	fun setNumber(current: Int, count: Int) {
		// For example, setNumber(2, 5) passes 2 and 5 as the format arguments of
		// R.string.question.
		this.numberView.text = ctx.resources.getString(R.string.question, current, count)
	}

	fun setQuestion(question: CharSequence) {
		this.questionView.text = question
	}

	fun showRequiredView() {
		requiredLabel.show()
	}
}
