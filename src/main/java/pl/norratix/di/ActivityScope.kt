package pl.norratix.di

import javax.inject.Scope

/**
 * Scope annotation for dependencies bound to [ActivityComponent].
 */
@Scope
@Retention(value = AnnotationRetention.RUNTIME)
annotation class ActivityScope
