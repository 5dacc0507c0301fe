/*
 * Collects a phone number and terms acceptance, and shows problems back to the user. The next
 * button passes the current number and checkbox state to the screen's validateForm. That method
 * can then drive errorShown, showTermsError, headerShown and setupTermsCheckbox here. Showing the
 * format error also attaches a one-shot watcher, so the error lasts only until the user's next
 * edit.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk15.listeners.__TextWatcher
import pl.norratix.extensions.color
import pl.norratix.extensions.hide
import pl.norratix.extensions.isVisible
import pl.norratix.extensions.show
import pl.norratix.extensions.toast
import pl.norratix.infolock.R
import pl.norratix.ui.LoadingView
import pl.norratix.ui.screens.AddNumberScreen
import pl.norratix.utils.TermsLinkMovementMethod

class AddNumberView(ctx: Context) : BaseScreenView<AddNumberScreen>(ctx), LoadingView, AnkoLogger {

    override val progressBar: View by lazy { findViewById<View>(R.id.progress_bar) }

    private val checkbox by lazy { findViewById<CheckBox>(R.id.terms_checkbox) }
    private val inputLayout: TextInputLayout by lazy { findViewById<TextInputLayout>(R.id.number_input_layout) }
    private val header: View by lazy { findViewById<View>(R.id.add_number_head_image) }

    internal val input: EditText?
        get() = inputLayout.editText
    /**
     * Falls back to an empty string when the layout has no edit text or no text, so validation
     * always gets a non-null value.
     */
    val phoneNumber: String
        get() = input?.text?.toString() ?: ""
    val termsChecked: Boolean
        get() = checkbox.isChecked

    init {
        // Inflation must come first: the lazy view fields call findViewById, which finds nothing
        // before the layout exists.
        inflate(context, R.layout.screen_add_number, this)
        findViewById<View>(R.id.number_next).setOnClickListener {
            screen.validateForm(phoneNumber, termsChecked)
        }
    }

    var headerShown: Boolean
        get() = header.isVisible()
        set(value) = if (value) header.show() else header.hide()

    var errorShown: Boolean
        get() = inputLayout.isErrorEnabled
        set(value) {
            if (value) {
                // Setting non-null error text turns on the layout's error state, which is what the
                // getter reports.
                inputLayout.error = context.getString(R.string.phone_number_format_error)
                input?.addTextChangedListener(watcher)
            } else {
                // Hiding only disables an enabled error, so clearing an already hidden error does
                // nothing.
                if (inputLayout.isErrorEnabled) {
                    inputLayout.isErrorEnabled = false
                }
            }
        }

    // Hides the format error on the first edit and detaches itself.
    internal val watcher: TextWatcher by lazy {
        __TextWatcher().apply {
            afterTextChanged {
                // The watcher detaches itself before clearing the error, so later edits don't
                // reach it until errorShown is set to true again.
                input?.removeTextChangedListener(watcher)
                errorShown = false
            }
        }
    }

    fun showTermsError() {
        toast(R.string.accept_terms_error)
    }

    fun setupTermsCheckbox(text: CharSequence) {
        checkbox.text = text
        checkbox.movementMethod = TermsLinkMovementMethod.instance
        checkbox.setLinkTextColor(context.color(R.color.text_selected))
    }

}
