/*
 * Plays a panel's playlist of media items on screen, showing each one in whichever view suits its
 * type: two swappable web views, a YouTube web view, a VLC video surface, a PDF view, a
 * spreadsheet list or a Facebook player. A repeating timer calls updateContent on the UI thread;
 * each tick counts down the current item's remaining time, preloads the next cached image or RSS
 * page into the hidden web view, and flips to it when time runs out. Signals from SPManager step
 * forward or back at once. The setters for panel element, width and height must run before
 * onActivityCreated, because init, onResume and every tick read them.
 */
package com.galnetor.spiresign.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterExcelList;
import com.galnetor.spiresign.constantFiles.ComponentMachineEnum;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.constantFiles.SPSignalEnum;
import com.galnetor.spiresign.interfaces.CacheDataListner;
import com.galnetor.spiresign.interfaces.SPListner;
import com.galnetor.spiresign.interfaces.SPTimerListner;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.CacheManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.SPManager;
import com.galnetor.spiresign.manager.XLManager;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.model.PanelElement;
import com.galnetor.spiresign.util.FacebookPlayer;
import com.galnetor.spiresign.util.SpTimer;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.media.MediaPlayer;

public class FragmentMedia  extends Fragment implements IVLCVout.OnNewVideoLayoutListener , MediaPlayer.OnSeekCompleteListener{

    /**
     * Log tag for playback events; the VLC section logs under its own TAG.
     */
    private String DEBUG_TAG = "FragmentMedia";
    private View view;

    private WebView mainWebView2, mainWebView1,web_youtube;
    private SpTimer timer;

    private PanelElement panelElement;
    /**
     * Set by initiateContent so the next timer tick resets the playlist and loads the current item
     * straight into the visible web view.
     */
    private boolean isReset = false;

    /**
     * Tag values on the two main web views: exactly one view should carry each, and
     * getWebViewState finds the visible and hidden view by these tags.
     */
    private String alphaInvisible = "alpha_0";
    private String alphaVisible   = "alpha_1";

    /**
     * Pixel size handed to ContentManager.getHTML for every item and to the Facebook player; both
     * are 0 until the setters run.
     */
    private int width;
    private int height;
    private PDFView pdf_view;
    /**
     * Running PDF scroll animators, kept so they can be cancelled before the next PDF loads or
     * when resources are freed.
     */
    private ArrayList<ObjectAnimator> array_animaters;

    /**
     * ACTIVE means the visible web view or a load shown at once; INACTIVE means the hidden web
     * view used as the preload target.
     */
    public static enum MachineState {
        ACTIVE, INACTIVE
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because every later view lookup, including the cover overlay,
        // goes through it.
        view = inflater.inflate(R.layout.fragment_media, container, false);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animator list is created before init and before any load path that may call
        // cancelAllAnimations.
        if(array_animaters==null){array_animaters=new ArrayList<>();}
        init();
        // Passing this fragment lets onDestroy unregister the same listener from SPManager.
        SPManager.getSharedInstance().setSPSignalSetup(getContext(), this, new SPListner() {
            @Override
            public void onSignalRecieved(final Context context, SPSignalEnum signal) {
                SPSignalAction(signal);
            }
        });
    }

    /**
     * sp_left advances and sp_right steps back in the playlist, then the new item is loaded at
     * once instead of waiting for the timer; other signals are ignored.
     */
    private void SPSignalAction(SPSignalEnum signal) {
        switch (signal){
            case sp_left:
                Log.d(DEBUG_TAG,"Next Slide");
                panelElement.nextMedia();
                commitCurserShift();
                break;
            case sp_right:
                Log.d(DEBUG_TAG,"Previous Slide");
                panelElement.previousMedia();
                commitCurserShift();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the current item after a manual step; ismanualcall is true, so a cached image or RSS
     * item is written straight into the visible web view rather than relying on a preload and
     * flip. Does nothing if there is no current item.
     */
    private void commitCurserShift() {
        MediaElement media = panelElement.getCurrentMediaElement();
        if(media==null){return;}
        Log.d(DEBUG_TAG,"CommitShift"+" element="+panelElement.getCurrentIndex()+" media="+panelElement.getCurrentMediaElement().getDisplayName());
        // The Facebook player is stopped before any load, because it keeps playing unless its
        // component is hidden.
        stopfacebook();
        if(media.isCached()){
            loadOfflineMedia(media, MachineState.ACTIVE,true);}else{loadOnlineMedia(media);
        }
    }

    @Override
    public void onPause() {
        // Web views are not blanked here, so image and web content stays on screen while paused;
        // only the timer and the video, YouTube and Facebook players stop.
        stopVideo();
        stopTimer();
        stopYoutube();
        stopfacebook();
        super.onPause();
    }
    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG,"On Destroy");
        cancelAllAnimations();
        // The timer stops before the player is released; releasePlayer nulls mMediaPlayer, which
        // also makes any late tick return early.
        stopTimer();
        stopfacebook();
        facebookPlayer=null;
        stopYoutube();
        web_youtube=null;
        releasePlayer();
        SPManager.getSharedInstance().unRegisterSPControl(getContext(),this);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Recreates the timer if onPause stopped it; startContent does nothing if a timer already
        // exists.
        startContent();
        if(panelElement.getCurrentMediaElement()==null){return;}
        // Image items are not reloaded on resume, since paused web views keep their content; every
        // other type restarts its player or page here.
        if(panelElement.getCurrentMediaElement().getType()!= MediaTypeEnum.mtImage)
        {
            if(panelElement.getCurrentMediaElement().isCached()){
                loadOfflineMedia(panelElement.getCurrentMediaElement(),MachineState.ACTIVE,true);
            }
            else{loadOnlineMedia(panelElement.getCurrentMediaElement());}
            panelElement.getVideoDuration();
        }
    }

    private void initiateContent() {

        // The reset is done on the first timer tick, after init has finished creating the views.
        isReset=true;
        startContent();
    }
    /**
     * Starts at most one repeating timer, every Constants.timerInterval, whose ticks run
     * updateContent on the UI thread. Because ticks are posted to the UI thread, none can run
     * while init is still building the views.
     */
    public void startContent() {
        if(timer == null){
            timer = new SpTimer();
            timer.scheduleAtFixedRate(getActivity(), Constants.timerInterval, new SPTimerListner() {
                @Override
                public void spTimer() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateContent();
                        }
                    });
                }
            });
        }
    }
    private void stopTimer() {
        if(timer != null){
            Log.d(DEBUG_TAG,"timer methed stoped");
            // The field is nulled after purging so a later startContent creates a fresh timer.
            timer.purgeTimer();
            timer = null;
        }
    }
    // Called on every timer tick
    private void updateContent() {
        // clearResouces and releasePlayer null these fields, so ticks that arrive after teardown
        // exit here.
        if(mainWebView1 ==null||mainWebView2==null||mMediaPlayer==null||panelElement==null)
        {
            Log.d(DEBUG_TAG,"View objects has been destroyed");
            return;
        }
        // When an overlay message is shown, the tick returns before touching the playlist, so the
        // remaining time does not count down.
        if(displayMessages()){return;}
        if(isReset)
        {
            panelElement.reset();
            MediaElement mediaElement = panelElement.getCurrentMediaElement();
            // Loaded with ismanualcall true, so a cached image goes straight into the visible web
            // view; nothing was preloaded for it yet.
            if(mediaElement.isCached()){
                loadOfflineMedia(mediaElement, MachineState.ACTIVE,true);}else{loadOnlineMedia(mediaElement);
            }
            isReset=false;
        }

        // Preload window: with a threshold of 5 and an interval of 1, the tick at remaining 5
        // preloads the next item and sets the flag, ticks at 4 to 1 skip because of the flag, and
        // the tick at 0 takes the else branch and swaps. Only a cached next item is preloaded and
        // flagged.
        if(panelElement.getRemainingTime() <= Constants.preLoadIntervalValue && panelElement.getRemainingTime() > 0 && !panelElement.getIsloadInitiated()) {
            MediaElement PreLoadelement = panelElement.getNextMedia();
            if(PreLoadelement.isCached()){
                loadOfflineMedia(PreLoadelement,MachineState.INACTIVE,false);
                panelElement.setIsloadInitiated(true);
            }



        } else if(panelElement.getRemainingTime() <= 0) {
            //Media swaping
            Log.d(DEBUG_TAG,"hit next media");
            // The check runs before this tick's decrement, so the swap happens on the tick that
            // first sees remaining time at or below 0.
            panelElement.nextMedia();
            MediaElement mediaElement = panelElement.getCurrentMediaElement();
            stopfacebook();
            if(mediaElement.isCached()){
                // ismanualcall is false here, so a cached image or RSS item is shown by flipping
                // to the web view preloaded in the window above.
                loadOfflineMedia(mediaElement, MachineState.ACTIVE,false);}else{loadOnlineMedia(mediaElement);
            }
        }

        panelElement.decreaseRemainingTimeBy(Constants.timerInterval);

        if(mMediaPlayer!=null)
        {
            // Passes the VLC playback time to the panel element on every tick.
            panelElement.pauseState(mMediaPlayer.getTime());
        }
    }

    /**
     * ACTIVE first sets component visibility for the item's type and then loads it where it will
     * be seen. INACTIVE only preloads image and RSS items into the hidden web view and changes no
     * visibility; other types are ignored in that state.
     */
    private void loadOfflineMedia(MediaElement mediaElement,MachineState machineState,boolean ismanualcall) {
        if(machineState== MachineState.ACTIVE){
        changeComponentVisibility(mediaElement);
        switch(mediaElement.getType())
        {
            case mtImage:
            case mtRSSFeed:
                if(ismanualcall)
                {
                    // A manual call writes the item's HTML into the visible web view at once; a
                    // timer call flips, trusting that the hidden view was already preloaded.
                    getWebViewState(machineState).loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getContext(), mediaElement, height, width), "text/html", "UTF-8", "");
                }else {Log.d(DEBUG_TAG, "Flip web view");flipwebview();}
                break;
            case mtVideo:
                // For video the getHTML result is used as a media path for VLC; when it is null,
                // the overlay checks run instead.
                if(ContentManager.getSharedInstance().getHTML(getContext(), mediaElement, height, width)!=null)
                {startVideo(ContentManager.getSharedInstance().getHTML(getContext(), mediaElement, height, width));}else{displayMessages();}
                break;
            case mtExcel:
                adapterExcel.setArrayData(XLManager.getSharedInstance().getFeedForMedia(getActivity().getApplicationContext(), mediaElement));
                adapterExcel.notifyDataSetChanged();
                break;
            case mtPDF:
                Log.d(DEBUG_TAG, "PDF="+ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width));
                Log.d(DEBUG_TAG, "Foreground PDF LOAD");
                // Cancelling first leaves only the new document's scroll animation running.
                cancelAllAnimations();
                pdf_view.fromUri(Uri.parse(ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width))).onLoad(new OnLoadCompleteListener() {   @Override
                public void loadComplete(int nbPages) {
                    Log.d(DEBUG_TAG, "Load complete=");
                    // Scrolls the PDF from top to bottom over the item's duration minus one, in
                    // milliseconds: a duration of 10 gives a 9000 ms animation.
                    ObjectAnimator animator=ObjectAnimator.ofFloat(pdf_view, "PositionOffset", 0f, 1f).setDuration((mediaElement.getDuration()-1)*1000);
                    array_animaters.add(animator);
                    animator.start();
                }}).pageFitPolicy(FitPolicy.WIDTH).pageFling(true).spacing(0).pageSnap(true).load();
                break;
        }
        }
        else if(machineState== MachineState.INACTIVE)
        {
            switch(mediaElement.getType())
            {
                case mtImage:
                case mtRSSFeed:
                    if(view==null)return;
                    // Preloads into the hidden web view, which stays at alpha 0 until flipwebview
                    // makes it visible.
                    getWebViewState(machineState).loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width), "text/html", "UTF-8", "");
                    break;
            }
        }
    }
    /**
     * Loads items that are not cached: slide, presentation, RSS, PowerPoint and web URL items as
     * HTML in the visible web view, YouTube items in their own web view with YouTube as base URL,
     * and Facebook items in the Facebook player. Visibility is set first, which also stops any
     * player whose component is being hidden.
     */
    private void loadOnlineMedia(MediaElement mediaElement) {
        changeComponentVisibility(mediaElement);
        switch(mediaElement.getType())
        {
            case mtGoogleSlides:
            case mtPrezzi:
            case mtRSSFeed:
            case mtPPt:
                Log.d(DEBUG_TAG, "loadOnline wv state=" + getWebViewState(MachineState.ACTIVE).getTag());
                if(view!=null)
                {
                    getWebViewState(MachineState.ACTIVE).loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width), "text/html", "UTF-8", "");
                }
                Log.d(DEBUG_TAG,ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width));
                break;
            case mtWebUrl:
                Log.d(DEBUG_TAG, "Online wv state=" + getWebViewState(MachineState.ACTIVE).getTag());
                if(view==null)return;
                getWebViewState(MachineState.ACTIVE).loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width), "text/html", "UTF-8", "");
                break;
            case mtYoutube:
                if(view==null)return;
                // With several playlist items, every YouTube turn reloads its page.
                if (panelElement.getArray_mediaElement().size() > 1)
                {
                    isPlayingYoutube=true;
                    web_youtube.setBackgroundColor(Color.TRANSPARENT);
                    web_youtube.setBackgroundResource(R.drawable.youtube_buffering_thumbnail_1280x720);
                    web_youtube.loadDataWithBaseURL("http://www.youtube.com",ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width), "text/html", "utf-8", null);
                } else {
                    // a single youtube item keeps playing instead of being reloaded
                    if (!isPlayingYoutube) {
                        isPlayingYoutube=true;
                        web_youtube.setBackgroundColor(Color.TRANSPARENT);
                        web_youtube.setBackgroundResource(R.drawable.youtube_buffering_thumbnail_1280x720);
                        web_youtube.loadDataWithBaseURL("http://www.youtube.com",ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width), "text/html", "utf-8", null);
                    }
                }
                break;
            case mtYoutubeLive:
                if(view==null)return;
                // A live stream is reloaded every time it is shown, whatever the playlist size.
                web_youtube.setBackgroundColor(Color.TRANSPARENT);
                web_youtube.setBackgroundResource(R.drawable.youtube_buffering_thumbnail_1280x720);
                web_youtube.loadDataWithBaseURL("http://www.youtube.com",ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, this.height, this.width), "text/html", "utf-8", null);
                break;

            case mtFacebook:
            case mtFacebookLive:
                initfbPlayer(mediaElement);
                break;
        }
    }
    private void cancelAllAnimations()
    {
        // Cancels every stored animator and empties the list so cancelled animators are not held.
        for (int i = 0; i < array_animaters.size(); i++) {
            array_animaters.get(i).cancel();
        }
        array_animaters.clear();
    }
    /**
     * The getHTML result is used as the video id in a Facebook video URL; the player is sized from
     * the fragment's height and width, then played unmuted.
     */
    private void initfbPlayer(MediaElement mediaElement) {
        facebookPlayer.setAutoPlay(true);
        facebookPlayer.setShowCaptions(false);
        facebookPlayer.setShowText(false);
        facebookPlayer.initialize("https://www.facebook.com/facebook/videos/" + ContentManager.getSharedInstance().getHTML(getContext(), mediaElement, height, width) + "/");
        facebookPlayer.setAutoPlayerHeight(getActivity(),height,width);
        facebookPlayer.play();
        facebookPlayer.unmute();
    }
    /**
     * Each component's visibility comes from ContentManager for this item's type. Both main web
     * views get the same value, since which one shows is decided by alpha, not visibility. Players
     * whose component becomes INVISIBLE are stopped so hidden video or audio does not keep
     * running.
     */
    private void changeComponentVisibility(MediaElement mediaElement) {
        mainWebView1.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compWebview));
        mainWebView2.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compWebview));
        web_youtube.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compYoutubePlayer));
        pdf_view.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compPDFView));

        if(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compYoutubePlayer) == View.INVISIBLE)
        {
            stopYoutube();
        }
        if(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compVideoView) == View.INVISIBLE)
        {
            stopVideo();
        }
        mVideoSurfaceFrame.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compVideoView));
        facebookPlayer.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compFacebookPlayer));
        if(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compFacebookPlayer) == View.INVISIBLE)
        {
            stopfacebook();
        }
        View view_excell=view.findViewById(R.id.listForExcel);
        view_excell.setVisibility(ContentManager.getSharedInstance().getComponentVisibilty(mediaElement,ComponentMachineEnum.compExcelSheet));
    }
    /**
     * Checks in order and shows the first matching message on the cover overlay: offline with no
     * valid offline media, a null item list, an empty list, no playable media. Returns true when a
     * message is shown; otherwise hides the overlay and returns false.
     */
    private boolean displayMessages() {
        if (!ActivityManager.getSharedInstance().getInternetConnectivity() && !panelElement.containsValidOfflineMedia()) {//no internet connectivity and no valid offline content
            showDialog(getResources().getString(R.string.fragment_media_msg_no_valid_content));
            Log.d(DEBUG_TAG,"msg invalid media");
            return true;
        } else if (panelElement.getArray_mediaElement() == null) {//true array is null
            showDialog(getResources().getString(R.string.fragment_media_msg_no_content));
            Log.d(DEBUG_TAG,"msg null media");
            return true;
        } else if (panelElement.getArray_mediaElement().size() == 0) {//true array size is 0
            showDialog(getResources().getString(R.string.fragment_media_msg_no_content));
            Log.d(DEBUG_TAG,"msg no media");
            return true;
        } else if (!panelElement.containsValidPlayableMedia()) {
            showDialog(getResources().getString(R.string.fragment_media_msg_no_playable_content));
            Log.d(DEBUG_TAG,"msg no playable media");
            return true;
        }

        removeDailog();
        return false;
    }
    //Dailog box
    private void showDialog(final String msg) {
        // Uses a full cover layout and text view inside the fragment rather than a dialog window.
        RelativeLayout cover_layout = (RelativeLayout) view.findViewById(R.id.layout_cover);
        TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        cover_layout.setVisibility(View.VISIBLE);
        txt_msg.setVisibility(View.VISIBLE);
        txt_msg.setText(msg);
    }
    private void removeDailog(){
        RelativeLayout cover_layout = (RelativeLayout) view.findViewById(R.id.layout_cover);
        TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        cover_layout.setVisibility(View.GONE);
        txt_msg.setVisibility(View.GONE);
    }
    /**
     * Swaps the roles of the two main web views: the preloaded hidden one becomes visible, and the
     * one leaving is set to alpha 0 and blanked with about:blank.
     */
    private void flipwebview() {
        WebView activeWebView = getWebViewState(MachineState.ACTIVE);
        WebView inActiveWebView = getWebViewState(MachineState.INACTIVE);

        setWebViewState(activeWebView, MachineState.INACTIVE);
        setWebViewState(inActiveWebView, MachineState.ACTIVE);
    }
    /**
     * Finds the web view carrying the tag for the wanted state; returns null if neither carries
     * it.
     */
    private WebView getWebViewState(MachineState machineState) {
        if (machineState== MachineState.ACTIVE) {

            if (mainWebView1.getTag().equals(alphaVisible)) {
                return mainWebView1;
            } else if (mainWebView2.getTag().equals(alphaVisible)) {
                return mainWebView2;
            }
        } else if (machineState== MachineState.INACTIVE) {

            if (mainWebView1.getTag().equals(alphaInvisible)) {
                return mainWebView1;
            } else if (mainWebView2.getTag().equals(alphaInvisible)) {
                return mainWebView2;
            }
        }
        return null;
    }
    /**
     * Tag and alpha change together so getWebViewState and what is on screen stay in step.
     */
    private void setWebViewState(WebView webView, MachineState machineState) {
        if (machineState== MachineState.ACTIVE) {
            webView.setTag(alphaVisible);
            webView.setAlpha(1);

        } else if (machineState== MachineState.INACTIVE) {
            webView.setTag(alphaInvisible);
            webView.setAlpha(0);
            webView.loadUrl("about:blank");
        }
    }

    /**
     * Order matters: the web views are found and tagged (webview2 visible, webview1 hidden) before
     * anything loads, and the reset and timer are started before VLC exists, which is harmless
     * because ticks return early while mMediaPlayer is null. The cache listener refreshes the
     * panel's cache status whenever CacheManager posts data.
     */
    private void init() {
        mainWebView2 = (WebView) view.findViewById(R.id.webview2);
        mainWebView1 = (WebView) view.findViewById(R.id.webview);
        web_youtube = (WebView) view.findViewById(R.id.web_youtube);
        facebookPlayer = (FacebookPlayer) view.findViewById(R.id.facebook_video);

        setMargen(mainWebView1);
        setMargen(mainWebView2);
        setMargen(web_youtube);

        setWebViewState(mainWebView2,MachineState.ACTIVE);
        setWebViewState(mainWebView1,MachineState.INACTIVE);
        initializeWebView(mainWebView1);
        initializeWebView(mainWebView2);
        initializeWebView(web_youtube);

        initiateContent();
        initVlc();

        CacheManager.getSharedInstance().addCacheListner(new CacheDataListner() {
            @Override
            public void postCacheData(String key, MediaElement mediaElement) {
                panelElement.updateCacheStatus(getContext());
            }
        });

        adapterExcel=new AdapterExcelList(getActivity(),new ArrayList<>());
        View view_excell=view.findViewById(R.id.listForExcel);
        ((ListView)view_excell).setAdapter(adapterExcel);

        pdf_view=(PDFView) view.findViewById(R.id.pdfView_fm);
        pdf_view.useBestQuality(true);
        pdf_view.enableRenderDuringScale(true);
    }

    /**
     * Sets negative left, right and top margins of 4 pixels on the view's existing layout params,
     * pushing those edges just past the parent.
     */
    private void setMargen(WebView wv) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wv.getLayoutParams();
        lp.leftMargin = -4;
        lp.rightMargin = -4;
        lp.topMargin = -4;
    }
    private void initializeWebView(WebView webView1) {
        webView1.getSettings().setJavaScriptEnabled (true);
        webView1.getSettings().setDatabaseEnabled(true);
        webView1.getSettings().setBuiltInZoomControls(false);
        webView1.getSettings().setAllowFileAccessFromFileURLs(false);
        webView1.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Direct file access is on, while scripts in file pages get no file or cross-origin
        // access.
        webView1.getSettings().setAllowFileAccess(true);
        webView1.getSettings().setDomStorageEnabled(true);
        webView1.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView1.getSettings().setAppCacheEnabled(true);

        webView1.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        webView1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Two cache modes are set; the later one stands, so pages load with LOAD_NO_CACHE.
        webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView1.setVerticalScrollBarEnabled(false);
        webView1.setHorizontalScrollBarEnabled(false);
        webView1.setBackgroundColor(Color.TRANSPARENT);
        webView1.performClick();

        webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.getSettings().setUseWideViewPort(true);

        webView1.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");

        // API 19 and above draw the web view on a hardware layer; older versions use a software
        // layer.
        if(Build.VERSION.SDK_INT >= 19){
            // chromium, enable hardware acceleration
            webView1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else{
            webView1.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        webView1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Lets embedded video and audio start without a tap.
        webView1.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView1.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView1.setInitialScale(0);

        webView1.setClickable(true);

        // A disabled view ignores touches and clicks, so the signage page cannot be operated from
        // the screen.
        webView1.setEnabled(false);

        webView1.setScrollbarFadingEnabled(false);

        webView1.setWebChromeClient(new WebChromeClient());
        // This later call leaves the plugin state at ON_DEMAND, replacing the ON set earlier.
        webView1.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

    }
    //VLC
    private boolean USE_SURFACE_VIEW = true;
    /**
     * With USE_SURFACE_VIEW on, video goes to a SurfaceView, with a second surface for subtitles
     * when ENABLE_SUBTITLES is on; with it off, a TextureView is used.
     */
    private boolean ENABLE_SUBTITLES = true;

    private String TAG = "VlcPlayerFragment";

    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SurfaceView mSubtitlesSurface = null;
    private TextureView mVideoTexture = null;

    /**
     * Placeholder layout listener added while video plays and removed in stopVideo; it currently
     * does nothing on layout.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;

    private LibVLC mLibVLC = null;
    private org.videolan.libvlc.MediaPlayer mMediaPlayer = null;

    private FacebookPlayer facebookPlayer = null;
    private AdapterExcelList adapterExcel=null;
    /**
     * True while a YouTube page is loaded; guards the single-item case from reloading.
     */
    private boolean isPlayingYoutube=false;

    /**
     * Creates the VLC engine and player and inflates the video surfaces from their stubs. A
     * ViewStub can be inflated only once, so this must run once per inflated view.
     */
    private void initVlc() {
        mLibVLC = new LibVLC(getActivity().getApplicationContext());
        mMediaPlayer = new org.videolan.libvlc.MediaPlayer(mLibVLC);

        mVideoSurfaceFrame = (FrameLayout) view.findViewById(R.id.video_surface_frame);
        if (USE_SURFACE_VIEW) {
            ViewStub stub = (ViewStub) view.findViewById(R.id.surface_stub);
            mVideoSurface = (SurfaceView) stub.inflate();
            if (ENABLE_SUBTITLES) {
                ViewStub subStub = (ViewStub) view.findViewById(R.id.subtitles_surface_stub);
                mSubtitlesSurface = (SurfaceView) subStub.inflate();
                // The subtitle surface is drawn above the video surface with a translucent format
                // so the video shows through.
                mSubtitlesSurface.setZOrderMediaOverlay(true);
                mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            }
        } else {
            ViewStub stub = (ViewStub) view.findViewById(R.id.texture_stub);
            mVideoTexture = (TextureView) stub.inflate();
        }
    }
    /**
     * Removes the layout listener, stops playback and detaches the surfaces so startVideo can
     * attach them again; safe to call when nothing plays.
     */
    private void stopVideo() {
        if (mOnLayoutChangeListener != null) {
            mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
        }

    }
    /**
     * Stops first, then frees the player before the LibVLC instance it was built from.
     */
    public void releasePlayer() {
        stopVideo();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    /**
     * Plays a path through VLC: any current video is stopped and views detached, the surfaces are
     * set and attached with this fragment as layout listener, then the parsed URI is set as media
     * and played.
     */
    private void startVideo(String path) {

        stopVideo();

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();

        if (mVideoSurface != null) {
            vlcVout.setVideoView(mVideoSurface);
            if (mSubtitlesSurface != null)
                vlcVout.setSubtitlesView(mSubtitlesSurface);
        } else {
            vlcVout.setVideoView(mVideoTexture);
        }

        vlcVout.attachViews(this);

        final Media media = new Media(mLibVLC, Uri.parse(path));
        Log.d(TAG, "duration="+media.getDuration());
        Log.d(TAG, "Video_path="+path);

        mMediaPlayer.setMedia(media);
        media.release();
        mMediaPlayer.play();

        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                }
            };
        }

        mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

    }

    /**
     * Must be set before onActivityCreated; init, onResume and every tick call into it.
     */
    public void setPanelElement(PanelElement panelElement) {
        this.panelElement = panelElement;
    }

    /**
     * Together with setWidth, gives the pixel size used by getHTML and the Facebook player.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {

        this.width = width;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("vlc", "on Seek Complete");
    }

    /**
     * Tears down for reuse: the timer and VLC player are released and the web views nulled, so any
     * late tick returns early in updateContent. stopYoutube runs before the YouTube view is
     * nulled, and the PDF view has its animation stopped and is recycled.
     */
    public void clearResouces()
    {
        stopTimer();
        releasePlayer();
        timer=null;
        mMediaPlayer=null;

        mainWebView2=null;
        mainWebView1=null;
        stopYoutube();
        web_youtube=null;
        view=null;
        stopfacebook();
        facebookPlayer=null;

        //PDF realted stuff
        Log.d(DEBUG_TAG,"PDF Remove resources");
        cancelAllAnimations();
        pdf_view.stopFling();
        pdf_view.clearAnimation();
        pdf_view.recycle();
        pdf_view=null;


    }
    /**
     * Blacks out the YouTube view, clears the playing flag and loads a blank page to stop
     * playback; does nothing if the view is already gone.
     */
    private void stopYoutube()
    {

        if(web_youtube!=null)
        {
            web_youtube.setBackgroundColor(Color.parseColor("#000000"));
            Log.d(DEBUG_TAG,"youtube VideoGoes to stop 3");
            isPlayingYoutube=false;
            web_youtube.loadUrl("about:blank");
        }
    }
    /**
     * Pauses and then stops the Facebook player; does nothing once it has been nulled.
     */
    private void stopfacebook() {
        if(facebookPlayer!=null)
        {
            facebookPlayer.pause();
            facebookPlayer.stopPlayer("about:blank");
        }
    }
    /**
     * Same as stopfacebook, plus stopping any page still loading in the player.
     */
    private void releasefacebook() {
        stopfacebook();
        if(facebookPlayer!=null)
        {
            facebookPlayer.stopLoading();
        }
    }
}
