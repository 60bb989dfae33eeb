/*
 * Hands push messages straight to SiaFirebaseMessagingService and checks what the app makes of
 * them. A news push becomes one notification whose tap leads through StarterActivity_ to the news
 * item, while a chat push is dropped as long as that chat is on screen. deliver runs the service
 * on a thread of its own and waits for that thread to end, so the notification manager can be
 * inspected right afterwards. Each message carries the device's current Firebase token from
 * PreferencesManager_ as its deviceId. The server dispatcher then reports how many times that
 * token was registered.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.NewsItemDetailsFragment_;
import com.pelnonix.schoolinfocore.infrastructure.SiaFirebaseMessagingService;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications and device registration: the push service is handed the messages
 * that the server would push to the device's token.
 */
public class PushJobTest extends ChatTestBase {

    @Test
    public void aNewsPushOpensItsItemFromTheNotificationAndTheTokenIsRegisteredOnce() throws Exception {
        MainActivity_ main = openHome("Lakeside Academy");
        // This is the token the app holds, so it is the one the server's registration count is
        // looked up by.
        String token = PreferencesManager_.getInstance_(main).getCurrentFirebaseToken();

        deliver(Map.of("orgId", "101", "newsId", "2202", "contentTitle", "Lakeside Academy",
                "message", "Football: Lakers win 28-14", "deviceId", token));
        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's channel must exist, because from Android 8 on a notification posted
        // to a missing channel is not shown.
        assertNotNull(notificationManager().getNotificationChannel(shown.get(0).getChannelId()));

        Application app = RuntimeEnvironment.getApplication();
        // Draining the intents started so far leaves the notification's intent as the next one to
        // be read.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // intents that the screens so far started
        }
        // Sending the content PendingIntent does what a tap on the notification would do.
        shown.get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(StarterActivity_.class.getName(), tapped.getComponent().getClassName());
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class, tapped).setup().get();
        // A one-element array lets the lambda store the intent it found, because locals captured
        // by a lambda must be effectively final.
        Intent[] toMain = new Intent[1];
        waitFor(() -> (toMain[0] = shadowOf(starter).getNextStartedActivity()) != null);
        MainActivity_ opened = Robolectric.buildActivity(MainActivity_.class, toMain[0]).setup().get();
        Toolbar toolbar = opened.findViewById(R.id.appToolbar);
        waitFor(() -> current(opened) instanceof NewsItemDetailsFragment_
                && "Football: Lakers win 28-14".contentEquals(toolbar.getTitle()));

        // A count of exactly one shows the token was not registered again while the push and its
        // notification were handled.
        assertEquals(1, server.dispatcher().deviceRegistrations(token));
    }

    @Test
    public void aChatPushIsNotShownWhileThatChatIsOpen() {
        MainActivity_ main = openChat("Algebra homework");
        Map<String, String> push = Map.of("orgId", "101", "conversationId", ALGEBRA, "senderUserId", "1",
                "contentTitle", "Morgan Rivers", "message", "Is Tuesday still on?",
                "deviceId", PreferencesManager_.getInstance_(main).getCurrentFirebaseToken());

        deliver(push);
        // While the conversation is open, the same chat's push produces no notification.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        main.onBackPressed();
        // After going back, the chat list must be shown before the same push is delivered again.
        waitForList(main);
        deliver(push);
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
    }

    private static NotificationManager notificationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Hands the message to the push service on a thread of its own, as Firebase does. */
    private static void deliver(Map<String, String> data) {
        // A new service instance is set up for every message delivered.
        SiaFirebaseMessagingService service = Robolectric.setupService(SiaFirebaseMessagingService.class);
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage("push", data)));
        delivery.start();
        // Polling until the thread ends means the caller only inspects notifications after
        // onMessageReceived has returned.
        waitFor(() -> !delivery.isAlive());
    }
}
