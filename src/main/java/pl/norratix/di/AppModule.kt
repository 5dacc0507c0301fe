/*
 * Builds the networking and JSON setup for the app graph. One cached OkHttpClient feeds one
 * Retrofit, which creates the Api. The same Gson, shaped by an exclusion strategy and Realm string
 * adapters, serves as Retrofit's JSON converter.
 */
package pl.norratix.di

import android.content.Context
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.wealthfront.magellan.Navigator
import dagger.Module
import dagger.Provides
import io.realm.RealmList
import io.realm.RealmObject
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import pl.norratix.extensions.RealmString
import pl.norratix.extensions.RealmStringAdapter
import pl.norratix.extensions.RealmStringListTypeAdapter
import pl.norratix.network.Api
import pl.norratix.network.net.HeadersInterceptor
import pl.norratix.network.net.NullOnEmptyConverterFactory
import pl.norratix.rx.CacheRxJavaCallAdapterFactory
import pl.norratix.ui.screens.SettingsScreen
import pl.norratix.utils.ssl.enableTls12OnPreLollipop
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Standard application module. All the networking, adapters, util classes providers should live here.
 */
@Module
class AppModule(val ctx: Context) {

    @Provides
    fun provideAppContext(): Context = ctx

    /**
     * Navigation starts with SettingsScreen as the root, and logging is always enabled.
     */
    @Provides
    @Singleton
    fun provideNavigator(): Navigator = Navigator
            .withRoot(SettingsScreen())
            .loggingEnabled(true)
            .build()

    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): Api {
        return retrofit.create(Api::class.java)
    }

    @Singleton
    @Provides
    fun provideRetrofit(httpClient: OkHttpClient, gson: Gson): Retrofit {
        return Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.example/WebApi/api/infolock/1/"))
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(CacheRxJavaCallAdapterFactory.createWithIoScheduler())
                .client(httpClient)
                .build()
    }

    @Provides
    @Singleton
    fun provideHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .cache(Cache(ctx.cacheDir, 10 * 1024 * 1024))
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // BODY logs the headers and full bodies of every request and response.
                    level = HttpLoggingInterceptor.Level.BODY
                })
                .addInterceptor(HeadersInterceptor())
                .enableTls12OnPreLollipop()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .build()
    }

    @Provides
    @Singleton
    fun provideExclusionStrategy(): ExclusionStrategy {
        return object : ExclusionStrategy {

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }

            /**
             * Compares the field's declared type, not the class that declares it: only fields
             * typed exactly RealmObject are skipped, and shouldSkipClass never skips anything.
             */
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return f.declaredClass == RealmObject::class.java
            }
        }
    }

    @Provides
    @Singleton
    fun provideGson(exclusionStrategy: ExclusionStrategy): Gson {
        return GsonBuilder()
                .registerTypeAdapter(RealmString::class.java, RealmStringAdapter())
                .registerTypeAdapter(object : TypeToken<RealmList<RealmString>>() {}.type, RealmStringListTypeAdapter())
                .setExclusionStrategies(exclusionStrategy)
                .create()
    }
}
