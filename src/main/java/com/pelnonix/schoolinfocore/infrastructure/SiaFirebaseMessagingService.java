/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and turns them into Android
 * notifications. When a new token arrives, the previous and current tokens are stored and all
 * subscriptions are sent again. Each data message is parsed into organization, news, conversation
 * and sender fields and checked by canShowNotification against the stored token, the alert setting
 * and the known organizations. A conversation message goes to a per-conversation notification; a
 * news message goes to a news notification followed by a group summary. One static counter
 * supplies PendingIntent request codes and news notification ids, and the NotificationManager is
 * looked up once and cached per instance.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.ConversationService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.socket.SocketService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.MapUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TextDrawable;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class SiaFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessaging";

    /**
     * Null until the first getNotificationManager call, which fills it and reuses it afterwards.
     */
    private NotificationManager notificationManager;

    /**
     * Besides being the group key for news and summary notifications, this string is the tag in
     * every notify call, conversation notifications included.
     */
    private static final String DEFAULT_NOTIFICATION__GROUP = "DefaultGroup";
    /**
     * Group key for conversation notifications; their notify tag is still the default group
     * string.
     */
    private static final String CONVERSATION_NOTIFICATION__GROUP = "ConversationGroup";

    /**
     * Fixed id of the summary notification, so each new summary replaces the previous one. It is
     * also the one id skipped when collecting the notifications to summarize.
     */
    public static final int TYPE_STACK = -1000;

    /**
     * Static, so every instance in the process shares one sequence. It is seeded with the current
     * time in milliseconds truncated to int, and incrementAndGet wraps silently past
     * Integer.MAX_VALUE.
     */
    private static final AtomicInteger REQUEST_ID_COUNTER = new AtomicInteger((int) System.currentTimeMillis());

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Stays null if getToken throws, in which case nothing is stored and no subscription
        // update runs.
        String token = null;

        try {
            token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (token != null) {
            PreferencesManager preferencesManager = PreferencesManager_.getInstance_(getApplicationContext());
            // The current token must be copied to the old slot before it is overwritten, or the
            // previous value is lost.
            preferencesManager.setOldFirebaseToken(preferencesManager.getCurrentFirebaseToken());
            preferencesManager.setCurrentFirebaseToken(token);
            // Runs only after both token writes, so the subscription update sees the new token.
            SubscriptionService_.getInstance_(getApplicationContext()).updateAllSubscriptions();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "FCM Message Received From: " + remoteMessage.getFrom());

        Integer organizationId = null;
        Integer newsItemId = null;
        Integer specialId = null;
        String title = null;
        String message = null;
        String firebaseToken = null;
        UUID conversationId = null;
        Integer senderUserId = null;

        // With an empty data payload every field stays null, and canShowNotification then returns
        // false for the null token and organization.
        if(remoteMessage.getData().size() > 0){
            Map<String, String> data =  remoteMessage.getData();

            organizationId = MapUtils.getInteger(data, "orgId");
            newsItemId = MapUtils.getInteger(data, "newsId");
            specialId = MapUtils.getInteger(data, "special");
            title = MapUtils.getString(data, "contentTitle");
            message = MapUtils.getString(data, "message");
            firebaseToken = MapUtils.getString(data, "deviceId");
            conversationId = MapUtils.getUUID(data, "conversationId");
            senderUserId = MapUtils.getInteger(data, "senderUserId");
        }

        DeploymentConfiguration deploymentConfiguration = DeploymentConfiguration_.getInstance_(getApplicationContext());
        // Makes sure the deployment configuration is set up before canShowNotification reads its
        // organization id.
        if (!deploymentConfiguration.isSetupCompleted()) {
            deploymentConfiguration.setupDeploymentConfiguration(getApplicationContext(), true);
        }

        if (canShowNotification(organizationId, firebaseToken, deploymentConfiguration)) {
            // Both the conversation id and the sender are needed for the chat path; a message with
            // only one of them is handled as news.
            if (conversationId != null && senderUserId != null) {

                if (senderUserId.equals(UserProfileService_.getInstance_(getApplicationContext()).getUserId())) {
                    //Ignore messages from me. If we recently posted a message, we don't need that message back on push notifications.
                    return;
                }

                final ContentTrackerService contentTrackerService = ContentTrackerService_.getInstance_(getApplicationContext());
                final ConversationService conversationService = ConversationService_.getInstance_(getApplicationContext());

                // Runs before the mute check, so cached conversations are marked as updated even
                // when no notification is shown.
                contentTrackerService.contentUpdated(organizationId, ContentCacheType.CONVERSATIONS);

                final ConversationModel conversation = conversationService.getConversationFromCache(organizationId, conversationId);

                if (conversation != null && conversation.isMuted()) {
                    //Don't show notifications for muted conversations.
                    return;
                }

                // The notification is skipped only when the socket is connected and this
                // conversation is the one currently open; if either condition fails, it is shown.
                if (!SocketService.isConnected.get() || !conversationId.equals(MainActivity.ActiveConversationId)) {
                    sendConversationNotification(organizationId, title, message, conversationId, senderUserId);
                }

            } else {
                // Content is marked as updated first. The news notification is posted before the
                // summary so the summary's count of active notifications already includes it.
                ContentTrackerService_.getInstance_(getApplicationContext()).contentUpdated(organizationId, ContentCacheType.NEWS);
                sendNotification(organizationId, title, message, newsItemId, specialId);
                sendStackNotificationIfNeeded(message, organizationId, newsItemId, specialId);
            }
        } else {
            Log.d(TAG, "Cannot show notification");
        }
    }

    /**
     * Returns true only when the push carries the token stored as current, alerts are enabled for
     * its organization, and that organization is the deployment's own or a saved one. A missing
     * token or organization fails at once.
     */
    private boolean canShowNotification(final Integer organizationId, String firebaseToken, final DeploymentConfiguration deploymentConfiguration) {
        if (firebaseToken == null || organizationId == null) {
            return false;
        }

        PreferencesManager preferencesManager = PreferencesManager_.getInstance_(getApplicationContext());

        final String currentFirebaseToken = preferencesManager.getCurrentFirebaseToken();
        // A push addressed to a token other than the stored current one is dropped.
        if (!firebaseToken.equals(currentFirebaseToken)) {
            return false;
        }

        if (!preferencesManager.isMyAlertsEnabled(organizationId)) {
            return false;
        }

        //If this is the default organization, we can always show the notification.
        //If it is a saved organization we also can always show the notification.
        if (deploymentConfiguration.getOrgId() == organizationId) {
            return true;
        }

        // Linear scan of the saved organizations; the first id match allows the notification.
        for (SavedOrganization savedOrg : preferencesManager.getSavedOrganizations()) {
            if (savedOrg.getId() == organizationId) {
                return true;
            }
        }

        return false;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Tapping the notification starts StarterActivity with the organization, news, special and
     * conversation values as extras; null values are passed through as they are. NEW_TASK and
     * CLEAR_TOP are distinct bits, so adding them equals OR-ing them.
     */
    private PendingIntent buildPendingIntent(int organizationId, Integer newsItemId, Integer specialId, String conversationId) {
        Intent intent = StarterActivity_.intent(this)
                .notificationOrgId(organizationId)
                .notificationNewsId(newsItemId)
                .notificationSpecialId(specialId)
                .notificationConversationId(conversationId)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .get();

        // The request code differs for every call, which keeps separate notifications from sharing one
        // PendingIntent. With FLAG_UPDATE_CURRENT, a shared intent would get the newest
        // notification's extras.
        int requestId = REQUEST_ID_COUNTER.incrementAndGet();
        return PendingIntent.getActivity(
                this, requestId, intent, PendingIntent.FLAG_ONE_SHOT + PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * SINGLE_TOP makes an existing MainActivity on top of the stack receive the conversation id
     * instead of a new instance starting. A fresh request code is used for the same reason as in
     * buildPendingIntent.
     */
    private PendingIntent buildPendingIntentForConversation(String conversationId) {
        Intent intent = MainActivity_.intent(this)
                .conversationId(conversationId)
                .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .get();

        int requestId = REQUEST_ID_COUNTER.incrementAndGet();
        return PendingIntent.getActivity(
                this, requestId, intent, PendingIntent.FLAG_ONE_SHOT + PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Tries, in order: the participant from the cache, then from the network, then initials when
     * there is no image link; otherwise the remote image, then initials. The app drawable is the
     * final fallback, so a bitmap is returned in every case.
     */
    private Bitmap getLargeConversationNotificationIcon(int organizationId, int senderUserId) {
        final ConversationService conversationService = ConversationService_.getInstance_(getApplicationContext());

        ConversationParticipantModel participant = conversationService.getParticipantFromCache(organizationId, senderUserId);
        if (participant == null) {
            participant = conversationService.getParticipantOnline(organizationId, senderUserId);
        }

        if (participant != null) {
            if (StringUtils.isNullOrEmpty(participant.getImageLinkOrFileGuid())) {
                Bitmap userBitmap = generateUserImage(participant.getInitials(), participant.getUserName());
                if (userBitmap != null) {
                    return userBitmap;
                }
            } else {
                final GlideUrl glideUrl = new GlideUrl(UrlUtils.getFileResourceUrl(participant.getImageLinkOrFileGuid()));
                // A circle-cropped bitmap is loaded through Glide with automatic disk caching and
                // immediate priority, as a future.
                final FutureTarget<Bitmap> future = GlideApp.with(getApplicationContext())
                        .asBitmap()
                        .load(glideUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(false)
                        .priority(Priority.IMMEDIATE)
                        .circleCrop()
                        .submit();

                try {
                    // Blocks the calling thread until Glide finishes; a failed or interrupted load
                    // falls through to the initials image.
                    Bitmap bitmap = future.get();
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Bitmap userBitmap = generateUserImage(participant.getInitials(), participant.getUserName());
                if (userBitmap != null) {
                    return userBitmap;
                }
            }
        }

        //if everything else fails, return the school app icon
        return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.android_device_icon_86);
    }

    /**
     * Returns null when no initials can be derived or the drawing throws; callers then try their
     * next fallback.
     */
    private Bitmap generateUserImage(String initials, String username) {
        if (StringUtils.isNullOrEmpty(initials) && username != null) {
            // Empty initials fall back to the first character of the user name, for example
            // "maria" gives "m", which is later upper-cased.
            initials = username.substring(0, 1);
        }

        if (StringUtils.isNullOrEmpty(initials)) {
            return null;
        }

        final AppThemeService appThemeService = AppThemeService_.getInstance_(getApplicationContext());
        try {
            // Draws the initials as a round 100dp bitmap in the chat theme colors, with a 1dp
            // border in the chat background color.
            return TextDrawable.builder()
                    .beginConfig()
                    .textColor(appThemeService.getChatMainBackgroundColor())
                    .withBorder(DisplayUtils.dpToPx(1, getApplicationContext()), appThemeService.getChatMainBackgroundColor())
                    .toUpperCase()
                    .endConfig()
                    .buildRoundBitmap(initials, appThemeService.getChatTextColor(), DisplayUtils.dpToPx(100, getApplicationContext()));
        } catch (Exception e) {
            //if the image can't be drawn, let the caller fall back to the next method of generating an image.
            return null;
        }
    }

    /**
     * The large icon is the application icon, scaled to the platform's large notification icon
     * height and width in pixels, with filtering disabled.
     */
    private Bitmap getLargeIcon(ApplicationInfo applicationInfo) {
        int smallIconResId = applicationInfo.icon;

        Resources resources = getResources();
        int iconHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        int iconWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);

        Drawable drawable = ContextCompat.getDrawable(this, smallIconResId);
        // Assumes the application icon resolves to a BitmapDrawable; any exception from this cast
        // is caught by the callers' catch blocks.
        return Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(), iconWidth, iconHeight, false);
    }

    /**
     * On Android O and later the builder is tied to the "newschannel" channel, the same value as
     * SiaNotification's news channel id; earlier versions have no channels. News, conversation and
     * summary notifications all use this builder.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        String CHANNEL_ID = "newschannel";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            return  new NotificationCompat.Builder(this);
        }
    }

    /**
     * Each news notification gets a fresh id, so a later push doesn't replace an earlier one. All of
     * them share the default group so the summary can bundle them.
     */
    private void sendNotification(int organizationId, String title, String message, Integer newsItemId, Integer specialId) {
        Log.d(TAG, "Building notification");

        NotificationManager notificationManager = getNotificationManager();

        PendingIntent pendingIntent = buildPendingIntent(organizationId, newsItemId, specialId, null);

        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            // A NameNotFoundException from this lookup ends up in the catch below, so no
            // notification is posted.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            NotificationCompat.Builder builder = getNotificationBuilder();
            builder.setSmallIcon(getSmallIconResId(info, organizationId))
                    .setLargeIcon(getLargeIcon(info))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setGroup(DEFAULT_NOTIFICATION__GROUP)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

            Notification notification = builder.build();

            // Sound, lights and vibration bits are added on top of what the builder set, along
            // with auto-cancel.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            if (notificationManager != null) {
                // A fresh id per news push keeps each one as its own notification under the shared
                // tag.
                int requestId = REQUEST_ID_COUNTER.incrementAndGet();
                notificationManager.notify(DEFAULT_NOTIFICATION__GROUP, requestId, notification);
                Log.d(TAG, "Showing notification");
            } else {
                Log.d(TAG, "Unable to Show Notification. Notification manager is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Unexpected error", e);
        }
    }

    /**
     * Shows one notification per conversation. A later message replaces the earlier one and is
     * merged into an inbox list when the earlier one is still active.
     */
    private void sendConversationNotification(int organizationId, String title, String message, UUID conversationId, int senderUserId) {
        // The same conversation UUID always gives the same id, so notify replaces the previous
        // notification for that conversation rather than adding one.
        final int notificationId = conversationId.hashCode();
        final NotificationManager notificationManager = getNotificationManager();

        NotificationCompat.InboxStyle inboxStyle = null;

        // Reading active notifications needs API 23; on older versions no merge happens and the
        // new message is shown alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            StatusBarNotification existingNotification = null;

            // Matches on id only, not tag, and keeps the last match.
            for (StatusBarNotification statusBarNotification : notifications) {
                if (notificationId == statusBarNotification.getId()) {
                    existingNotification = statusBarNotification;
                }
            }

            if (existingNotification != null) {
                //Merge the earlier messages of this conversation into an inbox style notification.
                inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle("New messages");

                String oldTitle = (String) existingNotification.getNotification().extras.get(Notification.EXTRA_TITLE);
                // Text lines exist only when the earlier notification was already inbox style;
                // otherwise it was a single message.
                final CharSequence[] messages = (CharSequence[]) existingNotification.getNotification().extras.get(Notification.EXTRA_TEXT_LINES);

                if (messages != null) {
                    final List<CharSequence> list = Arrays.asList(messages);
                    // Keeps at most the last four earlier lines. With six lines, subList(2, 6)
                    // keeps four; with two lines, max(-2, 0) = 0 keeps both. Adding the new
                    // message gives at most five lines.
                    for (CharSequence line : list.subList(Math.max(list.size() - 4, 0), list.size())) {
                        inboxStyle.addLine(StringUtils.dotdotdot(line, 40));
                    }
                } else {
                    // A single earlier message may carry its text as big text or only as plain
                    // content text; the plain text is used when big text is absent.
                    String hugeMessage = (String)existingNotification.getNotification().extras.get(Notification.EXTRA_BIG_TEXT);
                    if (hugeMessage == null) {
                        hugeMessage = (String)existingNotification.getNotification().extras.get(Notification.EXTRA_TEXT);
                    }

                    inboxStyle.addLine(StringUtils.dotdotdot(oldTitle + ": " + hugeMessage, 40));
                }

                inboxStyle.addLine(StringUtils.dotdotdot(title + ": " + message, 40));
            }
        }

        PendingIntent pendingIntent;
        // MainActivity.Running decides the tap target: the running MainActivity directly, or a
        // full start through StarterActivity.
        if (MainActivity.Running) {
            //we are currently running in the activity, so set the intent so it goes to the current activity
            pendingIntent = buildPendingIntentForConversation(conversationId.toString());
        } else {
            //not currently running in the activity, so we need to open the activity
            pendingIntent = buildPendingIntent(organizationId, null, null, conversationId.toString());
        }

        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            NotificationCompat.Builder builder = getNotificationBuilder();
            builder.setSmallIcon(getSmallIconResId(info, organizationId))
                    .setLargeIcon(getLargeConversationNotificationIcon(organizationId, senderUserId))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setGroup(CONVERSATION_NOTIFICATION__GROUP)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

            // The inbox style is used only when an earlier notification was merged; otherwise a
            // big-text style shows the full message.
            if (inboxStyle != null) {
                builder.setStyle(inboxStyle);
            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            if (notificationManager != null) {
                // Tag plus conversation-derived id: reposting with the same pair replaces the
                // earlier notification for this conversation.
                notificationManager.notify(DEFAULT_NOTIFICATION__GROUP, notificationId, notification);
                Log.d(TAG, "Showing notification");
            } else {
                Log.d(TAG, "Unable to Show Notification. Notification manager is null");
            }

        } catch (Exception e) {
            Log.d(TAG, "Unexpected error while building notification: ", e);
        }
    }

    /**
     * Posts a group summary, on API 23 and later, listing the titles of the active notifications
     * once more than one of them is showing.
     */
    private void sendStackNotificationIfNeeded(String message, int organizationId, Integer newsItemId, Integer specialId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            ArrayList<StatusBarNotification> stackNotifications = new ArrayList<>();

            NotificationManager notificationManager = getNotificationManager();
            // Collects every active notification of the app except an existing summary,
            // conversation notifications included.
            for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                if (statusBarNotification.getId() != TYPE_STACK) {
                    stackNotifications.add(statusBarNotification);
                }
            }

            // With one notification no summary is posted; a second one gives a summary listing
            // both titles.
            if (stackNotifications.size() > 1) {
                NotificationCompat.Builder builder = getNotificationBuilder();

                // The summary's title is the latest news message, and its text is a fixed label.
                builder.setContentTitle(message)
                        .setContentText("New notifications");

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (StatusBarNotification statusBarNotification : stackNotifications) {
                    String title = (String) statusBarNotification.getNotification().extras.get(Notification.EXTRA_TITLE);
                    if (title != null) {
                        inboxStyle.addLine(title);
                    }
                }
                inboxStyle.setSummaryText("New notifications");
                builder.setStyle(inboxStyle);

                String packageName = getPackageName();
                PackageManager packageManager = getPackageManager();
                ApplicationInfo info = null;
                try {
                    info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // If the application info cannot be read, the small and large icons are left
                // unset.
                if (info != null) {
                    builder.setSmallIcon(getSmallIconResId(info, organizationId));
                    builder.setLargeIcon(getLargeIcon(info));
                }

                builder.setGroup(DEFAULT_NOTIFICATION__GROUP)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                // Tapping the summary opens the same target as the news item that triggered it.
                PendingIntent contentIntent = buildPendingIntent(organizationId, newsItemId, specialId, null);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.build();
                // -1 sets every default bit at once, replacing rather than adding to the defaults.
                notification.defaults = -1; //sound, vibrate, lights
                getNotificationManager().notify(DEFAULT_NOTIFICATION__GROUP, TYPE_STACK, notification);
            }
        }
    }

    /**
     * Returns the same drawable whatever application info and organization are given.
     */
    private int getSmallIconResId(ApplicationInfo info, int organizationId) {
        return R.drawable.notification_icon;
    }
}
