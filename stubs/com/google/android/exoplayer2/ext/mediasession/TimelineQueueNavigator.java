// Stand-in for ExoPlayer's TimelineQueueNavigator (com.google.android.exoplayer2:extension-mediasession);
// see MediaSessionConnector for why. Only what this app's callers use, in the form they call it.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a player's timeline as the session's queue, one item per window described by
 * getMediaDescription, its id the window index; skipping to a queue item plays that window.
 */
public abstract class TimelineQueueNavigator implements MediaSessionConnector.QueueNavigator {

    private final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public abstract MediaDescriptionCompat getMediaDescription(int windowIndex);

    @Override
    public void onTimelineChanged(Player player) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int windows = player.getCurrentTimeline().getWindowCount();
        for (int i = 0; i < windows; i++) {
            queue.add(new MediaSessionCompat.QueueItem(getMediaDescription(i), i));
        }
        mediaSession.setQueue(queue);
    }

    @Override
    public void onSkipToQueueItem(Player player, long id) {
        if (id >= 0 && id < player.getCurrentTimeline().getWindowCount()) {
            player.seekToDefaultPosition((int) id);
        }
    }
}
