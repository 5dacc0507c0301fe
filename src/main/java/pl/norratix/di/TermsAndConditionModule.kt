package pl.norratix.di

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import pl.norratix.App
import pl.norratix.TermsAndConditionProvider
import pl.norratix.infolock.R

/**
 * Module that provides a [TermsAndConditionProvider] building its label from the app's string resources.
 */
@Module
class TermsAndConditionModule {

    @Singleton
    @Provides
    fun provideTermsAndConditionProvider(ctx: Context): TermsAndConditionProvider =
            object : TermsAndConditionProvider {
                // The label is rebuilt on every call from the current strings and URLs.
                // The lambda runs immediately and only groups the statements.
                override fun getTermsAndConditionLabel(): CharSequence
                    = {
                        val text = ctx.getString(R.string.accept_terms,
                                App.regulationsUrl, App.privacyPolicyUrl)

                        App.fromHtml(text)
                    }.invoke()
            }

}
