package com.galnetor.spiresign;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's web renderer for screenshots: Robolectric's WebView draws nothing, so each WebView
 * that shows is painted here with what it was given: the image of an {@code <img src='file://...'>}
 * page (or of one whose image comes from the local server), else the address of its frame or of
 * the URL it loaded, under the views drawn above it. A video surface (LibVLC draws into it
 * natively) gets a label.
 */
final class WebContentPainter {
    private static final Pattern IMAGE = Pattern.compile("<img\\s+src='(file://|http://)([^']+)'");
    private static final Pattern FRAME = Pattern.compile("src=\"\\s*([^\" ]+)\\s*\"");

    private WebContentPainter() {
    }

    static void paint(View view, Canvas canvas) throws IOException {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof WebView) {
            paintWebView((WebView) view, canvas);
            redrawViewsAbove(view, canvas);
        } else if (view instanceof SurfaceView) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            label(canvas, new Rect(at[0], at[1], 0, 0), "video: the LibVLC stand-in draws no frames");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                paint(group.getChildAt(i), canvas);
            }
        }
    }

    private static void paintWebView(WebView view, Canvas canvas) throws IOException {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        String page = data == null ? "" : data.data;
        String url = shadowOf(view).getLastLoadedUrl();
        // Robolectric's WebView measures 0 x 0: it fills its parent, as in the app's layouts, or in a
        // LinearLayout what its siblings leave of it
        View parent = (View) view.getParent();
        int[] at = new int[2];
        parent.getLocationInWindow(at);
        Rect box = new Rect(at[0], at[1], at[0] + parent.getWidth(), at[1] + parent.getHeight());
        if (parent instanceof LinearLayout) {
            LinearLayout row = (LinearLayout) parent;
            boolean across = row.getOrientation() == LinearLayout.HORIZONTAL;
            int index = row.indexOfChild(view);
            for (int i = 0; i < row.getChildCount(); i++) {
                View c = row.getChildAt(i);
                if (i < index && c.getVisibility() != View.GONE) {
                    if (across) {
                        box.left = Math.max(box.left, at[0] + c.getRight());
                    } else {
                        box.top = Math.max(box.top, at[1] + c.getBottom());
                    }
                } else if (i > index && c.getVisibility() != View.GONE) {
                    if (across) {
                        box.right = Math.min(box.right, at[0] + c.getLeft());
                    } else {
                        box.bottom = Math.min(box.bottom, at[1] + c.getTop());
                    }
                }
            }
        }
        Matcher image = IMAGE.matcher(page);
        Matcher frame = FRAME.matcher(page);
        if (image.find()) {
            String source = image.group(2).replace("&amp;", "&");
            // a file of the box, or an image the page loads from the (local) server
            byte[] png = image.group(1).equals("file://") ? Files.readAllBytes(Paths.get(Uri.decode(source)))
                    : readAll(new URL("http://" + source).openStream());
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, box, null);
            }
        } else if (frame.find()) {
            label(canvas, box, "web page: " + frame.group(1));
        } else if (url != null && url.startsWith("http")) {
            label(canvas, box, "web page: " + url);
        }
    }

    /** The views drawn after the web view in its parent (a map's pointer) stay on top of its page. */
    private static void redrawViewsAbove(View view, Canvas canvas) {
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
            View above = parent.getChildAt(i);
            if (above.getVisibility() == View.VISIBLE) {
                int[] at = new int[2];
                above.getLocationInWindow(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                above.draw(canvas);
                canvas.restore();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    private static void label(Canvas canvas, Rect box, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16);
        canvas.drawText(text, box.left + 8, box.top + 24, paint);
    }
}
