/*
 * Hilt module that builds one app-wide Room database file and provides its DAO for injection.
 */
package com.cyvedex.YoutubeVideoPlayerProject.local

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {
    @Provides
    @Singleton
    fun provideAppDatabase(
        @ApplicationContext appContext: Context
    ): AppDatabase {
        return Room
            .databaseBuilder(appContext, AppDatabase::class.java, "CinemagharDatabase")
            .allowMainThreadQueries()
            .build()
    }
    /**
     * Not scoped itself, but every DAO comes from the single database instance.
     */
    @Provides
    fun provideVideoDao(appDatabase: AppDatabase) = appDatabase.videoDao()
}
