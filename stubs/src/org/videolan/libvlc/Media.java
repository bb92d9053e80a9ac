// Stand-in for LibVLC's Media (native library, not available here): keeps the Uri and the options
// it is given; nothing is parsed or decoded.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {

    /** A decoded video track; the stand-in decodes nothing, so none is ever made. */
    public static class VideoTrack {
        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public int orientation;
    }

    private final Uri uri;
    private final List<String> options = new ArrayList<String>();
    private boolean hwDecoderEnabled;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Duration in ms; -1 while unknown, and it stays unknown since nothing is parsed. */
    public long getDuration() {
        return -1;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** Nothing native to free; a player that was given this media keeps it. */
    public void release() {
    }
}
