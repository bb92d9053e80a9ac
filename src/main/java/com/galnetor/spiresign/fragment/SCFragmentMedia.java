/*
 * Shows a stream shared by the server in one of two ways: LibVLC plays its URL on a surface, or a
 * WebView loads it, and the other view is hidden. The host sets the packet, media type and view
 * size before the activity is created. onActivityCreated then builds LibVLC, the player and the
 * surfaces, and picks a path from the media type. onPause releases the player, and onResume
 * creates a new one on the same LibVLC and replays a VLC share. onDestroy also frees LibVLC.
 */
package com.galnetor.spiresign.fragment;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.SCServerFunctions;
import com.galnetor.spiresign.model.SCPacketElement;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class SCFragmentMedia extends Fragment{
    /**
     * Makes initVlc inflate the SurfaceView stubs instead of the TextureView stub; with it true, a
     * subtitles surface is also inflated when ENABLE_SUBTITLES is true.
     */
    private boolean USE_SURFACE_VIEW = true;
    private boolean ENABLE_SUBTITLES = true;
    private String TAG="VlcPlayerFragment";
    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SurfaceView mSubtitlesSurface = null;
    private TextureView mVideoTexture = null;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Size of the view area, supplied through setwidth and setheight; both stay 0 until set, and
     * startVideo passes them, truncated to int, as the VLC window size.
     */
    private float width,height;
    /**
     * Supplies the stream URL to both load paths, so it must be set before onActivityCreated runs.
     */
    private SCPacketElement packet;
    private View fragmentView;
    private SCServerFunctions SCmediaType;
    private String DEBUG_TAG = "FragmentMedia";


    public void setPacket(SCPacketElement packet){
        this.packet = packet;
    }

    public void setSCmediaType(SCServerFunctions type){
        this.SCmediaType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.scfragmentmedia, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initVlc must run first, because the VLC path in loadMedia uses the player and surfaces
        // it creates.
        initVlc();
        loadMedia();
    }


    @Override
    public void onPause() {
        releasePlayer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // The player is released before the LibVLC instance it was built from.
        if (mLibVLC != null) mLibVLC.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the player: a video share plays again on a new one
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer(mLibVLC);
            if (SCmediaType == SCServerFunctions.startVLCShare) startVideo();
        }
    }


    private void loadMedia(){
        // Switching on a null enum throws NullPointerException, so setSCmediaType must be called
        // first; any other type loads nothing.
        switch (SCmediaType){
            case startVLCShare:
                startVideo();
                break;
            case startWebRTCShare:
                loadWebView();
                break;
        }
    }

    private void loadWebView(){
        WebView webview_cntrl;
        webview_cntrl = fragmentView.findViewById(R.id.webview_rtc);
        webview_cntrl.setVisibility(View.VISIBLE);
        FrameLayout videoSurface = fragmentView.findViewById(R.id.video_surface_frame);
        videoSurface.setVisibility(View.GONE);
        initWebview(webview_cntrl);
        String url = "http://"+this.packet.getInfo().getStreamUrl();
        Log.d("FramgmentMedia", "url=" + url);
        webview_cntrl.loadUrl(url);
    }

    private void initWebview(WebView webview_cntrl){
        // myWebClient keeps every navigation inside this WebView and reports load errors as
        // toasts.
        webview_cntrl.setWebViewClient(new myWebClient());
        webview_cntrl.getSettings().setJavaScriptEnabled(true);
        webview_cntrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webview_cntrl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webview_cntrl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview_cntrl.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    private void initVlc(){
        mLibVLC = new LibVLC(getActivity().getApplicationContext());
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mVideoSurfaceFrame = fragmentView.findViewById(R.id.video_surface_frame);
        if (USE_SURFACE_VIEW) {
            ViewStub stub = fragmentView.findViewById(R.id.surface_stub);
            // Inflating replaces each stub with its view, so the stubs can be inflated only once
            // per view hierarchy.
            mVideoSurface = (SurfaceView) stub.inflate();
            if (ENABLE_SUBTITLES) {
                stub = fragmentView.findViewById(R.id.subtitles_surface_stub);
                mSubtitlesSurface = (SurfaceView) stub.inflate();
                // The subtitles surface is drawn above the video surface and is translucent, so
                // the video shows through it.
                mSubtitlesSurface.setZOrderMediaOverlay(true);
                mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            }
        } else {
            ViewStub stub = fragmentView.findViewById(R.id.texture_stub);
            mVideoTexture = (TextureView) stub.inflate();
        }

    }


    /**
     * Leaves the player alive but stopped, with no views attached, so startVideo can attach the
     * surfaces again; both null checks let it run before anything started or after release.
     */
    private void stopVideo(){
        if(mOnLayoutChangeListener != null) {
            mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
        }
    }

    public void releasePlayer() {
        stopVideo();
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void startVideo(){
        WebView webview_cntrl;
        FrameLayout videoSurface = fragmentView.findViewById(R.id.video_surface_frame);
        videoSurface.setVisibility(View.VISIBLE);
        webview_cntrl = fragmentView.findViewById(R.id.webview_rtc);
        webview_cntrl.setVisibility(View.GONE);
        String url=this.packet.getInfo().getStreamUrl();
        // Stopping first detaches any views left from a previous play before new ones are set.
        stopVideo();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(mVideoSurface);
        vout.setWindowSize((int) width,(int)height);
        if(mVideoSurface != null) {
            vout.setVideoView(mVideoSurface);
            if (mSubtitlesSurface != null) vout.setSubtitlesView(mSubtitlesSurface);
        } else {
            vout.setVideoView(mVideoTexture);

        }
        vout.attachViews();
        Media m = new Media(mLibVLC, Uri.parse(url));
        // Hardware decoding is enabled but not forced.
        m.setHWDecoderEnabled(true, false);
        // These options set the clock jitter to 0 and turn clock synchronisation off for this
        // media.
        m.addOption(":clock-jitter=0");
        m.addOption(":clock-synchro=0");
        m.addOption(":fullscreen");
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }

    /**
     * Computes a zoom factor from the current video track and the width and height fields, then
     * applies it with the default aspect ratio; it returns early while no video track is known.
     */
    private void updateVideoSurfaces() {
        final Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
        if(vtrack == null) return;
        // orientations 5 and 6 are rotated by 90 degrees
        final boolean videoSwapped = vtrack.orientation == 5
                || vtrack.orientation == 6;
        int videoWidth = vtrack.width;
        int videoHeight = vtrack.height;
        if (videoSwapped) {
            int swap = videoWidth;
            videoWidth = videoHeight;
            videoHeight = swap;
        }
        // A non-square sample aspect ratio stretches the width in integer arithmetic: for example,
        // 720 wide with 4:3 samples becomes 960.
        if (vtrack.sarNum != vtrack.sarDen)
            videoWidth = videoWidth * vtrack.sarNum / vtrack.sarDen;
        // Example: a 1280x720 track in a 1920x1200 area gives videoAR about 1.78 and rootAR 1.6;
        // 1.6 is below 1.78, so scale is 1200/720, about 1.67.
        final float videoAR = (float) videoWidth / (float) videoHeight;
        final float rootAR = this.width / this.height;
        float scale;
        // fit the video inside the view
        if (rootAR >= videoAR) {
            scale = this.width / videoWidth;
        } else {
            scale = this.height / videoHeight;
        }

        mMediaPlayer.setScale(scale);
        mMediaPlayer.setAspectRatio(null);
    }


    /**
     * Stops VLC and blanks the WebView so neither keeps streaming; fragmentView must already
     * exist.
     */
    public void releaseResources(){
        releasePlayer();
        WebView webview_cntrl = fragmentView.findViewById(R.id.webview_rtc);
        webview_cntrl.loadUrl("about:blank");
    }


    /**
     * Needs mMediaPlayer, so only valid while the fragment is resumed (onPause releases it and
     * onResume builds it again).
     * startVideo also calls stopVideo itself.
     */
    public void reConnectStream(){
        stopVideo();
        startVideo();
        Log.d(DEBUG_TAG, "Reconnect Fragment media");
    }

    public void setheight(float height){
        this.height = height;
    }

    public void setwidth(float width){
        this.width = width;
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // app has handled it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the WebView's error description in a short toast.
            Toast.makeText(getContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

}
