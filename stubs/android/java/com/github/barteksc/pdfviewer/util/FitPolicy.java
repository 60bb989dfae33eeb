/* Stand-in for android-pdf-viewer's page fit policy (see PDFView). */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
