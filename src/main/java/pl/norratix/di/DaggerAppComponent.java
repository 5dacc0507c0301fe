/*
 * Wires the app's object graph: the constructor builds every provider and member injector once
 * from the builder's modules, and the inject and accessor methods then hand objects out through
 * them. The network chain of HTTP client, exclusion strategy, Gson, Retrofit and Api is memoized
 * with DoubleCheck, so the screens and the service injected by one component share a single Api;
 * the terms provider and navigator are memoized too, while the holiday-break managers and the
 * context are fetched again on each request. The builder must be given an AppModule before build;
 * the other two modules default to fresh instances.
 */
package pl.norratix.di;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.wealthfront.magellan.Navigator;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pl.norratix.RefreshMessagesService;
import pl.norratix.RefreshMessagesService_MembersInjector;
import pl.norratix.RegistrationWorker;
import pl.norratix.TermsAndConditionProvider;
import pl.norratix.network.Api;
import pl.norratix.ui.HolidayBreakViewManager;
import pl.norratix.ui.screens.AddNumberScreen;
import pl.norratix.ui.screens.AddNumberScreen_MembersInjector;
import pl.norratix.ui.screens.AttachmentPreviewScreen;
import pl.norratix.ui.screens.AttachmentPreviewScreen_MembersInjector;
import pl.norratix.ui.screens.ConfirmNumberScreen;
import pl.norratix.ui.screens.ConfirmNumberScreen_MembersInjector;
import pl.norratix.ui.screens.MainScreen;
import pl.norratix.ui.screens.MainScreen_MembersInjector;
import pl.norratix.ui.screens.MessageScreen;
import pl.norratix.ui.screens.MessageScreen_MembersInjector;
import pl.norratix.ui.screens.NewTermsScreen;
import pl.norratix.ui.screens.NewTermsScreen_MembersInjector;
import pl.norratix.ui.screens.PollScreen;
import pl.norratix.ui.screens.PollScreen_MembersInjector;
import pl.norratix.ui.screens.RecordAudioScreen;
import pl.norratix.ui.screens.RecordAudioScreen_MembersInjector;
import pl.norratix.ui.screens.SendMessageScreen;
import pl.norratix.ui.screens.SendMessageScreen_MembersInjector;
import pl.norratix.ui.screens.SettingsScreen;
import pl.norratix.ui.screens.SettingsScreen_MembersInjector;
import pl.norratix.ui.screens.SplashScreen;
import pl.norratix.ui.screens.SplashScreen_MembersInjector;
import pl.norratix.utils.SmsPermissionChecker_Factory;
import pl.norratix.utils.SmsReader_Factory;
import pl.norratix.utils.holiday.HolidayBreakManager;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every provider and injector field is written only in initialize, which runs from the
   * constructor, and none is reassigned afterwards.
   */
  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<ExclusionStrategy> provideExclusionStrategyProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<Api> provideApiProvider;

  private MembersInjector<SplashScreen> splashScreenMembersInjector;

  private MembersInjector<SendMessageScreen> sendMessageScreenMembersInjector;

  private MembersInjector<ConfirmNumberScreen> confirmNumberScreenMembersInjector;

  private Provider<Context> provideAppContextProvider;

  private Provider<TermsAndConditionProvider> provideTermsAndConditionProvider;

  private MembersInjector<AddNumberScreen> addNumberScreenMembersInjector;

  private Provider<HolidayBreakManager> provideHolidayBreakManagerProvider;

  private Provider<HolidayBreakViewManager> provideHolidayBreakViewManagerProvider;

  private MembersInjector<SettingsScreen> settingsScreenMembersInjector;

  private MembersInjector<RecordAudioScreen> recordAudioScreenMembersInjector;

  private MembersInjector<AttachmentPreviewScreen> attachmentPreviewScreenMembersInjector;

  private MembersInjector<MessageScreen> messageScreenMembersInjector;

  private MembersInjector<NewTermsScreen> newTermsScreenMembersInjector;

  private MembersInjector<PollScreen> pollScreenMembersInjector;

  private MembersInjector<MainScreen> mainScreenMembersInjector;

  private MembersInjector<RefreshMessagesService> refreshMessagesServiceMembersInjector;

  private Provider<Navigator> provideNavigatorProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters: each create call captures the field values handed to it, so a
   * provider must be assigned before any later line passes it on; moving the Gson line above the
   * exclusion-strategy line, for instance, would pass null into the Gson factory.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck wraps the factory so that the first get calls the module and every later get on
    // this component returns that same object, even across threads.
    this.provideHttpClientProvider =
        DoubleCheck.provider(AppModule_ProvideHttpClientFactory.create(builder.appModule));

    this.provideExclusionStrategyProvider =
        DoubleCheck.provider(AppModule_ProvideExclusionStrategyFactory.create(builder.appModule));

    this.provideGsonProvider =
        DoubleCheck.provider(
            AppModule_ProvideGsonFactory.create(
                builder.appModule, provideExclusionStrategyProvider));

    // Retrofit depends on both the HTTP client and the Gson providers, and Api depends on
    // Retrofit, so the first Api request builds the whole chain lazily in that order.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            AppModule_ProvideRetrofitFactory.create(
                builder.appModule, provideHttpClientProvider, provideGsonProvider));

    this.provideApiProvider =
        DoubleCheck.provider(
            AppModule_ProvideApiFactory.create(builder.appModule, provideRetrofitProvider));

    // Every screen injector shares the single memoized Api provider, so all screens injected by
    // this component receive the same Api object.
    this.splashScreenMembersInjector = SplashScreen_MembersInjector.create(provideApiProvider);

    this.sendMessageScreenMembersInjector =
        SendMessageScreen_MembersInjector.create(provideApiProvider);

    // The SmsReader factory is passed without a DoubleCheck wrapper, so this component adds no
    // memoization for it.
    this.confirmNumberScreenMembersInjector =
        ConfirmNumberScreen_MembersInjector.create(provideApiProvider, SmsReader_Factory.create());

    // The context provider is not memoized, so each get goes back to the app module; it is read
    // only when the terms provider is first built.
    this.provideAppContextProvider = AppModule_ProvideAppContextFactory.create(builder.appModule);

    this.provideTermsAndConditionProvider =
        DoubleCheck.provider(
            TermsAndConditionModule_ProvideTermsAndConditionProviderFactory.create(
                builder.termsAndConditionModule, provideAppContextProvider));

    this.addNumberScreenMembersInjector =
        AddNumberScreen_MembersInjector.create(
            provideApiProvider, SmsPermissionChecker_Factory.create(), provideTermsAndConditionProvider);

    // Unlike the network chain, the holiday-break providers are not wrapped in DoubleCheck, so
    // each SettingsScreen injection calls the module methods again, although the Api passed to the
    // manager is still the shared one.
    this.provideHolidayBreakManagerProvider =
        HolidayBreakModule_ProvideHolidayBreakManagerFactory.create(
            builder.holidayBreakModule, provideApiProvider);

    this.provideHolidayBreakViewManagerProvider =
        HolidayBreakModule_ProvideHolidayBreakViewManagerFactory.create(builder.holidayBreakModule);

    this.settingsScreenMembersInjector =
        SettingsScreen_MembersInjector.create(
            provideApiProvider,
            provideHolidayBreakManagerProvider,
            provideHolidayBreakViewManagerProvider);

    this.recordAudioScreenMembersInjector =
        RecordAudioScreen_MembersInjector.create(provideApiProvider);

    this.attachmentPreviewScreenMembersInjector =
        AttachmentPreviewScreen_MembersInjector.create(provideApiProvider);

    this.messageScreenMembersInjector = MessageScreen_MembersInjector.create(provideApiProvider);

    this.newTermsScreenMembersInjector =
        NewTermsScreen_MembersInjector.create(provideApiProvider);

    this.pollScreenMembersInjector = PollScreen_MembersInjector.create(provideApiProvider);

    this.mainScreenMembersInjector = MainScreen_MembersInjector.create(provideApiProvider);

    this.refreshMessagesServiceMembersInjector =
        RefreshMessagesService_MembersInjector.create(provideApiProvider);

    // The navigator is built lazily, on the first navigator() call, since no injector here takes
    // it; later calls return the same instance.
    this.provideNavigatorProvider =
        DoubleCheck.provider(AppModule_ProvideNavigatorFactory.create(builder.appModule));
  }

  @Override
  public void inject(SplashScreen splashScreen) {
    splashScreenMembersInjector.injectMembers(splashScreen);
  }

  @Override
  public void inject(SendMessageScreen sendMessageScreen) {
    sendMessageScreenMembersInjector.injectMembers(sendMessageScreen);
  }

  @Override
  public void inject(ConfirmNumberScreen confirmNumberScreen) {
    confirmNumberScreenMembersInjector.injectMembers(confirmNumberScreen);
  }

  @Override
  public void inject(AddNumberScreen addNumberScreen) {
    addNumberScreenMembersInjector.injectMembers(addNumberScreen);
  }

  @Override
  public void inject(SettingsScreen settingsScreen) {
    settingsScreenMembersInjector.injectMembers(settingsScreen);
  }

  @Override
  public void inject(RecordAudioScreen recordAudioScreen) {
    recordAudioScreenMembersInjector.injectMembers(recordAudioScreen);
  }

  @Override
  public void inject(RegistrationWorker registrationWorker) {
    // RegistrationWorker gets Dagger's no-op injector, so this call leaves the worker unchanged.
    MembersInjectors.noOp().injectMembers(registrationWorker);
  }

  @Override
  public void inject(AttachmentPreviewScreen attachmentPreviewScreen) {
    attachmentPreviewScreenMembersInjector.injectMembers(attachmentPreviewScreen);
  }

  @Override
  public void inject(MessageScreen messageScreen) {
    messageScreenMembersInjector.injectMembers(messageScreen);
  }

  @Override
  public void inject(NewTermsScreen newTermsScreen) {
    newTermsScreenMembersInjector.injectMembers(newTermsScreen);
  }

  @Override
  public void inject(PollScreen pollScreen) {
    pollScreenMembersInjector.injectMembers(pollScreen);
  }

  @Override
  public void inject(MainScreen mainScreen) {
    mainScreenMembersInjector.injectMembers(mainScreen);
  }

  @Override
  public void inject(RefreshMessagesService refreshMessagesService) {
    refreshMessagesServiceMembersInjector.injectMembers(refreshMessagesService);
  }

  /**
   * The four accessors read the same memoized providers the injectors use, so objects returned
   * here are the ones already given to injected screens.
   */
  @Override
  public Navigator navigator() {
    return provideNavigatorProvider.get();
  }

  @Override
  public Api api() {
    return provideApiProvider.get();
  }

  @Override
  public Gson gson() {
    return provideGsonProvider.get();
  }

  @Override
  public TermsAndConditionProvider termsProvider() {
    return provideTermsAndConditionProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private HolidayBreakModule holidayBreakModule;

    private TermsAndConditionModule termsAndConditionModule;

    private Builder() {}

    /**
     * Only AppModule is required; a missing terms or holiday module is filled with a newly
     * constructed one. Each build creates a new component with its own DoubleCheck instances, so
     * two built components do not share Api, Gson or Navigator.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(
            AppModule.class.getCanonicalName() + " must be set");
      }
      if (termsAndConditionModule == null) {
        this.termsAndConditionModule = new TermsAndConditionModule();
      }
      if (holidayBreakModule == null) {
        this.holidayBreakModule = new HolidayBreakModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Each setter rejects null at once through checkNotNull, and a later call replaces the earlier
     * module; a module set after build does not reach components already built.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder holidayBreakModule(HolidayBreakModule holidayBreakModule) {
      this.holidayBreakModule = Preconditions.checkNotNull(holidayBreakModule);
      return this;
    }

    public Builder termsAndConditionModule(
        TermsAndConditionModule termsAndConditionModule) {
      this.termsAndConditionModule = Preconditions.checkNotNull(termsAndConditionModule);
      return this;
    }
  }
}
