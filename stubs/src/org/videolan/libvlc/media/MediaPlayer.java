// Stand-in for LibVLC's android.media-style MediaPlayer (native library, not available here): the
// project only uses its seek-complete listener type.
package org.videolan.libvlc.media;

public class MediaPlayer {

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }
}
