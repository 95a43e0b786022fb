// Stands in for the PDF viewer's PDFView: loads an asset PDF (page count and outline via PdfDocument),
// shows the current page as "page / count" text and turns pages on a swipe.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.exception.FileNotFoundException;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PDFView extends RelativeLayout {
    private final TextView pageView;
    private final GestureDetector gestureDetector;
    private PdfDocument document;
    private int currentPage;
    private boolean swipeEnabled;
    private boolean swipeHorizontal;
    private OnPageChangeListener onPageChangeListener;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new TextView(context);
        pageView.setGravity(Gravity.CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = swipeHorizontal ? velocityX : velocityY;
                int page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                if (page >= 0 && page < document.getPageCount()) {
                    showPage(page);
                }
                return true;
            }
        });
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return document.getMeta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return document.getBookmarks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && document != null && gestureDetector.onTouchEvent(event);
    }

    private void showPage(int page) {
        currentPage = page;
        pageView.setText((page + 1) + " / " + document.getPageCount());
        if (scrollHandle != null) {
            scrollHandle.setPageNum(page + 1);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, document.getPageCount());
        }
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean horizontal;
        private OnPageChangeListener pageChangeListener;
        private OnLoadCompleteListener loadCompleteListener;
        private DefaultScrollHandle handle;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        // Pages are not drawn here, so there are no annotations to render either way.
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            this.handle = handle;
            return this;
        }

        /**
         * Reads the document on the calling thread and calls the load listener before returning,
         * unlike the library, which decodes in a background task and reports later; no page is
         * rendered here, only its number as text.
         */
        public void load() {
            InputStream in;
            try {
                in = getContext().getAssets().open(assetName);
            } catch (IOException e) {
                throw new FileNotFoundException(assetName + " does not exist", e);
            }
            try {
                document = new PdfDocument(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + assetName, e);
            }
            swipeEnabled = enableSwipe;
            swipeHorizontal = horizontal;
            onPageChangeListener = pageChangeListener;
            scrollHandle = handle;
            if (scrollHandle != null) {
                scrollHandle.setupLayout(PDFView.this);
            }
            if (loadCompleteListener != null) {
                loadCompleteListener.loadComplete(document.getPageCount());
            }
            showPage(Math.min(defaultPage, document.getPageCount() - 1));
        }
    }
}
