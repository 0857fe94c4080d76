/*
 * Blocking Room access for saved videos and logged video ids. It can read all rows of either
 * table, find one video by id, insert rows and delete them.
 */
package com.cyvedex.YoutubeVideoPlayerProject.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoLogIdModel
import com.cyvedex.YoutubeVideoPlayerProject.models.VideoModel

@Dao
interface VideoDao {
    @Query("SELECT * FROM VideoModel")
    fun getAllVideos(): List<VideoModel>

    @Query("SELECT * FROM VideoLogIdModel")
    fun getAllVideoLogId(): List<VideoLogIdModel>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM VideoModel WHERE id = :videoId")
    fun findVideoById(videoId: Int): VideoModel?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertVideoLogIdModel(videoLogIdModel: VideoLogIdModel)

    /**
     * A video with an existing key replaces the old row, so saving again updates it; log-id
     * inserts above keep the first row instead.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideo(video: VideoModel)

    @Delete
    fun removeVideoModel(video: VideoModel)

    @Delete
    fun removeVideoLogIdModel(videoLogIdModel: VideoLogIdModel)

    /**
     * Clears every VideoModel row but leaves VideoLogIdModel rows untouched.
     */
    @Query("DELETE FROM VideoModel")
    fun removeAllDownloads()

}
