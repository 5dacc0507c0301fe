/*
 * Handles entry of a confirmation code for a phone number that is displayed on screen. Every
 * change to the code field clears any error and passes the current text to the screen's
 * confirmNumber. The screen drives the view through the number and code properties, the enabled
 * and error toggles and the loading indicator. Two buttons report that the number is correct or
 * that the code should be resent.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk15.listeners.textChangedListener
import pl.norratix.extensions.string
import pl.norratix.infolock.R
import pl.norratix.ui.LoadingView
import pl.norratix.ui.screens.ConfirmNumberScreen
import pl.norratix.utils.writeOnly

class ConfirmNumberView(ctx: Context) : BaseScreenView<ConfirmNumberScreen>(ctx), LoadingView, AnkoLogger {
    private val numberView: TextView by lazy { findViewById<TextView>(R.id.number) }
    private val numberInputLayout: TextInputLayout by lazy { findViewById<TextInputLayout>(R.id.number_input_layout) }
    override val progressBar: View by lazy { findViewById<View>(R.id.progress_bar) }

    /**
     * This is null if the layout has no EditText, so every use goes through a safe call.
     */
    private val input: EditText?
        get() = numberInputLayout.editText

    /**
     * Setting this only updates the shown number text, through the writeOnly delegate.
     */
    var number: String by writeOnly { numberView.text = it }

    /**
     * Setting the code fires the text listener in init, so the screen's confirmNumber is also
     * called with it.
     */
    var code: String by writeOnly { numberInputLayout.editText?.setText(it) }

    /**
     * Returns false when there is no EditText.
     */
    fun isInputEnabled(): Boolean = input?.isEnabled ?: false
    fun setInputEnabled(enabled: Boolean) {
        input?.isEnabled = enabled
    }

    fun isErrorShown(): Boolean = numberInputLayout.isErrorEnabled
    /**
     * Setting an error message turns on the error display, and passing false turns it off again.
     */
    fun setErrorShown(shown: Boolean) {
        if (shown)
            numberInputLayout.error = string(R.string.wrong_code)
        else if (!shown)
            numberInputLayout.isErrorEnabled = shown
    }

    init {
        inflate(context, R.layout.screen_confirm_number, this)
        findViewById<View>(R.id.correct_number).apply { setOnClickListener { screen.onCorrectClick() } }
        findViewById<View>(R.id.resend_button).apply { setOnClickListener { screen.onResendClick() } }

        numberInputLayout.editText?.apply {
            textChangedListener {
                onTextChanged { text, _, _, _ ->
                    if (numberInputLayout.isErrorEnabled)
                        numberInputLayout.isErrorEnabled = false
                    screen.confirmNumber(text!!)
                }
            }
        }
    }
}
