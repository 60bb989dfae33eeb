/*
 * Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer), which no registry here
 * serves. It is not a renderer: it opens the file that it is given, checks that it is a PDF, counts
 * its pages and reports them to the render listener, or reports the failure to the error listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {
    /**
     * One page per "/Type /Page" entry not followed by a letter, so "/Pages" tree nodes are
     * skipped; one /Pages and three /Page give 3. The library counts pages with Pdfium instead.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(Configurator configurator) {
        try {
            // Reads and checks the file on the calling thread and reports errors at once, unlike
            // the library, which decodes in the background.
            byte[] bytes = Files.readAllBytes(configurator.file.toPath());
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                throw new IOException("File is not a PDF: " + configurator.file);
            }
            int pages = 0;
            Matcher matcher = PAGE.matcher(text);
            while (matcher.find()) {
                pages++;
            }
            if (pages == 0) {
                throw new IOException("PDF has no pages: " + configurator.file);
            }
            pageCount = pages;
            if (configurator.onRenderListener != null) {
                int rendered = pages;
                post(() -> configurator.onRenderListener.onInitiallyRendered(rendered));
            }
        } catch (IOException e) {
            pageCount = 0;
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(e);
            }
        }
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Ignored here, as are the options below up to linkHandler; the library applies them.
         */
        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator linkHandler(LinkHandler linkHandler) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
