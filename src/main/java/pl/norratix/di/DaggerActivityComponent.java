/*
 * Assembles the providers MainActivity needs and passes them to its members injector.
 * Builder.build checks that both the activity module and the app component were given, then the
 * constructor runs initialize once, so every provider is wired before inject can be called.
 * Navigator and Gson requests are forwarded to the app component on each get, while the listener,
 * keyboard observer and attachment manager are built lazily on first request.
 */
package pl.norratix.di;

import com.google.gson.Gson;
import com.wealthfront.magellan.Navigator;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.norratix.activity.MainActivity;
import pl.norratix.activity.MainActivity_MembersInjector;
import pl.norratix.utils.AttachmentManager;
import pl.norratix.utils.KeyboardObserver;
import pl.norratix.utils.listener.OpenUrlListener;

/**
 * The activity's object graph. The three ActivityModule bindings are activity-scoped, so
 * DoubleCheck keeps one of each per component; the navigator and Gson come from AppComponent.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  private Provider<Navigator> navigatorProvider;

  private Provider<OpenUrlListener> provideUrlListenerProvider;

  private Provider<KeyboardObserver> provideKeyboardObserverProvider;

  private Provider<AttachmentManager> provideAttachmentManagerProvider;

  private Provider<Gson> gsonProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Asks AppComponent.navigator() on every get with no caching, so whether the navigator is
    // shared is up to the app component.
    this.navigatorProvider = new pl_norratix_di_AppComponent_navigator(builder.appComponent);

    // DoubleCheck builds the listener on the first get and returns that same object on later gets,
    // also when they come from several threads.
    this.provideUrlListenerProvider =
        DoubleCheck.provider(ActivityModule_ProvideUrlListenerFactory.create(builder.activityModule));

    this.provideKeyboardObserverProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideKeyboardObserverFactory.create(builder.activityModule));

    this.provideAttachmentManagerProvider =
        DoubleCheck.provider(
            ActivityModule_ProvideAttachmentManagerFactory.create(builder.activityModule));

    this.gsonProvider = new pl_norratix_di_AppComponent_gson(builder.appComponent);

    // The providers are passed by position, so their order must match the parameter list of
    // MainActivity_MembersInjector.create.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            navigatorProvider,
            provideUrlListenerProvider,
            provideKeyboardObserverProvider,
            provideAttachmentManagerProvider,
            gsonProvider);
  }

  @Override
  public void inject(MainActivity activity) {
    // Fills the activity's injected members from the providers set in initialize; injecting again
    // gives the same three activity-scoped objects for this component.
    mainActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both the module and the app component are mandatory.
     */
    public ActivityComponent build() {
      // Only reachable when a setter was never called, since the setters refuse null; the message
      // names the missing class so the failure shows at build time rather than when a provider
      // first runs.
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      // Null is refused at once, so a bad argument fails at its call site.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Turns the app component's navigator() into a Provider so the injector treats parent and local
   * bindings the same way; a null answer throws NullPointerException.
   */
  private static class pl_norratix_di_AppComponent_navigator implements Provider<Navigator> {
    private final AppComponent appComponent;

    pl_norratix_di_AppComponent_navigator(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Navigator get() {
      return Preconditions.checkNotNull(
          appComponent.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same forwarding as the navigator provider, for the app component's Gson.
   */
  private static class pl_norratix_di_AppComponent_gson implements Provider<Gson> {
    private final AppComponent appComponent;

    pl_norratix_di_AppComponent_gson(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Gson get() {
      return Preconditions.checkNotNull(
          appComponent.gson(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
