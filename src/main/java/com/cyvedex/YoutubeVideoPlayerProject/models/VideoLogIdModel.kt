/*
 * A Room table row that maps a primary-key id to a video log id.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class VideoLogIdModel(@PrimaryKey val id: Int, val videoLogId: Int)
