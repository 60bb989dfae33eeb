/*
 * Tests the school's documents, pictures and offline behaviour against the stub server, and the
 * scheduled job that caches resources. Tests open screens from the home menu and inspect started
 * intents, stored files and toasts. Offline cases cut the network twice: the connectivity manager
 * reports no active network and the stub server is stopped. The caching test runs the job the way
 * the job library's platform service would, then checks Glide's disk cache.
 */
package com.pelnonix.schoolinfocore.job;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.FutureTarget;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.ImageSliderActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment_;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.job.ResourceCachingJob;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import stubserver.StubServer;

import static com.pelnonix.schoolinfocore.job.ListRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lakeside Academy's documents and pictures, online and offline, and the job that caches
 * resources for offline use.
 */
public class ContentJobTest extends HomeMenuTestBase {

    private static final String LUNCH_MENU_PDF = "5eed0000-0000-4000-8000-000000000004";
    private static final String HANDBOOK_PDF = "5eed0000-0000-4000-8000-000000000005";
    private static final String BELL_SCHEDULE_TXT = "5eed0000-0000-4000-8000-000000000006";

    @Test
    public void opensAPdfLinkADocumentAndAPictureFromTheHomeScreen() throws Exception {
        MainActivity_ main = openHome("Lakeside Academy");

        // The menu's Handbook link leads to a PDF, which the app finds out at start.
        String handbookUrl = server.baseUrl() + "FileResource/DownloadFile/" + HANDBOOK_PDF;
        // The app records the link's type in its URL cache at start; tapping before that entry
        // exists would not open the PDF viewer.
        waitFor(() -> PreferencesManager_.getInstance_(main).getUrlCache(handbookUrl) != null);
        openMenu(main, "Handbook");
        // A page count of 1 shows that the PDF was downloaded and rendered, not just that the
        // viewer fragment opened.
        waitFor(() -> current(main) instanceof PDFViewerFragment_
                && ((PDFView) main.findViewById(R.id.pdfView)).getPageCount() == 1);
        main.onBackPressed();
        waitFor(() -> current(main).getView() != null);

        openMenu(main, "Documents");
        tapText(main, "Lunch Menu");
        // peekNextStartedActivity waits without consuming the intent, so the following
        // getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File stored = new File(main.getExternalCacheDir(), view.getData().getLastPathSegment());
        // Decoding as ISO-8859-1 maps every byte to one character, so a plain string inside the
        // binary PDF can be searched for.
        assertTrue(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").contains("(Lunch Menu - Week 1)"));
        main.onBackPressed();
        waitFor(() -> current(main).getView() != null);

        openMenu(main, "Photos");
        tapText(main, "Science Fair");
        tapText(main, "The judges");
        ImageSliderActivity_ slider = Robolectric.buildActivity(ImageSliderActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pictures = slider.findViewById(R.id.imageSliderPager);
        // The slider holds both pictures of the album and opens on index 1, the second one.
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(1, pictures.getCurrentItem());
        // The page whose left edge equals the pager's scroll offset is the visible one; a drawable
        // on it means the image actually loaded.
        waitFor(() -> shownPicture(pictures) != null && shownPicture(pictures).getDrawable() != null);
    }

    @Test
    public void aFolderOpensItsDocumentsAndBackReturnsToTheList() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Documents");
        tapText(main, "Handbooks");
        waitFor(() -> texts(current(main).getView()).equals(" | Bell Schedule | Student Handbook"));
        // The toolbar title follows the open folder, and going back must restore both the list and
        // the title.
        assertEquals("Handbooks", ((Toolbar) main.findViewById(R.id.appToolbar)).getTitle().toString());

        main.onBackPressed();
        waitFor(() -> current(main) instanceof DocumentsFragment_ && current(main).getView() != null
                && texts(current(main).getView()).equals(" | Handbooks | Lunch Menu"));
        assertEquals("Documents", ((Toolbar) main.findViewById(R.id.appToolbar)).getTitle().toString());
    }

    @Test
    public void documentsSeenOnlineAreShownOfflineFromTheCache() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Documents");
        tapText(main, "Lunch Menu");
        // Opening the document once while online stores the copy that the offline part relies on.
        waitFor(() -> shadowOf(main).getNextStartedActivity() != null);
        main.onBackPressed();
        waitFor(() -> current(main).getView() != null);

        // No active network makes the app take its offline path, and the stopped server makes any
        // request that still goes out fail.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StubServer.stop();

        openMenu(main, "Documents");
        waitFor(() -> texts(current(main).getView()).equals(" | Handbooks | Lunch Menu"));
        // The document opened online opens again from its stored copy.
        tapText(main, "Lunch Menu");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(main).getNextStartedActivity().getType());

        // One never downloaded can't open: the user is told there is no network.
        tapText(main, "Handbooks");
        tapText(main, "Student Handbook");
        waitFor(() -> main.getString(R.string.no_network_error_message).equals(ShadowToast.getTextOfLatestToast()));
        // No viewer is started for a document that was never downloaded.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theCachingJobThatTheAppSchedulesStoresAResourceForOfflineUse() throws Exception {
        MainActivity_ main = openHome("Lakeside Academy");
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(ResourceCachingJob.TAG);
        // The app schedules exactly one periodic caching job, which needs a connected network.
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertTrue(request.isPeriodic());
        assertEquals(JobRequest.NetworkType.CONNECTED, request.requiredNetworkType());
        // Before the job runs, the file isn't in the cache, so a later hit can only come from the
        // job.
        assertFalse(isCached(main, BELL_SCHEDULE_TXT));

        // Run as the platform's job service runs a due job.
        JobProxy.Common jobService = new JobProxy.Common(main, new JobCat("ContentJobTest"), request.getJobId());
        JobRequest due = jobService.getPendingRequest(true, false);
        assertNotNull(due);
        Job.Result[] result = new Job.Result[1];
        // The job runs on its own thread so the test thread stays free to poll; the array carries
        // the result out of the lambda.
        Thread jobThread = new Thread(() -> result[0] = jobService.executeJobRequest(due, null));
        jobThread.start();
        waitFor(() -> !jobThread.isAlive());
        assertEquals(Job.Result.SUCCESS, result[0]);

        // With the server stopped, the cache check afterwards can't be satisfied by a fresh
        // download.
        StubServer.stop();
        assertTrue(isCached(main, BELL_SCHEDULE_TXT));
    }

    /**
     * Whether Glide's disk cache holds the file resource as ResourceCachingService fetches it, at
     * screen width.
     */
    private static boolean isCached(Context context, String fileId) throws InterruptedException {
        // The URL includes the width parameter because Glide keys its cache on the full URL, so
        // any other width would miss. With cache-only retrieval, a miss fails the future instead
        // of fetching, and that failure is returned as false.
        FutureTarget<File> cached = GlideApp.with(context).downloadOnly()
                .load(new GlideUrlWithQueryParameter(UrlUtils.getFileResourceUrl(fileId), "width",
                        String.valueOf(DisplayUtils.getScreenWidth())))
                .onlyRetrieveFromCache(true)
                .submit();
        waitFor(cached::isDone);
        try {
            return cached.get().isFile();
        } catch (ExecutionException e) {
            return false;
        }
    }

    /**
     * Returns null when no page's left edge matches the scroll offset, for instance while nothing
     * is laid out yet.
     */
    private static ImageView shownPicture(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return (ImageView) page;
            }
        }
        return null;
    }

    /** Taps the shown text, or the row around it that takes the tap. */
}
