/*
 * Supplies the TermsAndConditionProvider by fetching a Context from its provider and passing it to
 * the terms module, rejecting a null result with the given message. The component wraps this
 * factory in DoubleCheck, so there get runs once per component and reads the context only that
 * once.
 */
package pl.norratix.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.norratix.TermsAndConditionProvider;

public final class TermsAndConditionModule_ProvideTermsAndConditionProviderFactory implements Factory<TermsAndConditionProvider> {
  private final TermsAndConditionModule module;

  private final Provider<Context> ctxProvider;

  public TermsAndConditionModule_ProvideTermsAndConditionProviderFactory(
      TermsAndConditionModule module, Provider<Context> ctxProvider) {
    this.module = module;
    this.ctxProvider = ctxProvider;
  }

  @Override
  public TermsAndConditionProvider get() {
    // The context is requested before the module call, so a failing context provider stops
    // creation before the module is reached.
    return Preconditions.checkNotNull(
        module.provideTermsAndConditionProvider(ctxProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TermsAndConditionProvider> create(
      TermsAndConditionModule module, Provider<Context> ctxProvider) {
    return new TermsAndConditionModule_ProvideTermsAndConditionProviderFactory(module, ctxProvider);
  }
}
