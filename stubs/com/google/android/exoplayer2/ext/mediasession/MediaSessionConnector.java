// Stand-in for ExoPlayer's MediaSessionConnector (com.google.android.exoplayer2:extension-mediasession).
// The extension is served only at 2.19.1, which calls Player methods that the build's ExoPlayer 2.14.2
// lacks (getCurrentMediaItemIndex, seekToNext, seekToPrevious). Only what this app's callers use, in the
// form they call it.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Joins a MediaSessionCompat to a Player: the session's transport controls (play, pause, seek, stop,
 * skip to a queue item) drive the player, and the player's state and timeline are published to the
 * session as its playback state and queue.
 */
public final class MediaSessionConnector {

    /**
     * Publishes the player's timeline to the session as its queue, and moves to a queue item.
     */
    public interface QueueNavigator {
        void onTimelineChanged(Player player);

        void onSkipToQueueItem(Player player, long id);
    }

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;

    public final MediaSessionCompat mediaSession;
    private final ComponentListener componentListener = new ComponentListener();
    @Nullable private Player player;
    @Nullable private PlaybackPreparer playbackPreparer;
    @Nullable private QueueNavigator queueNavigator;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(componentListener);
    }

    public void setQueueNavigator(@Nullable QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    /**
     * Connects player to the session, or disconnects the current one when null. playbackPreparer, when
     * given, prepares an idle player when the session asks it to play.
     */
    public void setPlayer(@Nullable Player player, @Nullable PlaybackPreparer playbackPreparer) {
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        this.playbackPreparer = playbackPreparer;
        if (player != null) {
            player.addListener(componentListener);
            if (queueNavigator != null) {
                queueNavigator.onTimelineChanged(player);
            }
        }
        publishPlaybackState();
    }

    private void publishPlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (player == null) {
            builder.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0f);
        } else {
            int state;
            switch (player.getPlaybackState()) {
                case Player.STATE_BUFFERING:
                    state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_READY:
                    state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_ENDED:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
                default:
                    state = PlaybackStateCompat.STATE_NONE;
            }
            builder.setActions(ACTIONS)
                    .setActiveQueueItemId(player.getCurrentWindowIndex())
                    .setState(state, player.getCurrentPosition(), player.getPlaybackParameters().speed);
        }
        mediaSession.setPlaybackState(builder.build());
    }

    private final class ComponentListener extends MediaSessionCompat.Callback implements Player.EventListener {

        @Override
        public void onPlay() {
            if (player == null) {
                return;
            }
            if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
                playbackPreparer.preparePlayback();
            }
            player.play();
        }

        @Override
        public void onPause() {
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onSeekTo(long positionMs) {
            if (player != null) {
                player.seekTo(player.getCurrentWindowIndex(), positionMs);
            }
        }

        @Override
        public void onStop() {
            if (player != null) {
                player.stop();
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (player != null && queueNavigator != null) {
                queueNavigator.onSkipToQueueItem(player, id);
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            publishPlaybackState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            publishPlaybackState();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            if (player != null && queueNavigator != null) {
                queueNavigator.onTimelineChanged(player);
            }
            publishPlaybackState();
        }
    }
}
