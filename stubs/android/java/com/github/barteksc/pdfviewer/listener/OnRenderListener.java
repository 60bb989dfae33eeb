/* Stand-in for android-pdf-viewer's render listener (see PDFView). */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
