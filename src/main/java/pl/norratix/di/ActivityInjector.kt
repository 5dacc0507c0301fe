/*
 * Builds a fresh ActivityComponent on every call, so activity-scoped instances are shared only
 * within that one injection, then injects the activity.
 */
package pl.norratix.di

import pl.norratix.App
import pl.norratix.activity.MainActivity

object ActivityInjector {

    fun inject(act: MainActivity) {
        DaggerActivityComponent.builder()
                .appComponent(App.app(act).getInjector())
                .activityModule(ActivityModule(act))
                .build()
                .inject(act)
    }
}
