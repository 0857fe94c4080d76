// Stand-in for ExoPlayer's CastPlayer (com.google.android.exoplayer2:extension-cast), which no registry
// serves. Only what this app's callers use: loading one queue item on the current cast session.
package com.google.android.exoplayer2.ext.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

/**
 * Plays media on the receiver of a CastContext's current session.
 */
public final class CastPlayer {

    private final CastContext castContext;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * Loads {@code item} on the receiver and starts it at {@code positionMs}.
     *
     * @return the pending load result, or null when no cast session is connected (nothing is sent
     *     then, and the caller's local playback stays as it is)
     */
    @Nullable
    public PendingResult<RemoteMediaClient.MediaChannelResult> loadItem(MediaQueueItem item, long positionMs) {
        RemoteMediaClient client = remoteMediaClient();
        if (client == null) {
            return null;
        }
        return client.queueLoad(new MediaQueueItem[] {item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF,
                positionMs, (JSONObject) null);
    }

    @Nullable
    private RemoteMediaClient remoteMediaClient() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            return null;
        }
        return session.getRemoteMediaClient();
    }
}
