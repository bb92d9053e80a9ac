/*
 * Applies one fixed set of WebView settings for media display, shared through a lazily created
 * singleton. initializeWebView first sets JavaScript, storage, cache, scrolling, layout and
 * rendering options, then branches on a stored control flag. When the flag equals
 * Constants.KEY_TRUE, it turns on cookies (third-party ones too on Lollipop and later), popups,
 * form saving and geolocation, and keeps the view enabled. Otherwise it prefers cached content and
 * disables the view. Finally it installs a chrome client that logs load progress.
 */
package com.galnetor.spiresign.assistants;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

public class AssistantFragmentMedia {

    /**
     * Created on the first getSharedInstance call and then kept; nothing in this class resets it.
     */
    private static AssistantFragmentMedia sharedInstance = null;
    private Context main_context;
    private String DEBUG_TAG = "AssistantFragmentMedia";

    /**
     * Builds the instance only while sharedInstance is still null, so every later call returns the
     * same object.
     */
    public static AssistantFragmentMedia getSharedInstance() {

        if (sharedInstance == null) {

            sharedInstance = new AssistantFragmentMedia();

        }

        return sharedInstance;
    }

    /**
     * Applies every setting to the given view on each call; context is used only for the cache
     * directory and the cookie flag lookup.
     */
    public void initializeWebView(Context context, WebView mWebView) {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        // LOAD_DEFAULT lasts only when the cookie flag is true; the else branch below replaces it
        // with LOAD_CACHE_ELSE_NETWORK.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Transparent, so the views behind show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.performClick();
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
        // KitKat (API 19) and newer render on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // A scale of 0 leaves the initial zoom to WebView's default, which works with the overview
        // mode and wide viewport set above.
        mWebView.setInitialScale(0);
        mWebView.setClickable(true);


        // getControlFlag must return a non-null string here, or equals throws
        // NullPointerException; any value other than KEY_TRUE takes the else branch.
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_COOKIES_ENABLED).equals(Constants.KEY_TRUE)) {

            CookieManager.getInstance().setAcceptCookie(true);
            // setAcceptThirdPartyCookies exists only from Lollipop (API 21), so older devices get
            // only the general cookie acceptance set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.getSettings().setEnableSmoothTransition(true);
            mWebView.setSaveEnabled(true);
            mWebView.setSaveFromParentEnabled(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setSavePassword(true);
            mWebView.getSettings().setSaveFormData(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.getSettings().setLightTouchEnabled(true);
            mWebView.getSettings().setGeolocationEnabled(true);
            mWebView.setFocusable(true);
            mWebView.setEnabled(true);
        } else {

            // With the flag off, cached pages are used whenever present, even if stale, and the
            // view is marked disabled.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.setEnabled(false);
        }
        // Scroll bars stay visible
        mWebView.setScrollbarFadingEnabled(false);
        // Web Chrome Client for loading percentage
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(DEBUG_TAG, "URL Loading=" + progress + "%");
            }
        });
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

}
