/*
 * Checks My Alerts against the test server: the switches for the school and its newsfeed
 * categories, and the unread counter the server keeps per device. The app is driven through
 * Robolectric while a separate OkHttp client reads the server's state over plain HTTP. Each change
 * is therefore confirmed on the server and then again in the reloaded screen. The device is
 * identified by the Firebase token the app saved in preferences. get and call build the HTTP
 * requests, and startNext follows the intent a starter queues until a main screen shows home.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Alerts: the device's subscription to a school and to the school's newsfeed categories, and
 * the school's unread counter.
 */
public class MyAlertsJobTest extends HomeMenuTestBase {

    @Test
    public void turnsOffACategoryAndTheSchoolAndSeesThemOffAfterAReload() {
        MainActivity_ main = openHome("Lakeside Academy");
        ListView categories = openMyAlerts(main);
        // General News and School News are on and cannot be changed, and the other two are on and
        // changeable; the sliding tabs show for a school with categories.
        assertEquals("General News=on(fixed), School News=on(fixed), Athletics=on, Fine Arts=on", rows(categories));
        assertTrue(main.findViewById(R.id.slidingTabs).isShown());

        tap(row(categories, "Athletics").findViewById(R.id.newsfeedCategoryToggle));
        String device = PreferencesManager_.getInstance_(main).getCurrentFirebaseToken();
        // The category change is confirmed by the server's own answer for this device, not by the
        // switch state.
        waitFor(() -> get("api/101/NewsfeedCategories?deviceId=" + device).toString().contains("\"name\":\"Athletics\",\"subscribed\":false"));
        Switch school = main.findViewById(R.id.myAlertsEnable);
        assertTrue(school.isChecked());
        tap(school);
        // Turning the school switch off must end the device's subscription on the server.
        waitFor(() -> !get("api/101/Subscription/" + device + "/IsSubscribed").getAsJsonObject().get("result").getAsBoolean());

        main.onBackPressed();
        // After leaving and reopening, the rows and the school switch must match what the server
        // now holds.
        ListView reloaded = openMyAlerts(main);
        assertEquals("General News=on(fixed), School News=on(fixed), Athletics=off, Fine Arts=on", rows(reloaded));
        assertFalse(((Switch) main.findViewById(R.id.myAlertsEnable)).isChecked());
    }

    @Test
    public void aSchoolWithNoCategoriesOffersOnlyItsGeneralNews() {
        MainActivity_ main = openHome("Maple Ridge Secondary School");
        ListView categories = openMyAlerts(main);
        assertEquals("General News=on(fixed)", rows(categories));
        // With only General News, the sliding tabs are not shown.
        assertFalse(main.findViewById(R.id.slidingTabs).isShown());
    }

    @Test
    public void openingTheSchoolAgainResetsItsUnreadCounter() {
        MainActivity_ main = openHome("Lakeside Academy");
        MainActivity_ signedIn = signInFromProfile(main, "parent@lakeside.example", "Parent123!");
        String device = PreferencesManager_.getInstance_(signedIn).getCurrentFirebaseToken();
        String counters = "api/global/Subscription/" + device + "/Subscriptions";
        // Once signed in, the device's counter list holds school 101 at zero.
        waitFor(() -> get(counters).toString().equals("[{\"organizationId\":101,\"badgeCount\":0}]"));

        // The teacher writes in a conversation with the parent: one unread message at the school.
        String token = JsonParser.parseString(call(new Request.Builder().url(server.baseUrl() + "api/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "teacher@lakeside.example")
                        .add("password", "Teacher123!").build()))).getAsJsonObject().get("access_token").getAsString();
        // Sent as the teacher with the access_token from the password grant, this message is the
        // unread one; call fails the test unless the server answers with a success code.
        call(new Request.Builder().url(server.baseUrl() + "api/conversations/createmessage").header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"conversationId\":\"c0a80101-0000-4000-8000-000000000001\",\"messageBody\":\"Quiz moved to Friday\"}")));
        // Asserted without waitFor, since call blocks until each response arrives.
        assertEquals("[{\"organizationId\":101,\"badgeCount\":1}]", get(counters).toString());

        // Starting the app again from the launcher and reaching home must reset the counter on the
        // server to zero.
        startNext(Robolectric.buildActivity(StarterActivity_.class).setup().get());
        waitFor(() -> get(counters).toString().equals("[{\"organizationId\":101,\"badgeCount\":0}]"));
    }

    /** The main screen that the activity starts next, once it shows the home screen. */
    private static MainActivity_ startNext(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails at once if the starter queued anything other than the main screen.
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next[0]).setup().get();
        // Returns only once home fills the container, so the caller's counter poll runs after the
        // school has opened.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);
        return main;
    }

    /** Opens My Alerts from the home screen and waits for the school's categories. */
    private static ListView openMyAlerts(MainActivity_ main) {
        // Both the fragment type and its view are awaited, since the view is used right after.
        waitFor(() -> current(main) instanceof HomeFragment_ && current(main).getView() != null);
        openMenu(main, "My Alerts");
        waitFor(() -> current(main) instanceof MyAlertsTabsFragment_ && current(main).getView() != null);
        ListView categories = current(main).getView().findViewById(R.id.myAlertsCategories);
        // Waits for the first row so callers never read an empty list.
        waitFor(() -> categories.getChildCount() > 0);
        return categories;
    }

    /** Each category row as "name=on" or "name=off", "(fixed)" when its switch can't be changed. */
    private static String rows(ListView categories) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            Switch toggle = row.findViewById(R.id.newsfeedCategoryToggle);
            // For example, a checked but disabled switch named General News yields General
            // News=on(fixed). Rows after the first are joined with a comma and a space, and only
            // rows already laid out are included.
            rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.newsfeedCategoryName)).getText())
                    .append(toggle.isChecked() ? "=on" : "=off").append(toggle.isEnabled() ? "" : "(fixed)");
        }
        return rows.toString();
    }

    private static View row(ListView categories, String name) {
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            // contentEquals compares the String with the CharSequence from getText, which need not
            // be a String.
            if (name.contentEquals(((TextView) row.findViewById(R.id.newsfeedCategoryName)).getText())) {
                return row;
            }
        }
        throw new AssertionError("No category " + name);
    }

    /** What the server answers to a plain GET, as another client sees it. */
    private JsonElement get(String path) {
        // An instance method because it builds the URL from the server's base address.
        return JsonParser.parseString(call(new Request.Builder().url(server.baseUrl() + path)));
    }

    private static String call(Request.Builder request) {
        // A fresh OkHttpClient for each request, with the response closed by try-with-resources; a
        // non-success code fails the test with the code and body in the message.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            assertTrue(response.code() + " " + body, response.isSuccessful());
            return body;
        } catch (IOException e) {
            // Wrapping the IOException lets test methods call this without declaring a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
