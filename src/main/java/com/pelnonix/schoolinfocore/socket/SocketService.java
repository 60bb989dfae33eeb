package com.pelnonix.schoolinfocore.socket;

/*
 * Chat socket protocol. The stub server implements the server side of it.
 *
 * Connection
 *   One WebSocket to <base URL> + SOCKET_PATH ("socket"). The base URL is the one that every other
 *   request uses: DeploymentConfiguration's, or the current organization's alternate URL (see
 *   UrlUtils.getAbsoluteUrl), so with "https://host/" the socket is wss://host/socket. The upgrade
 *   request carries the same headers as the REST calls (FillRequestHeaderInterceptor), among them
 *   the user's access token; the server identifies the user from it. The connection is open while
 *   MainActivity is bound to this service. After a drop the service connects again after
 *   RECONNECT_DELAY_MS; the server keeps nothing from the old connection.
 *
 * Frames
 *   Text frames, one JSON object each:
 *       {"event": "<name>", "data": {...}}
 *   <name> is the simple class name of the payload and data is the payload as Gson writes it.
 *   Field names are the Java field names (socket/event/*, model/dto/conversation/*), ids of
 *   conversations are UUID strings and user ids are numbers.
 *
 * Client to server
 *   Subscribe          {"conversationId": "<uuid>"}   receive that conversation's events from now
 *                                                     on; subscribing again to the same id is a
 *                                                     no-op
 *   Unsubscribe        {"conversationId": "<uuid>"}   stop receiving them
 *   UserStartedTyping  {"conversationId": "<uuid>", "userId": <int>}
 *   UserStoppedTyping  {"conversationId": "<uuid>", "userId": <int>}
 *   The server passes both typing events on to every connection subscribed to the conversation.
 *
 * Server to client, sent to every connection subscribed to the conversation concerned
 *   MessageCreatedInConversation         {"conversationId", "message": ConversationMessageModel}
 *       after api/conversations/createmessage; the sender's own connections get it too, which is
 *       how the app marks its message delivered
 *   UserStartedTyping / UserStoppedTyping as received from a client
 *   ConversationRenamed                  {"conversationId", "title"}   after api/conversations/rename
 *   ConversationClosed                   {"conversationId"}            after api/conversations/close
 *   ConversationDeleted                  {"conversationId"}            after api/conversations/delete
 *   ParticipantsAddedToConversation      {"conversationId", "model": ConversationModel with its
 *                                        whole participant list}       after .../addparticipants
 *   ParticipantsRemovedFromConversation  {"conversationId", "userIds": [<int>, ...]}
 *                                        after .../removeparticipants and .../leave
 *   A subscription lasts until Unsubscribe or until the connection closes; the app subscribes
 *   again after each SocketServiceStateChangedEvent that reports a connection.
 */

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.event.SocketServiceStateChangedEvent;
import com.pelnonix.schoolinfocore.network.interceptor.FillRequestHeaderInterceptor;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ChatLogger;
import com.pelnonix.schoolinfocore.service.ChatLogger_;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps the chat WebSocket open while MainActivity is bound to it (see the protocol above). Chat
 * screens subscribe to conversations and register one handler per payload type; handlers run on
 * the main thread. Every change of the connection state is posted as a
 * SocketServiceStateChangedEvent.
 */
public class SocketService extends Service {
    public static final String SOCKET_PATH = "socket";

    private static final long RECONNECT_DELAY_MS = 5000;
    private static final int NORMAL_CLOSURE = 1000;

    /**
     * True while the socket is open. Static so that code without a binding (the push message
     * service) can read it.
     */
    public static final AtomicBoolean isConnected = new AtomicBoolean(false);

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, SocketEventHandler<?>> handlers = new ConcurrentHashMap<>();
    private final Set<UUID> subscriptions = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Runnable reconnectTask = this::reconnect;

    private Gson gson;
    private ChatLogger chatLogger;
    private OkHttpClient client;
    private volatile WebSocket webSocket;
    private boolean bound;

    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gson = GsonProvider.getGson();
        chatLogger = ChatLogger_.getInstance_(this);
        client = new OkHttpClient.Builder()
                .addInterceptor(new FillRequestHeaderInterceptor(this))
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (this) {
            bound = true;
            connect();
        }
        return binder;
    }

    /**
     * Returns false, so the next bind calls onBind again and opens a new connection.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return false;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    public boolean isConnected() {
        return isConnected.get();
    }

    public void subscribe(UUID conversationId) {
        subscriptions.add(conversationId);
        send("Subscribe", conversationIdData(conversationId));
    }

    public void unsubscribe(UUID conversationId) {
        subscriptions.remove(conversationId);
        send("Unsubscribe", conversationIdData(conversationId));
    }

    public void unsubscribeFromAll() {
        for (UUID conversationId : subscriptions) {
            unsubscribe(conversationId);
        }
    }

    /**
     * Registers the handler for its payload type, replacing any handler registered for that type
     * before.
     */
    public <T> void on(SocketEventHandler<T> handler) {
        handlers.put(payloadTypeOf(handler), handler);
    }

    public <T> void off(Class<T> payloadType) {
        handlers.remove(payloadType);
    }

    /**
     * Sends the payload under its simple class name. Nothing is sent while the socket is closed.
     */
    public void emit(Object payload) {
        send(payload.getClass().getSimpleName(), gson.toJsonTree(payload));
    }

    private synchronized void connect() {
        if (webSocket != null) {
            return;
        }
        Request request = new Request.Builder()
                .url(UrlUtils.getAbsoluteUrl(SOCKET_PATH))
                .build();
        chatLogger.info("SocketService: connecting to " + request.url());
        webSocket = client.newWebSocket(request, new Listener());
    }

    private synchronized void reconnect() {
        if (bound) {
            connect();
        }
    }

    private synchronized void close() {
        bound = false;
        mainHandler.removeCallbacks(reconnectTask);
        if (webSocket != null) {
            webSocket.close(NORMAL_CLOSURE, null);
            webSocket = null;
        }
        connectionLost();
    }

    private synchronized void connectionOpened(WebSocket opened) {
        if (opened != webSocket) {
            return;
        }
        chatLogger.info("SocketService: connected");
        setConnected(true);
    }

    /**
     * Called by the listener of the connection that ended. A connection that close() already let
     * go is ignored.
     */
    private synchronized void connectionEnded(WebSocket ended, String reason) {
        if (ended != webSocket) {
            return;
        }
        webSocket = null;
        chatLogger.warning("SocketService: connection " + reason);
        connectionLost();
        if (bound) {
            mainHandler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
        }
    }

    /**
     * The server forgets the subscriptions of a closed connection, so they are dropped here too.
     */
    private void connectionLost() {
        subscriptions.clear();
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        if (isConnected.getAndSet(connected) != connected) {
            Bus.post(new SocketServiceStateChangedEvent(connected));
        }
    }

    private JsonObject conversationIdData(UUID conversationId) {
        JsonObject data = new JsonObject();
        data.addProperty("conversationId", conversationId.toString());
        return data;
    }

    private void send(String event, JsonElement data) {
        WebSocket current = webSocket;
        if (current == null) {
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        current.send(gson.toJson(frame));
    }

    /**
     * Frames whose payload type has no handler are dropped.
     */
    private void receive(String text) {
        JsonObject frame = gson.fromJson(text, JsonObject.class);
        String event = frame.get("event").getAsString();
        for (Class<?> payloadType : handlers.keySet()) {
            if (payloadType.getSimpleName().equals(event)) {
                Object payload = gson.fromJson(frame.get("data"), payloadType);
                mainHandler.post(() -> deliver(payloadType, payload));
                return;
            }
        }
    }

    /**
     * The handler is looked up again on the main thread, so a payload that arrives after off() for
     * its type is not delivered.
     */
    @SuppressWarnings("unchecked")
    private <T> void deliver(Class<T> payloadType, Object payload) {
        SocketEventHandler<T> handler = (SocketEventHandler<T>) handlers.get(payloadType);
        if (handler != null) {
            handler.onSocketEvent(payloadType.cast(payload));
        }
    }

    /**
     * The payload type is the type argument that the handler's class gives SocketEventHandler, as
     * in new SocketEventHandler<ConversationRenamed>() { ... }.
     */
    private static Class<?> payloadTypeOf(SocketEventHandler<?> handler) {
        for (Type type : handler.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == SocketEventHandler.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException("No payload type on " + handler.getClass().getName());
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            connectionOpened(socket);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (socket == webSocket) {
                receive(text);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(NORMAL_CLOSURE, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            connectionEnded(socket, "closed: " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            connectionEnded(socket, "failed: " + t);
        }
    }
}
