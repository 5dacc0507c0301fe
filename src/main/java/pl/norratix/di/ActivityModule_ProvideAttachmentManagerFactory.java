/*
 * Adapts the activity module's attachment-manager method to a Dagger Factory: every get call
 * invokes the module method afresh and turns a null result into a NullPointerException carrying
 * the stated message.
 */
package pl.norratix.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.norratix.utils.AttachmentManager;

public final class ActivityModule_ProvideAttachmentManagerFactory implements Factory<AttachmentManager> {
  private final ActivityModule module;

  public ActivityModule_ProvideAttachmentManagerFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public AttachmentManager get() {
    return Preconditions.checkNotNull(
        module.provideAttachmentManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AttachmentManager> create(ActivityModule module) {
    return new ActivityModule_ProvideAttachmentManagerFactory(module);
  }
}
