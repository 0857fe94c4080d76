/*
 * Room table row for one video, keyed by id, with its name, poster, duration and log id.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class VideoModel(@PrimaryKey val id: Int,
                 val name: String,
                 val poster: String,
                 val duration: String,
                 val videoLogId: Int)
