/*
 * Lets a user place, save or clear a shop's position on a floor map. onCreate reads the shop id
 * and map filename from the intent, loads the shop record and shows its name and floor. After a
 * one-second delay it renders the map as HTML in a WebView, then restores any saved pointer.
 * Touching the map moves a pointer image centred on the touch; save writes its position to the
 * database, and remove writes zeros and hides it. The save button's colour tracks this: yellow
 * after a move, green when saved, red after removal.
 */
package com.galnetor.spiresign.kiosk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.kiosk.manager.KSActivityManager;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.model.KioskShopElement;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.wifiScan.DatabaseHandler;

public class ActivityMapPostion extends AppCompatActivity implements View.OnTouchListener {
    private String DEBUG_TAG="ActivityMapPostion";
    private ImageView map;
    private ImageView img_pointer;
    DatabaseHandler databaseHandler;
    private String id=null;
    private TextView lbl_shopname;
    private TextView lbl_floorname;
    private TextView back;
    private Button saveCoordinates;
    private Button btn_remove;
    private WebView webview_cntrl;
    /**
     * Updated by setPointerPosition on each touch and by onCreate from a stored record; the save
     * handler writes them out as strings.
     */
    private float xCoordinates=0;
    private float yCoordinates=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_postion);
        Log.e(DEBUG_TAG,"on create activity");
        back=(TextView)findViewById(R.id.txt_back);
        lbl_floorname = (TextView) findViewById(R.id.lbl_floor_activityMapPosition);
        lbl_shopname = (TextView) findViewById(R.id.lbl_shopname_activityMapPosition);
        map =  (ImageView) findViewById(R.id.imgMap);
        map.setOnTouchListener(this);
        saveCoordinates = (Button) findViewById(R.id.btn_save);
        btn_remove = (Button) findViewById(R.id.btn_remove);
        img_pointer = (ImageView) findViewById(R.id.img_pointer);
        databaseHandler = new DatabaseHandler(getApplicationContext());
        webview_cntrl = (WebView) findViewById(R.id.webview_activitymapdetail_kiosk);
        initializeWebView(webview_cntrl);
        webview_cntrl.setEnabled(false);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveCoordinates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the pointer's top-left corner, not the touch point, as strings. Before
                // any tap both values hold the stored position (0 when there is none). Green marks
                // a saved position.
                databaseHandler.updateShopRecord(String.valueOf(xCoordinates),String.valueOf(yCoordinates),id);
                Toast.makeText(getApplicationContext(), "Shop Coordinates Updated.", Toast.LENGTH_LONG).show();
                saveCoordinates.setBackgroundColor(getResources().getColor(R.color.green));
            }
        });

        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_pointer.setVisibility(View.GONE);
                // Zero is the value onCreate treats as no position, since it restores a pointer
                // only when the stored x is above 0.
                databaseHandler.updateShopRecord(String.valueOf(0),String.valueOf(0),id);
                Toast.makeText(getApplicationContext(), "Coordinates data reset", Toast.LENGTH_LONG).show();
                saveCoordinates.setBackgroundColor(getResources().getColor(R.color.red));
            }
        });


        Intent i = getIntent();
        String mapFilename = i.getStringExtra("map_filename");
        this.id=i.getStringExtra("id");

        // When no record is found, only a toast is shown and no map is loaded, though save and
        // remove still write with this id.
        KioskShopElement kioskShopElement = databaseHandler.getShopRecord(id);
        if(kioskShopElement!=null){
            // The filename from the intent replaces the record's value and becomes the media name
            // of the map.
            kioskShopElement.setMapFilename(mapFilename);
        Log.e(DEBUG_TAG, "shop name=" + kioskShopElement.getMapFilename());
            lbl_shopname.setText(kioskShopElement.getName());
            lbl_floorname.setText(kioskShopElement.getFloorname());

            final MediaElement media = new MediaElement();
            media.setUrl(kioskShopElement.getIconMap());
            media.setType(MediaTypeEnum.mtImage);
            media.setName(kioskShopElement.getMapFilename());
            media.setCached(KSDataManager.getSharedInstance().isMediaCached(getApplicationContext(), media));
            Log.e(DEBUG_TAG, "map cached");
            // The HTML is built and loaded about 1000 ms later on the UI thread, with 720 and 1028
            // passed to ContentManager as its size.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview_cntrl.loadDataWithBaseURL(null, ContentManager.getSharedInstance().getHTML(getApplicationContext(), media, 720, 1028), "text/html", "UTF-8", "");
                        }
                    });
                }
            }, 1000);


            // A pointer is restored only when X is present and getXCoordinateFloat is above 0;
            // otherwise the coordinate fields stay 0.
            if (kioskShopElement.getPositionX() != null) {
                Log.e(DEBUG_TAG, "shop position=" + kioskShopElement.getPositionX());
                if (kioskShopElement.getXCoordinateFloat() > 0) {
                    saveCoordinates.setBackgroundColor(getResources().getColor(R.color.green));
                    Log.e(DEBUG_TAG, "shop position float=" + kioskShopElement.getPositionX());
                    img_pointer.setImageBitmap(KSActivityManager.getSharedInstance().getPointerBitmap(getApplicationContext()));
                    xCoordinates = kioskShopElement.getXCoordinateFloat();
                    yCoordinates = kioskShopElement.getYCoordinateFloat();
                    // The stored values are applied directly as the pointer's top-left corner, the
                    // same form setPointerPosition produces.
                    img_pointer.setX(kioskShopElement.getXCoordinateFloat());
                    img_pointer.setY(kioskShopElement.getYCoordinateFloat());
                    img_pointer.setVisibility(View.VISIBLE);
                }
            }
        }else {
            Toast.makeText(getApplicationContext(), "Shops not synced properly", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Sets up the map WebView with JavaScript, DOM and database storage, no scroll bars, a
     * transparent background, a wide viewport in overview mode and a fixed desktop user agent.
     * Where a setting is assigned twice, the later call is the one in effect, so the cache mode is
     * LOAD_NO_CACHE and plugins are ON_DEMAND.
     */
    private void initializeWebView(WebView webview_cntrl){

        webview_cntrl.getSettings().setJavaScriptEnabled(true);
        webview_cntrl.getSettings().setDatabaseEnabled(true);
        webview_cntrl.getSettings().setBuiltInZoomControls(false);
        webview_cntrl.getSettings().setAllowFileAccessFromFileURLs(false);
        webview_cntrl.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview_cntrl.getSettings().setAllowFileAccess(true);
        webview_cntrl.getSettings().setDomStorageEnabled(true);
        webview_cntrl.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview_cntrl.getSettings().setAppCacheEnabled(true);
        webview_cntrl.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webview_cntrl.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview_cntrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview_cntrl.setVerticalScrollBarEnabled(false);
        webview_cntrl.setHorizontalScrollBarEnabled(false);
        webview_cntrl.setBackgroundColor(Color.TRANSPARENT);
        webview_cntrl.performClick();
        webview_cntrl.getSettings().setLoadWithOverviewMode(true);
        webview_cntrl.getSettings().setUseWideViewPort(true);
        webview_cntrl.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webview_cntrl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webview_cntrl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webview_cntrl.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview_cntrl.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_cntrl.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // An initial scale of 0 leaves the zoom to the WebView default, which with overview mode
        // and wide viewport fits the content width.
        webview_cntrl.setInitialScale(0);
        webview_cntrl.setClickable(true);
        webview_cntrl.setEnabled(false);
        webview_cntrl.setScrollbarFadingEnabled(false);
        webview_cntrl.setWebChromeClient(new WebChromeClient());
        webview_cntrl.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

    }

    /**
     * Centres the pointer on the touch point by subtracting half its size, halved in integers: a
     * touch at (400, 300) with a 49x49 pointer gives (376, 276). While the image has no size yet,
     * its width and height are 0 and the corner lands on the touch point itself.
     */
    private void setPointerPosition(float x,float y){
        xCoordinates = x-(img_pointer.getWidth()/2);
        yCoordinates = y-(img_pointer.getHeight()/2);
        img_pointer.setX(xCoordinates);
        img_pointer.setY(yCoordinates);
    }

    private void setPointerImage(){

    }
    /**
     * Closes the database handler opened in onCreate.
     */
    @Override
        protected void onDestroy() {
            if(databaseHandler!=null){
                databaseHandler.close();
            }
            super.onDestroy();
        }

    /**
     * Only touches on the map are handled; returning true for them keeps later move events coming,
     * so dragging keeps moving the pointer and each event marks the save button yellow.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(DEBUG_TAG,"On touch="+event.toString());
        if(v==map) {
            float x = event.getX();
            float y = event.getY();
            Log.d(DEBUG_TAG, "On touch coordinates x=" + x + " y=" + y);
            // The pointer bitmap is set on each event, so it shows even when no stored position
            // was restored.
            img_pointer.setImageBitmap(KSActivityManager.getSharedInstance().getPointerBitmap(getApplicationContext()));
            setPointerPosition(x,y);
            Log.d(DEBUG_TAG,"On touch img_pointer x="+img_pointer.getX()+" y="+img_pointer.getY());
            Log.d(DEBUG_TAG,"On touch img w="+img_pointer.getWidth()+" h="+img_pointer.getHeight());
            img_pointer.setVisibility(View.VISIBLE);
            saveCoordinates.setBackgroundColor(getResources().getColor(R.color.yellow));
            return true;
        }
        return false;
    }
}
