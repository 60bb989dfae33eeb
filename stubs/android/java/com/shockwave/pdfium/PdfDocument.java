/* Stand-in for pdfium-android's document link type, as android-pdf-viewer's stand-in hands it on (see PDFView). */
package com.shockwave.pdfium;

public class PdfDocument {
    public static class Link {
        private final String uri;

        public Link(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }
}
