/*
 * Assigns the dependency fields of an already-created MainActivity from five providers fixed at
 * construction; create and the constructor build the same thing. injectMembers must run before the
 * activity reads those fields, and it rejects a null instance with NullPointerException before
 * touching any provider.
 */
package pl.norratix.activity;

import com.google.gson.Gson;
import com.wealthfront.magellan.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.norratix.utils.AttachmentManager;
import pl.norratix.utils.KeyboardObserver;
import pl.norratix.utils.listener.OpenUrlListener;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Navigator> navigatorProvider;

  private final Provider<OpenUrlListener> openUrlListenerProvider;

  private final Provider<KeyboardObserver> keyboardObserverProvider;

  private final Provider<AttachmentManager> attachmentManagerProvider;

  private final Provider<Gson> gsonProvider;

  public MainActivity_MembersInjector(
      Provider<Navigator> navigatorProvider,
      Provider<OpenUrlListener> openUrlListenerProvider,
      Provider<KeyboardObserver> keyboardObserverProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<Gson> gsonProvider) {
    this.navigatorProvider = navigatorProvider;
    this.openUrlListenerProvider = openUrlListenerProvider;
    this.keyboardObserverProvider = keyboardObserverProvider;
    this.attachmentManagerProvider = attachmentManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<Navigator> navigatorProvider,
      Provider<OpenUrlListener> openUrlListenerProvider,
      Provider<KeyboardObserver> keyboardObserverProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<Gson> gsonProvider) {
    return new MainActivity_MembersInjector(
        navigatorProvider,
        openUrlListenerProvider,
        keyboardObserverProvider,
        attachmentManagerProvider,
        gsonProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is called once per injection, in the order written, so a provider that throws
    // leaves the later fields unassigned; whether two activities receive the same object is
    // decided by each provider, not by this class.
    instance.navigator = navigatorProvider.get();
    instance.openUrlListener = openUrlListenerProvider.get();
    instance.keyboardObserver = keyboardObserverProvider.get();
    instance.attachmentManager = attachmentManagerProvider.get();
    instance.gson = gsonProvider.get();
  }
}
