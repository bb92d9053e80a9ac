/*
 * Shows a kiosk floor-map detail screen: two WebViews render HTML that ContentManager builds for
 * media elements taken from the shop element, one for the floor map and one for its legend. The
 * caller must pass the shop element, floor name and pointer coordinates through the setters before
 * the view is created, because onCreateView reads them once. The map loads only when a floor name
 * is set, and a fixed 1.5-second delay then removes the cover view over it. A blinking pointer
 * marks the given coordinates, and on the floor named "Ground Floor" a second blinking marker is
 * placed at an entrance position read from control flags.
 */
package com.galnetor.spiresign.kiosk.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.manager.KSActivityManager;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.KioskShopElement;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.util.SpTimer;

public class KSFragmentMapDetail extends Fragment{
    private View fragmentView;
    private int position;
    private SpTimer timer;
    private ImageView btn_back;
    private ImageView img_actor,img_pointer;
    private TextView txt_floorname;
    private WebView webview_cntrl;
    private WebView webview_legend_cntrl;
    /**
     * Zero means no pointer: onCreateView only shows the pointer when Xcoordinate is not zero, so
     * a pointer placed exactly at x = 0 is never drawn.
     */
    private float Xcoordinate=0,Ycoordinate=0;
    private RelativeLayout cover;
    private String floorName;
    /**
     * Needed before onCreateView, since setUpLegendList always dereferences it and the map branch
     * reads its icon and filename.
     */
    private KioskShopElement shopEle;
    private String DEBUG_TAG = "KSFragmentMapDetail";
    public void setShopEle(KioskShopElement shopEle) {
        this.shopEle = shopEle;
    }

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.zoomlayout, container, false);
        ImageView ImageViewLayout = (ImageView) fragmentView.findViewById(R.id.layout_image);
        btn_back = (ImageView) fragmentView.findViewById(R.id.btn_back_mapdetail);
        img_pointer = (ImageView) fragmentView.findViewById(R.id.img_pointer);
        img_actor = (ImageView) fragmentView.findViewById(R.id.img_actor);
        txt_floorname = (TextView)fragmentView.findViewById(R.id.txt_floorname_mapdetail);
        webview_cntrl =(WebView)fragmentView.findViewById(R.id.webview_mapdetail_kiosk);
        webview_legend_cntrl =(WebView)fragmentView.findViewById(R.id.webview_mapdetail_legned_kiosk);
        cover = (RelativeLayout)fragmentView.findViewById(R.id.layout_kiosk_mapdetail_cover);



        initializeWebView(webview_cntrl);
        webview_cntrl.setEnabled(false);




        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back button and a tap on the image reset KSConstants.timeInverval to 0
                // before anything else happens.
                KSConstants.timeInverval = 0;
                getActivity().onBackPressed();
            }
        });

        ImageViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KSConstants.timeInverval = 0;

            }
        });

        txt_floorname.setTextColor(Color.parseColor("#FFFFFF"));
        txt_floorname.setTextSize(25);
        txt_floorname.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        //SET UP LEGEND LIST
        setUpLegendList();
        // Only the X value is checked, so a nonzero X with a Y of 0 still draws the pointer, at
        // the top edge.
        if (Xcoordinate!=0){
            animate(img_pointer,600);
            Bitmap pointerBitmap = KSActivityManager.getSharedInstance().getPointerBitmap(getContext());
            img_pointer.setImageBitmap(pointerBitmap);
            img_pointer.setVisibility(View.VISIBLE);
            img_pointer.setX(Xcoordinate);
            img_pointer.setY(Ycoordinate);
        }
        if(floorName != null) {
            txt_floorname.setText(floorName);

            MediaElement mediaElement = new MediaElement();
            mediaElement.setUrl(shopEle.getIconMap());
            mediaElement.setType(MediaTypeEnum.mtImage);
            mediaElement.setName(shopEle.getMapFilename());
            // The cached flag comes from KSDataManager and is passed to ContentManager.getHTML,
            // which builds the HTML for 720 by 1028 and receives the element's URL and name.
            mediaElement.setCached(KSDataManager.getSharedInstance().isMediaCached(getContext(),mediaElement));

            Log.e(DEBUG_TAG,"map cached");
            // A null base URL loads the generated HTML as data, not from a web address.
            webview_cntrl.loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, 720, 1028), "text/html", "UTF-8", "");

            // The Handler is created on the thread running onCreateView, so the runnable runs
            // after 1500 ms. The getActivity check skips the work if the fragment was detached in
            // the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cover.setVisibility(View.GONE);
                        }
                    });


                }
            },1500);

            // The match is exact and case-sensitive, so any other spelling hides the entrance
            // marker.
            if(floorName.equals("Ground Floor")){
                Bitmap stampBitmap = KSActivityManager.getSharedInstance().getEntrancePointerBitmap(getContext());
                img_actor.setImageBitmap(stampBitmap);

                // Float.parseFloat throws a NumberFormatException on a non-numeric flag and a
                // NullPointerException on a null one, so both entrance flags must hold numbers.
                float posx = Float.parseFloat(UtilityManager.getSharedInstance().getControlFlag(getContext(), KSConstants.KEY_KIOSK_MAPENTRANCE_X));
                float posy = Float.parseFloat(UtilityManager.getSharedInstance().getControlFlag(getContext(), KSConstants.KEY_KIOSK_MAPENTRANCE_Y));
                // This uses a 1000 ms blink, slower than the pointer's 600 ms, so the two markers
                // do not pulse in step.
                animate(img_actor,1000);
                img_actor.setVisibility(View.VISIBLE);
                img_actor.setX(posx);
                img_actor.setY(posy);
            }
            else{
                img_actor.setVisibility(View.INVISIBLE);
            }

        }
        return fragmentView;
    }

    /**
     * Builds the legend the same way as the map, but also sets the file size. It runs on every
     * onCreateView whether or not a floor name is set, so the legend shows even when the map does
     * not.
     */
    private void setUpLegendList() {
        initializeWebView(webview_legend_cntrl);
        webview_legend_cntrl.setEnabled(false);
        MediaElement mediaElement = new MediaElement();
        mediaElement.setUrl(shopEle.getLegendUrl());
        mediaElement.setType(MediaTypeEnum.mtImage);
        mediaElement.setName(shopEle.getLegendFilename());
        mediaElement.setSize(shopEle.getLegendFileSize());
        mediaElement.setCached(KSDataManager.getSharedInstance().isMediaCached(getContext(),mediaElement));
        webview_legend_cntrl.loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getActivity().getApplicationContext(), mediaElement, 720, 1028), "text/html", "UTF-8", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For a 4000 x 3000 image and a request of 720 x 1028: halfWidth is 2000 and halfHeight is
     * 1500, so 1 becomes 2, then 1500/2 = 750 is not above 1028 and the loop stops at 2. That
     * decodes to 2000 x 1500, still at least the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Both conditions must hold, so the loop stops as soon as either dimension would fall
            // to the requested size or below.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first pass reads only the image bounds into options, and the
     * second pass uses those bounds to pick the sample size and decode the reduced bitmap.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path,
                                                               int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills outWidth and outHeight and returns no
        // bitmap, so its result is ignored.
        BitmapFactory.decodeFile(path, options);

       options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Applies one fixed configuration to both the map and the legend views. It calls getActivity,
     * so it must run while the fragment is attached.
     */
    private void initializeWebView(final WebView webview_cntrl) {
        webview_cntrl.getSettings().setJavaScriptEnabled(true);
        webview_cntrl.getSettings().setDatabaseEnabled(true);
        webview_cntrl.getSettings().setBuiltInZoomControls(false);
        webview_cntrl.getSettings().setAllowFileAccessFromFileURLs(true);
        webview_cntrl.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webview_cntrl.getSettings().setAllowFileAccess(true);
        webview_cntrl.getSettings().setDomStorageEnabled(true);
        webview_cntrl.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview_cntrl.getSettings().setAppCacheEnabled(true);
        webview_cntrl.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        // The second setCacheMode call replaces this one, so pages are loaded with LOAD_NO_CACHE.
        webview_cntrl.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview_cntrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview_cntrl.setVerticalScrollBarEnabled(false);
        webview_cntrl.setHorizontalScrollBarEnabled(false);
        webview_cntrl.setBackgroundColor(Color.TRANSPARENT);
        webview_cntrl.performClick();
        webview_cntrl.getSettings().setLoadWithOverviewMode(true);
        webview_cntrl.getSettings().setUseWideViewPort(true);
        webview_cntrl.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        // Hardware layers are used from KitKat on. Older devices get a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview_cntrl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview_cntrl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webview_cntrl.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview_cntrl.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_cntrl.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // A scale of 0 leaves the initial zoom to the WebView, which together with overview mode
        // and wide viewport fits the page width.
        webview_cntrl.setInitialScale(0);
        webview_cntrl.setClickable(false);
        webview_cntrl.setEnabled(false);
        // On Marshmallow and above, every scroll change resets the vertical offset to 0, which
        // pins the content vertically while horizontal scrolling stays possible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webview_cntrl.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    webview_cntrl.setScrollY(0);
                }
            });
        }


        webview_cntrl.setScrollbarFadingEnabled(false);
        webview_cntrl.setWebChromeClient(new WebChromeClient());
        // This is the last plugin-state call, so it replaces the ON set earlier and the effective
        // state is ON_DEMAND.
        webview_cntrl.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

    }
    /**
     * Does nothing when no timer is set. Otherwise it purges the timer and clears the field, so a
     * repeat call is harmless.
     */
    private void stopTimer() {
        if(timer != null) {
            timer.purgeTimer();
            timer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setYcoordinate(float ycoordinate) {
        Ycoordinate = ycoordinate;
    }

    public void setXcoordinate(float xcoordinate) {
        Xcoordinate = xcoordinate;
    }

    /**
     * Fades the view from fully opaque to transparent linearly, then reverses without end, so it
     * blinks. A full cycle takes twice the duration: 1200 ms for 600 and 2000 ms for 1000.
     */
    private void animate(ImageView imageView,int duration) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }
}
