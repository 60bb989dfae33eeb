/*
 * Robolectric tests of one school's tip line form. Each test opens the home screen, taps the Tip
 * Line tile, waits for the form and its disclaimer, fills the EditTexts and fires the toolbar's
 * send action. Outcomes are read from two places: the tips recorded by the inherited test server's
 * dispatcher and the latest toast. Sending can finish after send() returns, so checks on those
 * outcomes wait instead of reading at once.
 */
package com.pelnonix.schoolinfocore.job;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.TipLineFragment_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sending a tip through Lakeside Academy's tip line.
 */
public class TipLineJobTest extends HomeMenuTestBase {

    @Test
    public void aWrittenTipIsStoredByTheServerAndTheFormEmptied() {
        MainActivity_ main = openHome("Lakeside Academy");
        Fragment tipLine = openTipLine(main);
        EditText tip = tipLine.getView().findViewById(R.id.tipLineTip);
        tip.setText("Someone left the gym door propped open.");
        ((EditText) tipLine.getView().findViewById(R.id.tipLineName)).setText("Pat");

        send(main);

        // Waits for the request to reach the dispatcher; read straight away, the list could still
        // be empty.
        waitFor(() -> !server.dispatcher().tips().isEmpty());
        List<JsonObject> tips = server.dispatcher().tips();
        // Exactly one tip, so a single tap must not post twice.
        assertEquals(1, tips.size());
        assertEquals("Someone left the gym door propped open.", tips.get(0).get("body").getAsString());
        assertEquals("Pat", tips.get(0).get("name").getAsString());
        // The untouched email field is sent as an empty string. A missing key would make get
        // return null, and getAsString would then throw.
        assertEquals("", tips.get(0).get("email").getAsString());
        // The field is emptied only once the send has gone through, so this waits as well.
        waitFor(() -> tip.getText().length() == 0);
        assertEquals("Your tip has been sent. Thank you!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTipWithoutTextIsRefusedByTheForm() {
        MainActivity_ main = openHome("Lakeside Academy");
        Fragment tipLine = openTipLine(main);
        ((EditText) tipLine.getView().findViewById(R.id.tipLineName)).setText("Pat");

        send(main);

        // No wait here: the refusal toast is already shown when send returns, before any request.
        assertEquals("Please enter your tip before sending.", ShadowToast.getTextOfLatestToast());
        // The refused form keeps what was typed.
        assertEquals("Pat", ((EditText) tipLine.getView().findViewById(R.id.tipLineName)).getText().toString());
        assertTrue(server.dispatcher().tips().isEmpty());
    }

    @Test
    public void aTipThatCannotBeSentSaysSoAndStaysInTheForm() {
        MainActivity_ main = openHome("Lakeside Academy");
        Fragment tipLine = openTipLine(main);
        EditText tip = tipLine.getView().findViewById(R.id.tipLineTip);
        tip.setText("The bike rack is broken.");

        // The server is made unreachable before the tap, so this send is the one that fails.
        server.dispatcher().setReachable(false);
        send(main);

        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The bike rack is broken.", tip.getText().toString());
        // After the failure, the file picker can be used again.
        assertTrue(tipLine.getView().findViewById(R.id.tipLineChooseFile).isEnabled());
        assertTrue(server.dispatcher().tips().isEmpty());
    }

    /** From the home screen's Tip Line tile to the form with the server's disclaimer. */
    private static Fragment openTipLine(MainActivity_ main) {
        openMenu(main, "Tip Line");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TipLineFragment_);
        Fragment tipLine = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waiting for the disclaimer, not only for the fragment class, means the form has its
        // content before a test types into it.
        waitFor(() -> texts(tipLine.getView()).contains("Tips are anonymous unless you give your name. In an emergency call 911."));
        return tipLine;
    }

    /** Taps the toolbar's send action. */
    private static void send(MainActivity_ main) {
        Toolbar toolbar = main.findViewById(R.id.appToolbar);
        // Runs the send menu item as a tap on it would, with no flags.
        toolbar.getMenu().performIdentifierAction(R.id.actionSendTip, 0);
        waitFor(() -> true);
    }
}
