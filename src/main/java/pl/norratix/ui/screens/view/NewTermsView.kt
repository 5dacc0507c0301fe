/*
 * Asks the user to accept new terms. The terms text is a checkbox label with a link, and the
 * accept button is enabled only while the box is checked. Accept and reject clicks go to
 * NewTermsScreen. The progress bar layout is inflated into the same view, so it can be shown
 * through LoadingView.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.listeners.onCheckedChange
import org.jetbrains.anko.sdk25.listeners.onClick
import pl.norratix.App
import pl.norratix.infolock.R
import pl.norratix.ui.LoadingView
import pl.norratix.ui.screens.NewTermsScreen
import pl.norratix.utils.TermsLinkMovementMethod

class NewTermsView(ctx: Context) : BaseScreenView<NewTermsScreen>(ctx), LoadingView {
    private val termsCheckbox: CheckBox by lazy { find<CheckBox>(R.id.terms_checkbox) }
    private val accept: View by lazy { find<View>(R.id.terms_accept) }
    private val reject: View by lazy { find<View>(R.id.terms_reject) }
    override val progressBar: View by lazy { find<View>(R.id.progress_bar) }

    init {
        View.inflate(ctx, R.layout.screen_new_terms, this)
        // Inflated after the terms layout, so it is added as a later child.
        View.inflate(ctx, R.layout.progress_bar, this)
        // The regulations URL is inserted into the resource string, and fromHtml turns the
        // resulting markup into a label with a link.
        val string = ctx.getString(R.string.accept_new_terms, App.regulationsUrl)
        termsCheckbox.text = App.fromHtml(string)
        // Makes the link inside the checkbox label respond to taps.
        termsCheckbox.movementMethod = TermsLinkMovementMethod.instance
        // Changes only the enabled state; the button's state before the first change comes from
        // the layout.
        termsCheckbox.onCheckedChange { checkBox, isChecked -> accept.isEnabled = isChecked }
        accept.onClick { screen.onAcceptClick() }
        reject.onClick { screen.onRejectClick() }
    }
}
