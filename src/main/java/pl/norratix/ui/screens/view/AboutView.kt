package pl.norratix.ui.screens.view

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.wealthfront.magellan.BaseScreenView

import pl.norratix.extensions.emailSupport
import pl.norratix.extensions.getString
import pl.norratix.infolock.BuildConfig
import pl.norratix.infolock.R
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.component.ExpandableTextView
import pl.norratix.ui.screens.AboutScreen

class AboutView(ctx: Context) : BaseScreenView<AboutScreen>(ctx), ToolbarManager {
    override val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val reportOut by lazy { findViewById<View>(R.id.app_info_report_out) }
    private val terms by lazy { findViewById<View>(R.id.app_info_terms) }
    private val privacy by lazy { findViewById<View>(R.id.app_privacy) }
    private val copyright by lazy { findViewById<TextView>(R.id.info_copyright) }
    private val descView by lazy { findViewById<ExpandableTextView>(R.id.expand_text_view) }

    init {
        // Runs first in init so that the lazily found views exist when the lines below first touch
        // them.
        BaseScreenView.inflate(ctx, R.layout.screen_about, this)

        reportOut.setOnClickListener { context.emailSupport() }

        terms.setOnClickListener { screen.onTermsClick() }

        privacy.setOnClickListener { screen.onPrivacyClick() }

        copyright.text = context.getString(R.string.copyright, BuildConfig.VERSION_NAME)
        // Parses the resource text as HTML so its markup shows as styled text.
        val spanned = Html.fromHtml(getString(R.string.address_changed_msg))
        descView.setText(spanned)
    }
}
