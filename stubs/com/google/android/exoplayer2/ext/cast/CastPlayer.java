// Stand-in for ExoPlayer's CastPlayer (com.google.android.exoplayer2:extension-cast), which no registry
// serves. Only what this app's callers use: loading one queue item on the current cast session,
// hearing when a cast session becomes available or goes away, and release.
package com.google.android.exoplayer2.ext.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

/**
 * Plays media on the receiver of a CastContext's current session.
 */
public final class CastPlayer {

    /**
     * Told when a cast session starts or resumes, and when it ends.
     */
    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    private final CastContext castContext;
    @Nullable
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean listening;
    private final SessionListener sessionListener = new SessionListener();

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setSessionAvailabilityListener(@Nullable SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
        if (!listening) {
            listening = true;
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    /** Stops hearing of sessions: the session listener leaves the cast context's session manager. */
    public void release() {
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        listening = false;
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

    private final class SessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionAvailable();
            }
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionAvailable();
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionUnavailable();
            }
        }

        @Override
        public void onSessionStarting(CastSession session) {}

        @Override
        public void onSessionStartFailed(CastSession session, int error) {}

        @Override
        public void onSessionEnding(CastSession session) {}

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {}

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {}

        @Override
        public void onSessionSuspended(CastSession session, int reason) {}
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
