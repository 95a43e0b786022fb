// Stands in for the PDF viewer's unchecked FileNotFoundException: the requested asset does not exist.
package com.github.barteksc.pdfviewer.exception;

public class FileNotFoundException extends RuntimeException {
    public FileNotFoundException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
