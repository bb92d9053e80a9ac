// Stand-in for LibVLC's MediaPlayer (native renderer, not available here): keeps the media it is
// given and reports playing state and elapsed time, but renders nothing.
package org.videolan.libvlc;

import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

/**
 * Tracks the given media, a playing flag and a start time so isPlaying and getTime answer without
 * decoding; release stops, detaches the stored views and drops the media, and nothing is rendered,
 * unlike LibVLC.
 */
public class MediaPlayer {

    private final VideoOutput vout = new VideoOutput();
    private Media media;
    private boolean playing;
    private long startedAt;
    private float scale;
    private String aspectRatio;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media != null && !playing) {
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in ms since play(); 0 when stopped. */
    public long getTime() {
        // Wall-clock time since play, not the decoded media position that LibVLC's player reports.
        return playing ? SystemClock.elapsedRealtime() - startedAt : 0;
    }

    /** Nothing is decoded, so there is no current video track. */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public void release() {
        stop();
        vout.detachViews();
        media = null;
    }

    private static class VideoOutput implements IVLCVout {
        private View videoView;
        private SurfaceView subtitlesView;
        private int width, height;
        private boolean attached;
        private OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
            videoView = videoTextureView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            subtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
            layoutListener = null;
            videoView = null;
            subtitlesView = null;
        }
    }
}
