package com.pelnonix.schoolinfocore.job;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.ChatFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.ConversationsFragment_;
import com.pelnonix.schoolinfocore.socket.SocketService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static com.pelnonix.schoolinfocore.job.ListRows.findRow;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat job tests share: a teacher of Lakeside Academy signed in and in a conversation,
 * the system's part in binding the chat socket service, and another user of the server (the
 * parent), who is a plain client of its API and chat socket.
 */
abstract class ChatTestBase extends HomeMenuTestBase {

    static final String ALGEBRA = "c0a80101-0000-4000-8000-000000000001";

    private ServiceController<SocketService> socketService;
    private final List<OtherUser> others = new ArrayList<>();

    /** The socket service and the open chat screen are static state that outlives a test. */
    @After
    public void stopSockets() {
        others.forEach(OtherUser::close);
        if (socketService != null) {
            socketService.destroy();
        }
        MainActivity.ActiveConversationId = null;
    }

    /** The teacher signs in from the home screen and opens Messages. */
    MainActivity_ openConversations() {
        MainActivity_ main = signIn(openHome("Lakeside Academy"), "teacher@lakeside.example", "Teacher123!");
        provideSocketService();
        openMenu(main, "Messages");
        return main;
    }

    /** The teacher signs in from the home screen and opens the conversation from Messages. */
    MainActivity_ openChat(String title) {
        MainActivity_ main = openConversations();
        RecyclerView list = waitForList(main);
        waitFor(() -> findRow(list, title) != null);
        tap(findRow(list, title));
        waitFor(() -> current(main) instanceof ChatFragment_ && main.isSocketServiceConnected());
        return main;
    }

    static void send(MainActivity_ main, String text) {
        EditText input = main.findViewById(R.id.chatTextInput);
        input.setText(text);
        tap(main.findViewById(R.id.chatSendButton));
    }

    static RecyclerView waitForList(MainActivity_ main) {
        waitFor(() -> current(main) instanceof ConversationsFragment_ && main.findViewById(R.id.conversationsListView) != null);
        return main.findViewById(R.id.conversationsListView);
    }

    /**
     * Stands in for the system's part in binding SocketService (Robolectric binds no service by
     * itself): the service is created and its binder handed to whoever binds it.
     */
    void provideSocketService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SocketService.class);
        socketService = Robolectric.buildService(SocketService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SocketService.class), socketService.get().onBind(intent));
    }

    /** Signs in on the login screen, as its button on a screen that needs a login opens it. */
    static MainActivity_ signIn(MainActivity_ main, String userName, String password) {
        Intent toLogin = LoginActivity_.intent(main).openedFromMyProfile(true).startOrgId(101).get();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, toLogin).setup().get();
        waitFor(() -> login.findViewById(R.id.loginLoginButton) != null && login.findViewById(R.id.loginLoginButton).isShown());
        ((EditText) login.findViewById(R.id.loginUsername)).setText(userName);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        tap(login.findViewById(R.id.loginLoginButton));
        Intent[] toMain = new Intent[1];
        waitFor(() -> (toMain[0] = shadowOf(login).getNextStartedActivity()) != null
                && MainActivity_.class.getName().equals(toMain[0].getComponent().getClassName()));
        main.finish();
        MainActivity_ signedIn = Robolectric.buildActivity(MainActivity_.class, toMain[0]).setup().get();
        waitFor(() -> current(signedIn) instanceof HomeFragment_);
        return signedIn;
    }

    /** Taps the home grid's item with that label. */

    /**
     * The list row that shows the text, or null. Rows are the layout manager's children, so a row
     * on its way out (its item removed, the removal still animating) no longer counts.
     */

    // ---------------------------------------------------------------- the other user

    OtherUser otherUser(String userName, String password) {
        OtherUser user = new OtherUser(server.baseUrl(), userName, password);
        others.add(user);
        return user;
    }

    /**
     * Another user of the server: signs in at api/token, calls the API with the access token and
     * listens on the chat socket (the protocol at the top of SocketService).
     */
    static final class OtherUser {
        private static final MediaType JSON = MediaType.get("application/json");

        private final OkHttpClient client = new OkHttpClient();
        private final String baseUrl;
        private final String token;
        private final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        private WebSocket socket;
        private volatile boolean open;

        OtherUser(String baseUrl, String userName, String password) {
            this.baseUrl = baseUrl;
            FormBody form = new FormBody.Builder().add("grant_type", "password").add("username", userName)
                    .add("password", password).build();
            token = call(new Request.Builder().url(baseUrl + "api/token").post(form))
                    .getAsJsonObject().get("access_token").getAsString();
        }

        JsonObject post(String path, String json) {
            JsonElement result = call(new Request.Builder().url(baseUrl + path).post(RequestBody.create(JSON, json)));
            return result.isJsonObject() ? result.getAsJsonObject() : null;
        }

        JsonArray getArray(String path) {
            return call(new Request.Builder().url(baseUrl + path)).getAsJsonArray();
        }

        private JsonElement call(Request.Builder request) {
            request.header("Authorization", "Bearer " + token);
            try (Response response = client.newCall(request.build()).execute()) {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    throw new AssertionError(response.code() + " " + body);
                }
                return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        void subscribe(String conversationId) {
            if (socket == null) {
                socket = client.newWebSocket(new Request.Builder().url(baseUrl + SocketService.SOCKET_PATH)
                        .header("Authorization", "Bearer " + token).build(), new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        open = true;
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        frames.add(JsonParser.parseString(text).getAsJsonObject());
                    }
                });
                waitFor(() -> open);
            }
            socket.send("{\"event\":\"Subscribe\",\"data\":{\"conversationId\":\"" + conversationId + "\"}}");
        }

        /** The data of the first frame of the event (whose message has that body, when one is given). */
        JsonObject awaitFrame(String event, String messageBody) {
            JsonObject[] found = new JsonObject[1];
            waitFor(() -> {
                for (JsonObject frame : frames) {
                    JsonObject data = frame.getAsJsonObject("data");
                    if (event.equals(frame.get("event").getAsString()) && (messageBody == null
                            || messageBody.equals(data.getAsJsonObject("message").get("messageBody").getAsString()))) {
                        found[0] = data;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        void close() {
            if (socket != null) {
                socket.close(1000, null);
            }
            client.dispatcher().executorService().shutdown();
        }
    }
}
