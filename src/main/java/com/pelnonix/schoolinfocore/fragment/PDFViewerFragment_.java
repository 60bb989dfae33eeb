/*
 * Supplies what PDFViewerFragment's annotations declare. onCreate reads pdfUrl and title from the
 * arguments and obtains five service instances. onCreateView inflates fragment_pdf_viewer when
 * needed, and onViewCreated fires the notification that binds pdfView before
 * afterViewsPDFViewerFragment runs. downloadPdf is moved onto a background executor, while loadPdf
 * and handleError are moved onto the main thread, so the download callbacks can reach them from
 * any thread. onDestroyView clears pdfView, which is the null check loadPdf relies on when a
 * download outlives its view.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.web.WebService_;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PDFViewerFragment_
    extends PDFViewerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must equal the literals the builder writes. A mismatch leaves pdfUrl null and
     * sends the screen straight to handleError.
     */
    public final static String PDF_URL_ARG = "pdfUrl";
    public final static String TITLE_ARG = "title";
    /**
     * Root view from onCreateView. It is null outside the view's lifetime, and
     * internalFindViewById then returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration in init_ lands on it. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and services are injected before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates only when the parent supplies no view; the fragment manager attaches it,
            // hence attachToRoot false.
            contentView_ = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing pdfView makes a late loadPdf stop instead of rendering into a discarded view.
        pdfView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        toaster = Toaster_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        webService = WebService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers binding and the after-views hook each time the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PDFViewerFragment_.FragmentBuilder_ builder() {
        return new PDFViewerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // pdfView must be bound before afterViewsPDFViewerFragment, which starts the chain ending
        // in loadPdf. A missing id leaves it null, and loadPdf then only hides the indicator.
        pdfView = ((PDFView) hasViews.internalFindViewById(R.id.pdfView));
        afterViewsPDFViewerFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With null arguments or absent keys, pdfUrl and title stay null.
        if (args_!= null) {
            if (args_.containsKey(PDF_URL_ARG)) {
                pdfUrl = args_.getString(PDF_URL_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void loadPdf(final File destinationFile) {
        // The cached-file branch of downloadPdf calls this from the background thread, so
        // rendering is posted to the main thread. A caller already on the main thread renders
        // immediately.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadPdf(destinationFile);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    PDFViewerFragment_.super.loadPdf(destinationFile);
                }
            }, 0);
        }
    }

    @Override
    protected void handleError(final Throwable exception) {
        // Uses the same dispatch as loadPdf because the toast and back navigation need the main
        // thread. The URL check in afterViews already runs there, so it runs inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.handleError(exception);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    PDFViewerFragment_.super.handleError(exception);
                }
            }, 0);
        }
    }

    @Override
    protected void downloadPdf() {
        // The parent's downloadPdf, including its file check and preference reads, runs entirely
        // off the main thread; this call returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @SuppressWarnings("synthetic-access")
            @Override
            public void execute() {
                try {
                    PDFViewerFragment_.super.downloadPdf();
                } catch (Throwable e) {
                    // Errors on the executor thread go to the process-wide default handler instead
                    // of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Usage: builder().pdfUrl(u).title(t).build(). Only pdfUrl is required for the screen to
     * proceed.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PDFViewerFragment_.FragmentBuilder_, PDFViewerFragment> {


        @Override
        public PDFViewerFragment build() {
            // Always creates the subclass so injection and thread dispatch apply.
            PDFViewerFragment_ fragment_ = new PDFViewerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PDFViewerFragment_.FragmentBuilder_ pdfUrl(String pdfUrl) {
            args.putString("pdfUrl", pdfUrl);
            return this;
        }

        public PDFViewerFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
