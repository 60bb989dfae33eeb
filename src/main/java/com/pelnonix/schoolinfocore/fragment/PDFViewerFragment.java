/*
 * Shows a PDF from a URL inside MainActivity. After its views are bound, it validates the URL and
 * sets the activity title. On a background thread it then reuses a file already recorded as
 * downloaded, or asks FileService to fetch one and marks the URL's cache entry as
 * offline-available on success. loadPdf renders the file in PDFView, with tapped links opened
 * through WebService. handleError reports any failure with a toast and navigates back. Screen
 * rotation is unlocked while the fragment is resumed and pinned to portrait when it pauses.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.local.DownloadedFile;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.web.WebService;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pdf_viewer)
public class PDFViewerFragment extends Fragment {

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Used only by the link handler in loadPdf.
     */
    @Bean
    protected WebService webService;

    @Bean
    protected FileService fileService;

    @FragmentArg
    protected String title;

    /**
     * Key for both the download and the DownloadedFile and UrlCache lookups. A null or empty value
     * aborts the screen.
     */
    @FragmentArg
    protected String pdfUrl;

    @ViewById(R.id.pdfView)
    protected PDFView pdfView;

    /**
     * Set in onAttach. onResume and onPause rely on it being set, which holds while the fragment
     * is attached; handleError checks it for null.
     */
    private MainActivity mainActivity;

    @AfterViews
    protected void afterViewsPDFViewerFragment() {
        // A missing URL counts as a failure up front: a toast and back navigation follow, and no
        // download is attempted.
        if (StringUtils.isNullOrEmpty(pdfUrl)) {
            handleError(null);
            return;
        }

        // With an empty title the activity keeps its current title.
        if (!StringUtils.isNullOrEmpty(title)) {
            mainActivity.setTitle(title);
        }

        downloadPdf();
    }

    /**
     * Runs on a background thread. The progress indicator shown here is hidden on render, in
     * handleError, or in loadPdf when the view is already gone.
     */
    @Background
    protected void downloadPdf() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        // A recorded download is reused only if its file still exists on disk. A record whose file
        // was deleted falls through to a fresh download.
        DownloadedFile downloadedFile = preferencesManager.getDownloadedFile(pdfUrl);
        File destinationFile = downloadedFile != null ? new File(downloadedFile.getLocalPath()) : null;

        if (destinationFile != null && destinationFile.exists()) {
            loadPdf(destinationFile);
        } else {
            // Captured so the callbacks, which FileService runs later, refer to this fragment
            // explicitly.
            PDFViewerFragment currentFragment = PDFViewerFragment.this;

            Runnable onSuccess = () -> {
                DownloadedFile currentDownloadedFile = currentFragment.preferencesManager
                        .getDownloadedFile(currentFragment.pdfUrl);

                // Looks up the cache entry by the resolved URL, flags it as available offline and
                // saves it, then renders the path just recorded for this URL.
                UrlCache urlCache = currentFragment.preferencesManager.getUrlCacheByResolvedUrl(currentFragment.pdfUrl);
                urlCache.setOfflineAvailable(true);
                currentFragment.preferencesManager.addOrUpdateUrlCache(urlCache);

                currentFragment.loadPdf(new File(currentDownloadedFile.getLocalPath()));
            };

            // A download failure is reported without an exception, which handleError accepts as
            // null.
            Runnable onError = () -> currentFragment.handleError(null);

            fileService.addDownloadedFile(pdfUrl, onSuccess, onError);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void loadPdf(File destinationFile) {
        // Reached when the download completes after the view was destroyed; with no view to render
        // into, the method stops here.
        if (pdfView == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        PDFViewerFragment currentFragment = this;

        // Opens at the first page, scrolls vertically, fits pages to the view width and adds a
        // draggable scroll handle.
        pdfView.fromFile(destinationFile)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAntialiasing(true)
                .pageFitPolicy(FitPolicy.WIDTH)
                .scrollHandle(new DefaultScrollHandle(mainActivity))
                .linkHandler(sslLinkTap -> {
                    // Only a tap carrying a non-empty URI is opened in the app; other link taps do
                    // nothing.
                    if (sslLinkTap != null && sslLinkTap.getLink() != null
                            && !StringUtils.isNullOrEmpty(sslLinkTap.getLink().getUri())) {
                        currentFragment.webService.openUrlInApp(sslLinkTap.getLink().getUri(), true, true);
                    }
                }).onError(this::handleError).onRender(page -> {
            ProgressIntentReceiver.broadcastProgressHideIntent(currentFragment.mainActivity);
        }).load();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void handleError(Throwable exception) {
        // Null is allowed and means a failure without an exception, as from the URL check or a
        // failed download.
        if (exception != null) {
            exception.printStackTrace();
        }

        toaster.showToast(R.string.something_went_wrong_try_again);

        // Without an attached activity there is nothing to navigate, so only the toast is shown.
        if (mainActivity != null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            mainActivity.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, rotation follows the user's setting; onPause restores portrait so other
        // screens keep their fixed orientation.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) context;
    }

}
