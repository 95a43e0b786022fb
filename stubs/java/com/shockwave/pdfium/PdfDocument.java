// Stands in for the PDF renderer core's PdfDocument: page count and outline, read here with PDFBox.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    private final int pageCount;
    private final Meta meta;
    private final List<Bookmark> bookmarks;

    /**
     * Reads the page count and outline, then closes the PDFBox document at once, whereas pdfium's
     * PdfDocument comes from PdfiumCore and stays open for rendering.
     */
    public PdfDocument(InputStream in) throws IOException {
        try (PDDocument document = PDDocument.load(in)) {
            pageCount = document.getNumberOfPages();
            meta = new Meta();
            PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
            bookmarks = outline == null ? new ArrayList<Bookmark>() : readBookmarks(document, outline);
        }
    }

    private static List<Bookmark> readBookmarks(PDDocument document, PDOutlineNode node) throws IOException {
        List<Bookmark> list = new ArrayList<>();
        for (PDOutlineItem item : node.children()) {
            PDPage page = item.findDestinationPage(document);
            long pageIdx = page == null ? -1 : document.getPages().indexOf(page);
            list.add(new Bookmark(item.getTitle(), pageIdx, readBookmarks(document, item)));
        }
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public static class Bookmark {
        private final String title;
        private final long pageIdx;
        private final List<Bookmark> children;

        Bookmark(String title, long pageIdx, List<Bookmark> children) {
            this.title = title;
            this.pageIdx = pageIdx;
            this.children = children;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public List<Bookmark> getChildren() {
            return children;
        }
    }

    /**
     * Empty here, while pdfium's Meta carries the document's title, author, subject, keywords,
     * creator, producer and dates.
     */
    public static class Meta {
    }
}
