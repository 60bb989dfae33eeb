/*
 * Robolectric tests of the video tour that a standalone build shows at launch, from the starter
 * screen through the tour to the home screen. Robolectric only records the activities that code
 * starts. So each step reads the next started Intent from the shadow and builds the target
 * activity with it. The tour ends either through a root item's button or through the survey of a
 * watched video, whose form page is driven by calling the WebView's client by hand. Ending it sets
 * the completed flag in PreferencesManager_; the first test then checks that a new launch goes
 * straight to the home screen.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.activity.VideoTourActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourStartFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourSurveyFragment_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTourJobTest extends AppTestBase {

    @Before
    public void tourDeployment() {
        // Set before each test builds its StarterActivity_; with these values, openTour expects
        // the starter's next activity to be the tour.
        setManifestValue("AppType", "standalone");
        setManifestValue("OrgId", "101");
        setManifestValue("VideoTourEnabled", "true");
    }

    @Test
    public void theStartButtonEndsTheTourAndTheNextStartSkipsIt() {
        VideoTourActivity_ tour = openTour();
        // Tapping the start item ends the tour at once; openMain then follows the started
        // activities to the home screen.
        tap(rootItem(tour, "Campus Tour"));
        openMain(tour);
        assertTrue(PreferencesManager_.getInstance_(tour).isVideoTourCompleted());

        // A fresh starter after completion: openMain asserts that its next activity leads to
        // MainActivity_, so a tour Intent here would fail the test.
        StarterActivity_ again = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        openMain(again);
    }

    @Test
    public void aWatchedVideoLeadsToItsSurveyAndTheSentSurveyToTheApp() {
        VideoTourActivity_ tour = openTour();
        tap(rootItem(tour, "A Word from the Principal"));
        // Tapping a video item, not the start item, opens that video's survey.
        waitFor(() -> fragment(tour) instanceof VideoTourSurveyFragment_);
        ViewPager pages = fragment(tour).getView().findViewById(R.id.videoSurveyViewPager);
        // The stand-in player completes the started video; the form page follows.
        waitFor(() -> pages.getCurrentItem() == 1);
        WebView form = fragment(tour).getView().findViewById(R.id.videoTourSurveyWebView);
        // The survey page is loaded with externalSubmit set; the app's own button then submits it,
        // as the next steps show.
        assertTrue(shadowOf(form).getLastLoadedUrl().endsWith("VideoTour/Survey/2302?externalSubmit=true"));
        Button submit = fragment(tour).getView().findViewById(R.id.videoTourSurveySubmitButton);

        tap(submit);
        // The button submits by loading a javascript: URL that calls the page's submit().
        assertEquals("javascript:submit();", shadowOf(form).getLastLoadedUrl());
        // It stays disabled until the page reports back.
        assertFalse(submit.isEnabled());
        // The form page reports its outcome by navigating to the app's callback address.
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "siacallback://submitsuccess");
        // Waits until a MaterialDialog is both the latest dialog and showing, since it appears
        // after the callback is handled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog sent = (MaterialDialog) ShadowDialog.getLatestDialog();
        // One video in the tour: the dialog's button starts the app.
        assertEquals("Campus Tour", sent.getActionButton(DialogAction.POSITIVE).getText().toString());
        tap(sent.getActionButton(DialogAction.POSITIVE));
        openMain(tour);
    }

    private static VideoTourActivity_ openTour() {
        // Robolectric starts nothing itself; the starter's launch only records its next Intent,
        // which must point to the tour.
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        Intent toTour = shadowOf(starter).getNextStartedActivity();
        assertEquals(VideoTourActivity_.class.getName(), toTour.getComponent().getClassName());
        VideoTourActivity_ tour = Robolectric.buildActivity(VideoTourActivity_.class, toTour).setup().get();
        // Both root items must be laid out, because rootItem searches only the RecyclerView's
        // present children.
        waitFor(() -> fragment(tour) instanceof VideoTourStartFragment_
                && ((RecyclerView) tour.findViewById(R.id.videoTourRootItemList)).getChildCount() == 2);
        return tour;
    }

    private static Fragment fragment(VideoTourActivity_ tour) {
        return tour.getSupportFragmentManager().findFragmentById(R.id.videoTourFragmentContainer);
    }

    /**
     * Finds the button whose text matches the name exactly. It throws AssertionError so that a
     * missing item fails the test with its name.
     */
    private static Button rootItem(VideoTourActivity_ tour, String name) {
        RecyclerView list = tour.findViewById(R.id.videoTourRootItemList);
        for (int i = 0; i < list.getChildCount(); i++) {
            Button button = list.getChildAt(i).findViewById(R.id.videoTourRootItemButton);
            if (name.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("No tour item " + name);
    }

    /** The launcher (again from the tour, or started anew) goes on to the school's home screen. */
    private static void openMain(Activity from) {
        // A one-element array lets the lambda store the Intent. getNextStartedActivity takes the
        // Intent off Robolectric's queue, so calling it again would not return the same one.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent toMain = next[0];
        // If the tour hands control back to the starter, that starter is built, and its own next
        // Intent is the one checked.
        if (StarterActivity_.class.getName().equals(toMain.getComponent().getClassName())) {
            StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class, toMain).setup().get();
            waitFor(() -> (next[0] = shadowOf(starter).getNextStartedActivity()) != null);
            toMain = next[0];
        }
        assertEquals(MainActivity_.class.getName(), toMain.getComponent().getClassName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, toMain).setup().get();
        // The home screen counts as reached once HomeFragment_ fills the container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);
    }
}
