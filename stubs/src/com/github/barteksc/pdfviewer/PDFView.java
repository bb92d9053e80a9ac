// Stand-in for the PDF viewer library's PDFView (native renderer, not available here): load()
// reads the file, counts its page objects and reports the count; the view only draws the current
// page number.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final String TAG = "PDFView";
    // A page object: "/Type /Page" not followed by more name characters (so not /Pages).
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private float positionOffset;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(32);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /**
     * Does nothing here, as do enableRenderDuringScale and stopFling; the library uses these for
     * rendering and scrolling.
     */
    public void useBestQuality(boolean bestQuality) {
    }

    public void enableRenderDuringScale(boolean renderDuringScale) {
    }

    /** Scroll position through the document, 0 (first page) to 1 (last page). */
    public void setPositionOffset(float progress) {
        positionOffset = progress;
        invalidate();
    }

    public void stopFling() {
    }

    public void recycle() {
        pageCount = 0;
        positionOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) return;
        int page = Math.round(positionOffset * (pageCount - 1)) + 1;
        canvas.drawText(page + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    private void loadDocument(Uri uri, OnLoadCompleteListener listener) {
        try {
            InputStream in = new FileInputStream(uri.getPath());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            in.close();
            Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), "ISO-8859-1"));
            int pages = 0;
            while (matcher.find()) pages++;
            pageCount = pages;
            positionOffset = 0;
            invalidate();
            if (listener != null) listener.loadComplete(pages);
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + uri, e);
        }
    }

    public class Configurator {
        private final Uri uri;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * Fit, fling, spacing and snap options are ignored here; the library lays out pages with
         * them.
         */
        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        /**
         * Runs on the caller's thread and opens the Uri's path as a file, whereas the library
         * decodes in the background through the content resolver.
         */
        public void load() {
            loadDocument(uri, onLoadCompleteListener);
        }
    }
}
