package com.galnetor.spiresign.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.galnetor.spiresign.constantFiles.ComponentMachineEnum;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.model.MediaElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ContentManager {
    /**
     * Created on first getSharedInstance call; every caller then shares the same instance and so
     * the same stretch setting.
     */
    private static ContentManager sharedInstance = null;
    private String DEBUG_TAG = "ContentManager";
    /**
     * Read by getHTML for mtImage and mtPPt, and only changes the markup on API levels above 22.
     */
    private Boolean isStretchContent = true;

    /**
     * Callers must pass a non-null value, because getHTML unboxes this Boolean in an if test and a
     * null would throw NullPointerException there.
     */
    public void setStretchContent(Boolean value) {
        isStretchContent =  value;
    }

    public static ContentManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ContentManager();
        }
        return sharedInstance;
    }

    /**
     * Returns null for any type the switch does not list, mtExcel included, and for mtVideo when
     * the file is missing or its stored size differs from me.getSize(). The image cases multiply
     * height and width by getDeviceDensity, for example 400 × 2.5 = 1000 on EMISH_ANDROID_BOX,
     * while the Prezzi and Google Slides cases insert them unscaled.
     */
    public String getHTML(Context ctx, MediaElement me, int height, int width) {
        String cnt = null;
        float f ;
        int w,h;
        switch (me.getType()) {
            case mtImage:
                String imagePath= null;
                // The path is HTML-escaped because it lands inside a single-quoted src attribute,
                // and getFilePath may hand back the element's remote URL rather than a local path.
                imagePath = htmlAttr(getFilePath(me,ctx));
                f = (float) getDeviceDensity();
                // Casting truncates the product: density 3.273 with height 100 gives 327.3, stored
                // as 327.
                h = (int) (f * height);
                w = (int) (f * width);
                if(isStretchContent) {
                    // On API 22 and lower the image gets the fixed density-scaled dimensions
                    // whatever the flag; above that it is sized to 100% of the container when
                    // stretching, or keeps its natural size with vertical-align middle when not.
                    cnt = (Build.VERSION.SDK_INT <= 22) ? "<img  src='"+ imagePath +"' height='" + h + " dp'  width='" + w + " dp' >" : "<img  src='"+ imagePath +"' height=100%''  width=100%'' >";
                }else{
                    cnt = (Build.VERSION.SDK_INT <= 22) ? "<img  src='"+ imagePath +"' height='" + h + " dp'  width='" + w + " dp' >" : "<img src='"+ imagePath +"' style=\"vertical-align:middle\" >";
                }
                break;
            // Slides of this type are shown as single images and get exactly the same markup and
            // sizing rules as mtImage.
            case mtPPt:
                String imagePath1= null;
                imagePath1 = htmlAttr(getFilePath(me,ctx));
                f = (float) getDeviceDensity();
                h = (int) (f * height);
                w = (int) (f * width);
                if(isStretchContent) {
                    cnt = (Build.VERSION.SDK_INT <= 22) ? "<img  src='"+ imagePath1 +"' height='" + h + " dp'  width='" + w + " dp' >" : "<img  src='"+ imagePath1 +"' height=100%''  width=100%'' >";
                }else{
                    cnt = (Build.VERSION.SDK_INT <= 22) ? "<img  src='"+ imagePath1 +"' height='" + h + " dp'  width='" + w + " dp' >" : "<img src='"+ imagePath1 +"' style=\"vertical-align:middle\" >";
                }
                break;
            case mtVideo:
                {
                    // Only a stored file whose size equals the expected size gives a path, so an
                    // absent or differently sized file leaves cnt null.
                    if(UtilityManager.getSharedInstance().isMediaPresent(ctx,me.getName()) && me.getSize() == UtilityManager.getSharedInstance().getFileSize(ctx,me.getName())){
                        cnt = "file://" + new File(UtilityManager.getSharedInstance().getDir(ctx), me.getName()).getAbsolutePath();}
                    break;
                }
            case mtPrezzi:
                // The id goes through jsString because it sits inside a single-quoted JavaScript
                // string literal, where a raw quote would end the literal.
                cnt = "<script src=\"http://prezi.github.io/prezi-player/lib/PreziPlayer/prezi_player.js\"></script>" +
                        "<div id=\"player-api-intro\"></div>" +
                        "\t<script>" +
                        "\tvar player = new PreziPlayer('player-api-intro', {" +
                        "\t'preziId' : '"+jsString(me.getUrl())+"',";
                h=height;
                w=width;
                // The script divides me.getDuration() by the player's step count and advances one
                // step every that many seconds; for example duration 60 with 12 steps flies to the
                // next step every 5000 ms.
                cnt+="\theight: '"+h+" dp',          width: '"+w+"'" +
                        "\t});" +
                        "\ttry{" +
                        "\t\t\t\t\t\tplayer.on(PreziPlayer.EVENT_STATUS, function(event) {" +
                        "\t\t\tif (event.value == PreziPlayer.STATUS_CONTENT_READY) {" +
                        "\t\t\t\t\t\t\tvar no_of_slides=player.getStepCount();" +
                        "\t\t\t\tvar  new_sec= \t"+me.getDuration()+"/no_of_slides;" +
                        "\t\t\t\t\t\tsetInterval('player.flyToNextStep();', (new_sec * 1000));" +
                        "\t\t\t}" +
                        "\t\t});" +
                        "\t\t}catch(e){}"+
                        "\t</script></script>";
                break;
            case mtGoogleSlides:
                // The element's URL field is used as the presentation id; auto-start, looping and
                // a 5000 ms delay per slide are fixed in the query string.
                cnt = "<iframe src=\"https://docs.google.com/presentation/d/"+htmlAttr(me.getUrl())+"/embed?start=true&loop=true&delayms=5000\" frameborder=\"0\" width='"+width+" dp'" +
                        " height='"+height+" dp' allowfullscreen=\"true\" mozallowfullscreen=\"true\" webkitallowfullscreen=\"true\"></iframe>";
                break;
            case mtYoutube:
               // Loads the YouTube iframe API and plays the video once the player is ready;
               // passing the same id as playlist together with loop=1 makes the single video
               // repeat. If the name yields no id, the literal text invalid is embedded.
               cnt = "<html><body style='margin:0px;padding:0px;'>\n" +
                       "        <script type='text/javascript' src='http://www.youtube.com/iframe_api'></script><script type='text/javascript'>\n" +
                       "                var player;\n" +
                       "        function onYouTubeIframeAPIReady()\n" +
                       "        {player=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}\n" +
                       "        function onPlayerReady(event){player.playVideo();}\n" +
                       "        </script>\n" +
                       "        <iframe frameborder=\"0\" vspace=\"0\" hspace=\"0\" marginwidth=\"0\" marginheight=\"0\" id='playerId' type='text/html'  width='100%' height='100%'\n" +
                       "        src='https://www.youtube.com/embed/"+htmlAttr(getYouTubeVideoId(me))+"?playlist="+htmlAttr(getYouTubeVideoId(me))+"&loop=1&enablejsapi=1&autoplay=1 frameborder='0'>\n" +
                       "        </body></html>";


               break;
            case mtYoutubeLive:
                // Same page as mtYoutube but without the playlist and loop parameters.
                cnt = "<html><body style='margin:0px;padding:0px;'>\n" +
                        "        <script type='text/javascript' src='http://www.youtube.com/iframe_api'></script><script type='text/javascript'>\n" +
                        "                var player;\n" +
                        "        function onYouTubeIframeAPIReady()\n" +
                        "        {player=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}\n" +
                        "        function onPlayerReady(event){player.playVideo();}\n" +
                        "        </script>\n" +
                        "        <iframe id='playerId' type='text/html'  width='100%' height='100%'\n" +
                        "        src='https://www.youtube.com/embed/"+htmlAttr(getYouTubeVideoId(me))+"?enablejsapi=1&autoplay=1 frameborder='0'>\n" +
                        "        </body></html>";
                break;
            case mtFacebook:
// Facebook types return only the numeric id or the word invalid, not markup.
cnt=getfbVideoId(me);
            break;
            case mtFacebookLive:
                 cnt=getfbVideoId(me);
               break;
            case mtRSSFeed:
                // RSS and PDF entries return a path or URL rather than HTML, resolved the same way
                // as image files.
                cnt = getFilePath(me,ctx);
                break;
            case mtWebUrl:
                // Embeds the page in a borderless iframe filling the whole view with a black
                // background; the URL is HTML-escaped for the double-quoted src attribute.
                cnt  = "<iframe frameborder=\"0\" vspace=\"0\" hspace=\"0\" marginwidth=\"0\" marginheight=\"0\" allowtransparency=\"true\" style=\"background: #000000;\" width=\"100%\" height=\"100%\" src=\" "+htmlAttr(me.getUrl())+"  \"> </iframe>\n";

                break;
            case mtPDF:
                cnt = getFilePath(me,ctx);
                break;
        }
        return cnt;
    }



    /**
     * A null input stays null, and string concatenation in getHTML then renders it as the text
     * null.
     */
    private static String htmlAttr(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    private static String jsString(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getFilePath(MediaElement me, Context ctx ){
        String imagePath  = null;
        if (!me.isCached()) {
            if (UtilityManager.getSharedInstance().isMediaPresent(ctx, me.getName())) {
                imagePath = "file://" + new File(UtilityManager.getSharedInstance().getDir(ctx), me.getName()).getAbsolutePath();
            } else {
                imagePath= me.getUrl();
            }
        } else {

            File photofile = null ;
            try {
                photofile = new File(UtilityManager.getSharedInstance().getDir(ctx), me.getName());
            }catch (Exception e){
                e.printStackTrace();
            }
            imagePath="file://"+photofile.getAbsolutePath();
        }
        return imagePath;
    }

    /**
     * Returns View.VISIBLE only when the component renders this media type, otherwise
     * View.INVISIBLE, which hides a view but keeps its layout space. mtPDF turns on both
     * compWebview and compPDFView.
     */
    public int getComponentVisibilty(MediaElement me, ComponentMachineEnum cme) {
        switch (cme) {
            case compWebview:
                if (me.getType() == MediaTypeEnum.mtImage || me.getType() == MediaTypeEnum.mtPDF || me.getType() == MediaTypeEnum.mtGoogleSlides || me.getType() == MediaTypeEnum.mtPrezzi || me.getType() == MediaTypeEnum.mtWebUrl) {
                    return View.VISIBLE;
                };
                break;
            case compVideoView:
                if (me.getType() == MediaTypeEnum.mtVideo) {
                    return View.VISIBLE;
                };
                break;
            case compYoutubePlayer:
                if (me.getType() == MediaTypeEnum.mtYoutube ||  me.getType() == MediaTypeEnum.mtYoutubeLive) {
                    return View.VISIBLE;
                };
                break;
            case compFacebookPlayer:
                if (me.getType() == MediaTypeEnum.mtFacebook ||  me.getType() == MediaTypeEnum.mtFacebookLive) {
                    return View.VISIBLE;
                };
                break;
            case compPDFView:
                if (me.getType() == MediaTypeEnum.mtPDF) {
                    return View.VISIBLE;
                };
                break;
            case compExcelSheet:
                if (me.getType() == MediaTypeEnum.mtExcel) {
                    return View.VISIBLE;
                };
                break;
        }
        return View.INVISIBLE;
    }

    public boolean isMediaCacheable(MediaElement me) {
        switch (me.getType()) {
            case mtImage:
            case mtVideo:
            case mtPDF:
            case mtExcel:
                return true;
            default:
                return false;
        }
    }

    /**
     * mtExcel answers true here as well as in isMediaCacheable, so one type can be both cacheable
     * and streamable.
     */
    public boolean isMediaStreamable(MediaElement me) {
        switch (me.getType()) {
            case mtWebUrl:
            case mtGoogleSlides:
            case mtPrezzi:
            case mtYoutube:
            case mtYoutubeLive:
            case mtFacebook:
            case mtFacebookLive:
                return true;
            case mtExcel:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only mtExcel counts here; mtRSSFeed returns false, and mtExcel is the one type for which all
     * three type checks return true.
     */
    public boolean isMediaRSS(MediaElement me) {
        switch (me.getType()) {
            case mtExcel:
                return true;
            default:
                return false;
        }
    }


    /**
     * A fixed scale factor chosen by the device model reported by ActivityManager, not read from
     * the display; any model not listed uses 3.
     */
    public double getDeviceDensity() {
        double density =3;
        switch (ActivityManager.getSharedInstance().getDeviceModel()) {
            case EMISH_ANDROID_BOX:
                density = 2.5;
                break;
            case SS_XM02x16_01:
                density = 3.273;
                break;
            case spire_Signage:
                density = 3.273;
                break;
            case RECTANGULAR_BLACK_BOX:
                density = 1;
                break;
            default:
        }
        return density;
    }

    public String getImagePath(Context ctx, String f) {
        String imagePath  = null;
        if(f == null) return imagePath;
        if (UtilityManager.getSharedInstance().isMediaPresent(ctx, f)) {
            imagePath = new File(UtilityManager.getSharedInstance().getDir(ctx), f).getAbsolutePath();
        } else {
            return imagePath;
        }
        return imagePath;
    }

    /**
     * Returns false when the file is missing or no tried sample size decodes it, leaving the
     * ImageView unchanged.
     */
    public Boolean setImage(Context ctx, String f, ImageView imv) {
        String imagePath = getImagePath(ctx, f);
        if (imagePath == null) return false;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if (bmp == null) {
            // A failed full-size decode is retried with sample sizes 2, 4, 8, 16, 32 and 64: scale
            // doubles after each use and the loop stops once it reaches 128, so at most one pixel
            // in 64 per side is read.
            int scale = 2;
            while (bmp == null && scale < 100) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = scale;
                scale *= 2;
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(imagePath, opts);
            }
            if (bmp == null) return false;
        }
        imv.setImageBitmap(bmp);
        return true;
    }

    /**
     * Decodes a stored image to roughly 1.2 million pixels at most: it reads only the dimensions,
     * picks a sample size, decodes, then scales to the target area keeping the aspect ratio.
     * Returns null when the file is absent, decoding fails or an IOException occurs.
     */
    public Bitmap getHighResBitmap(Context ctx, String f) {
        if(f == null) return null;
        File photofile = null ;

        if (UtilityManager.getSharedInstance().isMediaPresent(ctx, f)) {
            photofile = new File(UtilityManager.getSharedInstance().getDir(ctx), f);
        } else {
            return null;
        }
        if (photofile == null) return null;
        Uri uri = Uri.fromFile(photofile);

        InputStream in = null;
        try {
            in = ctx.getContentResolver().openInputStream(uri);

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, so the stream is closed and reopened before the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // Finds the smallest integer scale whose square brings the area under 1,200,000:
            // 4000×3000 = 12,000,000 needs scale 4 (750,000), because scale 3 still leaves
            // 1,333,333.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > 1200000) {
                scale++;
            }
            Log.d(DEBUG_TAG, "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            Bitmap b = null;
            in = ctx.getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Stepping back one keeps the sampled bitmap larger than the target, in the
                // example inSampleSize 3; BitmapFactory rounds a non-power-of-two sample size down
                // to a power of two, giving 2 here.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d(DEBUG_TAG, "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Solves x × y = 1,200,000 with x / y equal to the bitmap's aspect ratio. For
                // 2000×1500 the ratio is 1.333, y = sqrt(900,000) ≈ 948.7 and x ≈ 1264.9, scaled
                // to 1264×948 after truncation.
                double y = Math.sqrt(1200000 / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
                // The intermediate bitmap is recycled once the scaled copy exists, releasing its
                // pixel memory before the result is returned.
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // Scale 1 means the image is already within the pixel limit, so it is decoded at
                // full size with no resize.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();
            if (b == null) return null;

            Log.d(DEBUG_TAG, "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());
            return b;
        } catch (IOException e) {
            Log.e(DEBUG_TAG, e.getMessage(), e);
            return null;
        } finally {
            try {
                // Closes whichever stream an exception left open; closing a stream that the normal
                // path already closed has no effect.
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    private String getfbVideoId(final MediaElement me){
        String videourl=me.getName();

        if(URLUtil.isValidUrl(videourl)){
            if(videourl.contains("/")){
                String videoId[]=videourl.split("/");

                if( videoId.length==6 && videoId[0].equals("https:") && videoId[1].equals("") && videoId[2].equals("www.facebook.com") && videoId[4].equals("videos") && videoId[5].matches("[0-9]+")){
                    return ""+videoId[5];
                }else{
                    return "invalid";
                }
            }
        }else{
            return "invalid";
        }

        return "invalid";
    }

    private String  getYouTubeVideoId(final MediaElement me ){
        String videourl=me.getName();
        if(URLUtil.isValidUrl(videourl)) {
            if (videourl.contains("=")) {
                String videoid[] = videourl.split("=");
                if (videoid.length == 2) {

                    return "" + videoid[1];
                } else {
                    return "invalid";
                }
            } else {
                return "invalid";
            }
        }else{
            return "invalid";
        }

    }





}
