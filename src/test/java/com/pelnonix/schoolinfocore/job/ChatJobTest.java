/*
 * Tests a signed-in teacher's chat screens end to end against the stub server, while a second
 * account, the parent, acts only through the REST API and the chat socket. Each test opens the
 * conversation list or a chat through ChatTestBase, then drives the app through views, menu items
 * and dialogs. It checks both what the screen shows and what the server or the parent's socket
 * frames record. The private helpers read server state back as the parent, so an assertion depends
 * on what was stored rather than on what the app displays.
 */
package com.pelnonix.schoolinfocore.job;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.conversation.AddParticipantsFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.ChatFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.ConversationsFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.ViewParticipantsFragment_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.pelnonix.schoolinfocore.job.ListRows.findRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conversations of a signed-in teacher at Lakeside Academy, from the home screen's
 * Messages item; the other participant is the parent.
 */
public class ChatJobTest extends ChatTestBase {

    /**
     * User ids as the server reports them in participant lists and as a message's senderUserId;
     * the assertion on a teacher-sent message expects 2, this constant's value.
     */
    private static final int PARENT = 1;
    private static final int TEACHER = 2;
    private static final int NEW_PARENT = 5;

    /**
     * The parent subscribes before the teacher sends, because a socket frame for a message reaches
     * only sockets already subscribed to that conversation.
     */
    @Test
    public void sendsAMessageThatTheOtherParticipantSeesAndShowsTheirReply() {
        OtherUser parent = otherUser("parent@lakeside.example", "Parent123!");
        parent.subscribe(ALGEBRA);
        MainActivity_ main = openChat("Algebra homework");

        send(main, "See you at 3:15");
        JsonObject seen = parent.awaitFrame("MessageCreatedInConversation", "See you at 3:15");
        assertEquals(2, seen.getAsJsonObject("message").get("senderUserId").getAsInt());

        // Each post gets a fresh random clientId, so the reply counts as a new message and is
        // never matched to an earlier one.
        parent.post("api/conversations/createmessage", "{\"conversationId\":\"" + ALGEBRA + "\",\"clientId\":\""
                + UUID.randomUUID() + "\",\"messageBody\":\"Thanks, see you then\"}");
        RecyclerView messages = main.findViewById(R.id.chatListView);
        waitFor(() -> findRow(messages, "Thanks, see you then") != null);
    }

    /**
     * While the dispatcher is unreachable the send fails and the app shows a toast. The message
     * stays as a row, and tapping it offers a retry. Counting exactly 1 on the server rules out
     * both a lost message and a second copy left over from the failed attempt.
     */
    @Test
    public void aMessageThatFailedToSendIsSentOnceWhenRetried() {
        OtherUser parent = otherUser("parent@lakeside.example", "Parent123!");
        MainActivity_ main = openChat("Algebra homework");

        server.dispatcher().setReachable(false);
        send(main, "Running late");
        waitFor(() -> "Unable to send message".equals(ShadowToast.getTextOfLatestToast()));
        server.dispatcher().setReachable(true);

        RecyclerView messages = main.findViewById(R.id.chatListView);
        waitFor(() -> findRow(messages, "Running late") != null);
        tap(findRow(messages, "Running late"));
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(retry.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> countMessages(parent, "Running late") == 1);
    }

    /**
     * The parent creates the second conversation with participantIds [2], so the teacher is in it
     * and it appears in the teacher's list next to the renamed one.
     */
    @Test
    public void renamesItsConversationAndLeavesOneItJoined() {
        OtherUser parent = otherUser("parent@lakeside.example", "Parent123!");
        parent.subscribe(ALGEBRA);
        String bus = parent.post("api/conversations/create", "{\"orgId\":101,\"participantIds\":[2],\"title\":\"Bus pickup\"}")
                .get("id").getAsString();
        MainActivity_ main = openChat("Algebra homework");

        shadowOf(main).clickMenuItem(R.id.conversationRename);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Algebra make-up quiz");
        tap(rename.getActionButton(DialogAction.POSITIVE));
        // The rename must reach the server and come back to the parent as a ConversationRenamed
        // frame, not just change the toolbar.
        assertEquals("Algebra make-up quiz", parent.awaitFrame("ConversationRenamed", null).get("title").getAsString());
        Toolbar toolbar = main.findViewById(R.id.appToolbar);
        waitFor(() -> "Algebra make-up quiz".contentEquals(toolbar.getTitle()));

        main.onBackPressed();
        RecyclerView list = waitForList(main);
        waitFor(() -> findRow(list, "Algebra make-up quiz") != null && findRow(list, "Bus pickup") != null);
        tap(findRow(list, "Bus pickup"));
        waitFor(() -> current(main) instanceof ChatFragment_);
        shadowOf(main).clickMenuItem(R.id.conversationLeave);
        waitFor(() -> current(main) instanceof ConversationsFragment_);
        // After leaving, the server's participant list for that conversation holds only the
        // parent's id.
        assertEquals(List.of(PARENT), participants(parent, bus));
        RecyclerView listAfter = waitForList(main);
        waitFor(() -> findRow(listAfter, "Algebra make-up quiz") != null && findRow(listAfter, "Bus pickup") == null);
    }

    /**
     * The new participant is added through the app's screens and removed again, and the server's
     * participant list is checked after each step.
     */
    @Test
    public void addsAParticipantAndRemovesThem() {
        OtherUser parent = otherUser("parent@lakeside.example", "Parent123!");
        MainActivity_ main = openChat("Algebra homework");

        shadowOf(main).clickMenuItem(R.id.conversationViewParticipants);
        waitFor(() -> current(main) instanceof ViewParticipantsFragment_);
        tap(main.findViewById(R.id.addParticipantButton));
        waitFor(() -> current(main) instanceof AddParticipantsFragment_);
        RecyclerView candidates = main.findViewById(R.id.addParticipantsListView);
        waitFor(() -> findRow(candidates, "Casey Okafor") != null);
        tap(findRow(candidates, "Casey Okafor"));
        tap(main.findViewById(R.id.addParticipantsDone));
        waitFor(() -> current(main) instanceof ViewParticipantsFragment_);
        assertTrue(participants(parent, ALGEBRA).contains(NEW_PARENT));

        RecyclerView members = main.findViewById(R.id.viewParticipantListView);
        waitFor(() -> findRow(members, "Casey Okafor") != null);
        tap(findRow(members, "Casey Okafor").findViewById(R.id.participantRemoveButton));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> "Removed Casey Okafor".equals(ShadowToast.getTextOfLatestToast()));
        // The order matters: participants returns ids in the server's order, so this checks both
        // who remains and that the original two are unchanged.
        assertEquals(List.of(2, PARENT), participants(parent, ALGEBRA));
        waitFor(() -> findRow(members, "Casey Okafor") == null);
    }

    /**
     * The conversation created last is listed first. A new message moves an older conversation
     * above it. A later refresh that adds an even newer conversation must keep that message-driven
     * order below it.
     */
    @Test
    public void aConversationThatGetsAMessageStaysAboveOlderOnesWhenTheListIsRefreshed() throws Exception {
        OtherUser parent = otherUser("parent@lakeside.example", "Parent123!");
        parent.post("api/conversations/create", "{\"orgId\":101,\"participantIds\":[2],\"title\":\"Bus pickup\"}");
        MainActivity_ main = openConversations();
        RecyclerView list = waitForList(main);
        waitFor(() -> main.isSocketServiceConnected() && isAbove(list, "Bus pickup", "Algebra homework"));
        // With the socket up, a refresh listens for the listed conversations' messages.
        pullToRefresh(main);
        // Waits until the stub server records the teacher's subscription; a message posted earlier
        // would reach no teacher socket, and the live reordering could not happen.
        waitFor(() -> server.dispatcher().isSubscribed(TEACHER, UUID.fromString(ALGEBRA)));

        parent.post("api/conversations/createmessage", "{\"conversationId\":\"" + ALGEBRA + "\",\"clientId\":\""
                + UUID.randomUUID() + "\",\"messageBody\":\"Quiz moved to Friday\"}");
        waitFor(() -> isAbove(list, "Algebra homework", "Bus pickup"));

        parent.post("api/conversations/create", "{\"orgId\":101,\"participantIds\":[2],\"title\":\"Field trip\"}");
        pullToRefresh(main);
        waitFor(() -> isAbove(list, "Field trip", "Algebra homework") && isAbove(list, "Algebra homework", "Bus pickup"));
    }

    /** Pulls the conversation list down, as the user does, and waits until it has loaded again. */
    private static void pullToRefresh(MainActivity_ main) throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.conversationsRefreshLayout);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // by reflection; setRefreshing(true) only shows the spinner and doesn't call the listener,
        // so the test calls it as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The app clears the refreshing state once the reload is done, which marks the end of the
        // refresh.
        waitFor(() -> !refresh.isRefreshing());
    }

    /** Whether the row that shows the first text is laid out above the one that shows the second. */
    private static boolean isAbove(RecyclerView list, String upper, String lower) {
        View upperRow = findRow(list, upper);
        View lowerRow = findRow(list, lower);
        // Returns false while either row is missing, so a waitFor on it keeps polling until both
        // rows are laid out and ordered.
        return upperRow != null && lowerRow != null && list.getChildLayoutPosition(upperRow) < list.getChildLayoutPosition(lowerRow);
    }

    /**
     * Counts, from the algebra conversation's full message list as seen by the given user, the
     * messages whose body equals the text exactly; duplicates each count once.
     */
    private static int countMessages(OtherUser user, String body) {
        int count = 0;
        for (JsonElement message : user.getArray("api/conversations/messages?conversationId=" + ALGEBRA)) {
            if (body.equals(message.getAsJsonObject().get("messageBody").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collects participant user ids in the order the server returns them.
     */
    private static List<Integer> participants(OtherUser user, String conversationId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement participant : user.getArray("api/conversation/participants?conversationId=" + conversationId)) {
            ids.add(participant.getAsJsonObject().get("userId").getAsInt());
        }
        return ids;
    }
}
