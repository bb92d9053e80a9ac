package com.galnetor.spiresign.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that shows one Facebook video through the Facebook video embed plugin and drives it
 * (play, pause, unmute) with JavaScript. Commands given before the page has loaded are queued,
 * first here and then in the page until the embedded player is ready.
 */
public class FacebookPlayer extends WebView {

    private static final String BASE_URL = "https://www.facebook.com/";

    private boolean autoPlay = false;
    private boolean showCaptions = false;
    private boolean showText = false;
    private boolean loading = false;
    private String pendingJs = "";

    public FacebookPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loading && url != null && url.startsWith("http")) {
                    loading = false;
                    evaluateJavascript(pendingJs, null);
                    pendingJs = "";
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setShowCaptions(boolean showCaptions) {
        this.showCaptions = showCaptions;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * Loads a page embedding the video at videoUrl with the options set before.
     */
    public void initialize(String videoUrl) {
        String html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'></head>"
                + "<body style='margin:0;background:#000;'>"
                + "<div id='fb-root'></div>"
                + "<script>var player=null,queue=[];"
                + "function cmd(c){if(player){player[c]();}else{queue.push(c);}}"
                + "window.fbAsyncInit=function(){FB.init({xfbml:true,version:'v3.2'});"
                + "FB.Event.subscribe('xfbml.ready',function(msg){if(msg.type==='video'){player=msg.instance;"
                + "for(var i=0;i<queue.length;i++){player[queue[i]]();}queue=[];}});};</script>"
                + "<script async defer src='https://connect.facebook.net/en_US/sdk.js'></script>"
                + "<div class='fb-video' data-href='" + TextUtils.htmlEncode(videoUrl) + "'"
                + " data-autoplay='" + autoPlay + "' data-show-captions='" + showCaptions + "'"
                + " data-show-text='" + showText + "' data-allowfullscreen='false'></div>"
                + "</body></html>";
        pendingJs = "";
        loading = true;
        loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", BASE_URL);
    }

    /**
     * Sizes the player to the panel's width at 16:9, no taller than the panel.
     */
    public void setAutoPlayerHeight(Activity activity, int height, int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = Math.min(height, width * 9 / 16);
        setLayoutParams(params);
    }

    public void play() {
        runCommand("play");
    }

    public void pause() {
        runCommand("pause");
    }

    public void unmute() {
        runCommand("unmute");
    }

    /**
     * Drops the video page (and any queued command) by loading url instead.
     */
    public void stopPlayer(String url) {
        loading = false;
        pendingJs = "";
        loadUrl(url);
    }

    private void runCommand(String command) {
        String js = "cmd('" + command + "');";
        if (loading) {
            pendingJs += js;
        } else {
            evaluateJavascript(js, null);
        }
    }
}
