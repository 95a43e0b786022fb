/*
 * Displays a PDF packaged in the app's assets in a vertically scrolling viewer, and titles the
 * host with the file name and page position. The file name comes from the constructor or the
 * argument bundle, and "default.pdf" is used when neither gives one. If the asset cannot be
 * opened, a "nothing to show" text takes the viewer's place. When loading finishes, the document's
 * bookmark tree is written to the log.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.exception.FileNotFoundException;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.draranor.dotbnc.R;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

public class OurMenu extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {


    private static final String TAG = OurMenu.class.getSimpleName();

    PDFView pdfView;

    /**
     * Zero-based page to open. onPageChanged keeps it current, so a view re-created in the same
     * instance reopens the last page viewed.
     */
    Integer pageNumber = 0;
    String pdfFileName;

    TextView nothingToShowTV;
    /**
     * The asset name loaded when no name is passed in.
     */
    String menu_file = "default.pdf";
    Activity _activity;
    String _menuURL;


    public OurMenu() {

        super();

    }

    /**
     * The file name and _activity come from this constructor; the file name is also written to the
     * argument bundle, so after re-creation through the empty one onViewCreated reads it from
     * there and takes the host as _activity.
     */
    @SuppressLint("ValidFragment")
    public OurMenu(Activity _activity, String url) {
        this._menuURL = url;
        this._activity = _activity;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ourmenu_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (_activity == null) _activity = getActivity();
        if (_menuURL == null && getArguments() != null) _menuURL = getArguments().getString("url");
        nothingToShowTV = view.findViewById(R.id.nothingToShowTV);
        nothingToShowTV.setVisibility(View.GONE);
        pdfView = view.findViewById(R.id.pdfView);
        pdfView.setVisibility(View.VISIBLE);
        // A passed name replaces the default; it is read as an asset path.
        if (_menuURL != null) menu_file = _menuURL;

        displayFromAsset(menu_file);
    }


    private void displayFromAsset(String pdfFileName) {
        this.pdfFileName = pdfFileName;
        try {
            // Loads menu_file, which onViewCreated passes in as pdfFileName, so the two match.
            pdfView.fromAsset(menu_file)
                    .defaultPage(pageNumber)
                            .enableSwipe(true)

                            .swipeHorizontal(false)
                            .onPageChange(this)
                            .enableAnnotationRendering(true)
                            .onLoad(this)
                            .scrollHandle(new DefaultScrollHandle(_activity))
                            .load();
        } catch (FileNotFoundException e) {
            // The viewer is swapped for the placeholder text, so the screen never shows an empty
            // viewer.
            e.printStackTrace();
            pdfView.setVisibility(View.GONE);
            nothingToShowTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // Pages arrive zero-based and are shown from one: page 0 of 12 in "menu.pdf" gives
        // "menu.pdf 1 / 12".
        _activity.setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

        // Starts the bookmark log at the top level with a single dash.
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * Walks the bookmarks depth-first. Each level down adds a dash, so a child of a top-level
     * bookmark logs with "--" and its own child with "---".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
