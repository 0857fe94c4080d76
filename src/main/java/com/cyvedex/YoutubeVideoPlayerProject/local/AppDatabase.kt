/*
 * Room database holding the VideoModel and VideoLogIdModel tables at schema version 1. VideoDao is
 * its single access point, and no schema file is exported.
 */
package com.cyvedex.YoutubeVideoPlayerProject.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoLogIdModel
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoModel

@Database(
    entities =
    [
        VideoModel::class,
        VideoLogIdModel::class,
    ], version = 1, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    public abstract fun videoDao(): VideoDao
}
