// Stand-in for LibVLC's engine object (native library, not available here). It only holds the
// application context that media and players are made with.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    private final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    public void release() {
    }
}
