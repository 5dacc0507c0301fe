/*
 * Holds question views as children and collects their answers. It validates the questions and
 * marks each one as in error or clear. It then scrolls an enclosing ScrollView toward the first
 * invalid question. The addQuestion method renders a view and passes it through addView, which
 * drops anything that is not a QuestionView.
 */
package pl.norratix.ui.component.poll

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.childrenSequence
import pl.norratix.extensions.get
import pl.norratix.infolock.R
import pl.norratix.model.QuestionAnswer

class QuestionContainer(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet), AnkoLogger {

	/**
	 * The array is rebuilt from the children on every access, so each read in showErrors sees the
	 * current children.
	 */
	private val questionViews: Array<QuestionView>
		get() = Array(childCount) { get(it) as QuestionView }

	/**
	 * If render() returns something that is not a QuestionView, it is dropped silently.
	 */
	fun addQuestion(view: QuestionView) = addView(view.render())

	override fun addView(child: View) {
		if (child is QuestionView) super.addView(child)
	}

	fun getAnswers(): Array<QuestionAnswer> {
		return questionViews.map { it.getAnswer() }.toTypedArray()
	}

	/**
	 * True when no question is invalid, which includes an empty container.
	 */
	fun validate() = questionViews.none { !it.isValid() }

	fun showErrors() {
		// index of the first invalid question
		val firstInvalidIndex = questionViews.indexOfFirst { !it. isValid() }
		questionViews.forEach { if (it.isValid()) it.dismissError() else it.showError() }
		// we want to show one of the invalid questions so we calculate its position
		if (firstInvalidIndex != -1) {
			// This sums the heights from the first invalid question to the last. For example, with
			// heights 200, 300 and 250 and the first invalid at index 1, the delta is 550.
			val scrollDelta = questionViews.slice(firstInvalidIndex..(questionViews.count() - 1)).sumBy { it.getViewHeight() }
			val parent = this.parent as ViewGroup
			// The layout is expected to be ScrollView, then this container's parent, then this
			// container; first() throws if no poll_bottom child exists.
			val scrollView = parent.parent
			if (scrollView is ScrollView) {
				val bottomView = parent.childrenSequence().first{ it.id == R.id.poll_bottom }
				scrollView.requestFocus()
				// For example, with a viewport of 1000, a delta of 550 and a bottom view of 100,
				// this scrolls down by 350 pixels.
				scrollView.smoothScrollBy(0, scrollView.height - scrollDelta - bottomView.height)
			}
		}
	}
}
