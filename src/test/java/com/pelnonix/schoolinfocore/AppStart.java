/*
 * Drives the launcher under Robolectric and follows each activity it starts until one settles on
 * texts that stop changing. That last screen is then reported and drawn to a PNG next to the app
 * classes. Robolectric records started activities instead of running them, so the loop builds each
 * next one from its intent.
 */
package com.pelnonix.schoolinfocore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnonix.schoolinfocore.activity.StarterActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the README's start command runs it: the launcher under Robolectric against
 * the stub content server, followed to the first screen that waits for the user. Prints that
 * screen's activity, fragments and visible texts, and saves a picture of it as target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws IOException {
        // setup() takes the launcher through create, start and resume, so it is on screen before
        // the first poll.
        Activity activity = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        StringBuilder texts = new StringBuilder();
        // One-element arrays let the waitFor lambda write values that the loop reads afterwards,
        // since a lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        do {
            // The screen waits for the user once it shows texts that stay the same for two
            // seconds, unless it starts the next screen first.
            Activity shown = activity;
            // Starting from an empty string means the first non-empty texts always reset the
            // two-second clock.
            String[] last = {""};
            long[] since = {System.nanoTime()};
            waitFor(() -> {
                // A started activity is checked first, so a screen that moves on is never taken as
                // settled, however long its texts stayed the same.
                if ((next[0] = shadowOf(shown).getNextStartedActivity()) != null) {
                    return true;
                }
                // Cleared on each poll, so after the loop it holds only the final screen's texts,
                // which are printed further down.
                texts.setLength(0);
                collectTexts(shown.getWindow().getDecorView(), texts);
                if (!texts.toString().equals(last[0])) {
                    last[0] = texts.toString();
                    since[0] = System.nanoTime();
                }
                // An empty screen never counts as settled. If the texts last changed 0.5 s in and
                // the poll runs at 2.6 s, 2.1 s has passed and the screen counts as settled.
                // waitFor fails after 20 seconds, so texts that keep changing fail the test.
                return texts.length() > 0 && System.nanoTime() - since[0] > TimeUnit.SECONDS.toNanos(2);
            });
            if (next[0] != null) {
                activity = startedActivity(next[0]);
            }
        } while (next[0] != null);
        Activity screen = activity;
        System.out.println("Activity: " + screen.getClass().getName());
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                System.out.println("Fragment: " + fragment.getClass().getName());
            }
        }
        System.out.print("Texts:\n" + texts);

        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written into the parent of the app.classes directory.
        File png = new File(new File(System.getProperty("app.classes")).getParentFile(), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png);
        assertTrue(png.length() > 0);
    }

    private static Activity startedActivity(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected, depth first,
        // one indented line each.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
