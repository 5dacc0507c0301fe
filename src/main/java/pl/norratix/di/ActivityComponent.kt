/*
 * Per-activity graph for MainActivity; from AppComponent it sees only the bindings exposed through
 * provision methods.
 */
package pl.norratix.di

import dagger.Component
import pl.norratix.activity.MainActivity

@ActivityScope
@Component(modules = [(ActivityModule::class)], dependencies = [AppComponent::class])
interface ActivityComponent {
    fun inject(activity: MainActivity)
}
