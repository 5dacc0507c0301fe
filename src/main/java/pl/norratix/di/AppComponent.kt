/*
 * Application-wide Dagger graph built from three modules. The four provision methods let dependent
 * components such as ActivityComponent reach Api, Gson, Navigator and the terms provider. Each
 * inject method fills the @Inject members of one screen, worker or service.
 */
package pl.norratix.di

import com.google.gson.Gson
import com.wealthfront.magellan.Navigator
import dagger.Component
import javax.inject.Singleton
import pl.norratix.RefreshMessagesService
import pl.norratix.RegistrationWorker
import pl.norratix.TermsAndConditionProvider
import pl.norratix.network.Api
import pl.norratix.ui.screens.AddNumberScreen
import pl.norratix.ui.screens.AttachmentPreviewScreen
import pl.norratix.ui.screens.ConfirmNumberScreen
import pl.norratix.ui.screens.MainScreen
import pl.norratix.ui.screens.MessageScreen
import pl.norratix.ui.screens.NewTermsScreen
import pl.norratix.ui.screens.PollScreen
import pl.norratix.ui.screens.RecordAudioScreen
import pl.norratix.ui.screens.SendMessageScreen
import pl.norratix.ui.screens.SettingsScreen
import pl.norratix.ui.screens.SplashScreen

/**
 * Helper global application dependency container. All the instances stored here will
 * be initialized and kept alive until whole application was killed - can be used to store
 * static values as well.
 */
@Singleton
@Component(modules = [AppModule::class, HolidayBreakModule::class, TermsAndConditionModule::class])
interface AppComponent {

    /**
     * Only these four bindings are visible to ActivityComponent; anything else it needs must come
     * from ActivityModule.
     */
    fun api(): Api
    fun gson(): Gson
    fun navigator(): Navigator
    fun termsProvider(): TermsAndConditionProvider

    /**
     * Injection follows the declared parameter type, so a subclass passed here gets only the
     * members of that type and its supertypes injected.
     */
    fun inject(screen: SplashScreen)
    fun inject(screen: NewTermsScreen)
    fun inject(screen: AddNumberScreen)
    fun inject(screen: PollScreen)
    fun inject(screen: ConfirmNumberScreen)
    fun inject(mainScreen: MainScreen)
    fun inject(screen: MessageScreen)
    fun inject(screen: SendMessageScreen)
    fun inject(screen: SettingsScreen)
    fun inject(screen: RecordAudioScreen)
    fun inject(screen: AttachmentPreviewScreen)

    fun inject(service: RegistrationWorker)

    fun inject(service: RefreshMessagesService)
}
