package stubserver;

/*
 * Stands in for the app's content server: answers every call of network/ApiClientInterface (and
 * api/token, which LoginService and ApiClient post as a form), serves the chat socket of
 * socket/SocketService, and answers for the fixed hosts of fragment/OkaloosaMyGradesFragment
 * (gradebook) and service/PortalDataService and service/PingService (portal data, ping). The state
 * lives in memory, loaded from the seed file at start; the calls change it and later calls see the
 * change. JSON names are the field names of the app's model classes; dates are ISO-8601 text in UTC,
 * as util/DateTimeTypeConverter reads them.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class StubDispatcher extends Dispatcher {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US).withZone(ZoneOffset.UTC);
    private static final Pattern SEED_DATE = Pattern.compile("\\{(today|date)([+-]\\d+)d(?: (\\d{1,2}):(\\d{2}))?}");
    private static final long TOKEN_TTL_SECONDS = Long.getLong("stubserver.tokenTtlSeconds", 3600);
    private static final String MANAGE_CONVERSATIONS = "ManageConversations";
    private static final String FILE_PATH = "FileResource/DownloadFile/";
    /** SocketService.SOCKET_PATH */
    private static final String SOCKET_PATH = "socket";

    /** Resource set names as ContentCacheType names them. */
    private static final List<String> RESOURCE_SETS = List.of("Contacts", "AppSettings", "QuickLinks", "Documents",
            "AppStoreLinks", "Pictures", "Forms", "NewsfeedHeaderSlides", "Sponsors", "Events", "Locations",
            "InfoPages", "AbDays", "News", "VideoTour", "Conversations");
    /** Path parameters that only match whole numbers, so that e.g. api/global/... never matches api/{orgId}/... */
    private static final Set<String> NUMERIC_PARAMS = Set.of("orgId", "countryId", "stateId", "districtId", "classId",
            "contactId", "listHeaderId", "tlId", "sponsorId", "studentIdCardId", "newsId");

    private final String baseUrl;
    private final Object lock = new Object();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();

    // Seeded state
    private final JsonObject seed;
    private final Map<Integer, JsonObject> districts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> orgs = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<UUID, Conversation> conversations = new LinkedHashMap<>();

    // State that only the calls make
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Set<String> retiredDeviceIds = new HashSet<>();
    /** orgId + "/" + deviceId to the id of the student ID card associated with that device. */
    private final Map<String, Integer> cardAssociations = new HashMap<>();
    private final List<HallPass> hallPasses = new ArrayList<>();
    private final List<JsonObject> tips = new ArrayList<>();
    private final List<JsonObject> passwordResetRequests = new ArrayList<>();
    /** Sponsor serves and hits, supply list buy clicks: "orgId/sponsor/id/Served" and the like. */
    private final Map<String, Integer> counters = new TreeMap<>();
    /** api/registerDevice calls by device id. */
    private final Map<String, Integer> deviceRegistrations = new HashMap<>();
    private final Map<WebSocket, SocketConnection> sockets = new LinkedHashMap<>();
    /** False while the network between the app and the server is down (see setReachable). */
    private volatile boolean reachable = true;
    private int nextUserId;
    private int nextHallPassId = 1;

    StubDispatcher(File seedFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        this.seed = expandSeedDates(JsonParser.parseString(Files.readString(seedFile.toPath()))).getAsJsonObject();
        load();
        routes();
    }

    // ---------------------------------------------------------------- state read by tests (no API reads it)

    /** Tips received through api/{orgId}/TipLine, oldest first. */
    public List<JsonObject> tips() {
        synchronized (lock) {
            return new ArrayList<>(tips);
        }
    }

    /** Requests of api/sendResetPasswordEmail that named a known account. */
    public List<JsonObject> passwordResetRequests() {
        synchronized (lock) {
            return new ArrayList<>(passwordResetRequests);
        }
    }

    /** Sponsor serves and hits and supply list buy clicks, by "orgId/sponsor/id/Served" and the like. */
    public Map<String, Integer> counters() {
        synchronized (lock) {
            return new TreeMap<>(counters);
        }
    }

    /** How many times api/registerDevice registered the device id. */
    public int deviceRegistrations(String deviceId) {
        synchronized (lock) {
            return deviceRegistrations.getOrDefault(deviceId, 0);
        }
    }

    /** Whether a chat socket of the user hears the conversation's events. */
    public boolean isSubscribed(int userId, UUID conversationId) {
        synchronized (lock) {
            return sockets.values().stream().anyMatch(s -> s.userId == userId && s.subscriptions.contains(conversationId));
        }
    }

    /**
     * While false, the server is out of the app's reach: every HTTP request is dropped unanswered
     * and changes nothing, as when the network fails on the way. Sockets already open stay open.
     */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    // ---------------------------------------------------------------- routing

    private interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private record Route(String method, String[] pattern, boolean auth, Handler handler) {
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void on(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern.split("/", -1), auth, handler));
    }

    private void routes() {
        boolean open = false;
        boolean auth = true;
        // Token endpoint (LoginService, ApiClient's refresh)
        on("POST", "api/token", open, this::token);
        // Catalogue: countries, states, organizations, districts, portal
        on("GET", "api/global/Countries", open, c -> json(seed.getAsJsonArray("countries")));
        on("GET", "api/global/Countries/{countryId}/States", open, c -> json(statesOf(c.intParam("countryId"))));
        on("GET", "api/global/Countries/{countryId}/States/{stateId}/Organizations", open, this::organizations);
        on("GET", "api/global/Portal/Countries", open, this::portalCountries);
        on("GET", "api/global/Portal/Countries/{countryId}/States", open, this::portalStates);
        on("GET", "api/global/Portal/Countries/{countryId}/States/{stateId}/Organizations", open, this::portalOrganizations);
        on("GET", "api/global/Portal/Search", open, this::portalSearch);
        on("GET", "api/global/bundle/info/{orgId}", open, this::appInfo);
        on("GET", "api/global/Districts/{districtId}/Classes/{classId}", open, this::districtOrganizations);
        on("GET", "api/global/Districts/{districtId}/Organizations", open, this::districtOrganizations);
        on("GET", "api/global/districtPrimaryOrganization", open, this::districtPrimaryOrganization);
        on("GET", "api/global/organization/{orgId}/authoptions", open, c -> json(appSettings(org(c.intParam("orgId"))).get("authOptions")));
        on("GET", "api/global/Districts/{districtId}/AppTheme", open, c -> json(district(c.intParam("districtId")).get("appTheme")));
        on("GET", "api/global/district/{districtId}/setup", open, this::districtSetup);
        on("POST", "api/global/sponsors/stats", open, this::sponsorStats);
        on("GET", "api/global/Subscription/{deviceId}/Subscriptions", open, this::organizationSubscriptions);
        // Accounts and the signed-in user
        on("POST", "api/ldapLogin", open, this::ldapLogin);
        on("POST", "api/cleverLogin", open, this::cleverLogin);
        on("POST", "api/googleAuth", open, this::googleAuth);
        on("POST", "api/googleLogin", open, this::googleLogin);
        on("POST", "api/register", open, this::register);
        on("POST", "api/registerDevice", open, this::registerDevice);
        on("POST", "api/changePassword", auth, this::changePassword);
        on("POST", "api/sendResetPasswordEmail", open, this::sendResetPasswordEmail);
        on("POST", "api/logout", open, this::logout);
        on("GET", "api/me", auth, c -> json(profile(c.user())));
        on("POST", "api/me/profile", auth, this::updateProfile);
        on("POST", "api/me/organizations", auth, this::connectOrganization);
        on("GET", "api/checkaccess/{orgId}", auth, this::checkAccess);
        // Conversations and uploads
        on("GET", "api/conversations/myconversations", auth, this::myConversations);
        on("GET", "api/conversations/availableParticipants", auth, this::availableParticipants);
        on("GET", "api/conversations/attachments", auth, this::conversationAttachments);
        on("GET", "api/conversations/messages", auth, this::conversationMessages);
        on("POST", "api/conversations/create", auth, this::createConversation);
        on("POST", "api/conversations/createmessage", auth, this::createMessage);
        on("POST", "api/conversations/rename", auth, this::renameConversation);
        on("POST", "api/conversations/leave", auth, this::leaveConversation);
        on("POST", "api/conversations/removeparticipants", auth, this::removeParticipants);
        on("POST", "api/conversations/addparticipants", auth, this::addParticipants);
        on("POST", "api/conversations/close", auth, this::closeConversation);
        on("POST", "api/conversations/delete", auth, this::deleteConversation);
        on("POST", "api/conversations/attend", auth, c -> userFlag(c, "attend"));
        on("POST", "api/conversations/mute", auth, c -> userFlag(c, "mute"));
        on("POST", "api/conversations/unmute", auth, c -> userFlag(c, "unmute"));
        on("GET", "api/conversation/participants", auth, this::conversationParticipants);
        on("GET", "api/conversation/{conversationId}", auth, this::getConversation);
        on("POST", "api/files", auth, this::uploadFile);
        on("GET", FILE_PATH + "{id}", open, this::downloadFile);
        // Organization content
        on("GET", "api/{orgId}/Content/Newsfeed", open, this::newsfeed);
        on("GET", "api/{orgId}/Content/News/Page/{page}", open, this::newsPage);
        on("GET", "api/{orgId}/Content/ContactNews/{contactId}", open, this::contactNews);
        on("GET", "api/{orgId}/Content/News/{newsId}", open, this::newsItem);
        on("GET", "api/{orgId}/Content/{resourceSet}/{revision}", open, this::content);
        on("GET", "api/{orgId}/Events/{eventId}/iCal", open, this::eventICal);
        // Subscriptions and alerts
        on("POST", "api/{orgId}/Subscription/Subscribe", open, this::subscribe);
        on("GET", "api/{orgId}/Subscription/{deviceId}/status", open, this::subscriptionStatus);
        on("GET", "api/{orgId}/Subscription/{deviceId}/IsSubscribed", open, this::isSubscribed);
        on("POST", "api/{orgId}/Subscription/ResetCounter", open, this::resetBadgeCounter);
        on("GET", "api/{orgId}/NewsfeedCategories", open, c -> json(categoryList(org(c.intParam("orgId")), null, c.query("deviceId"))));
        on("GET", "api/{orgId}/Contacts/{contactId}/NewsfeedCategories", open, this::contactCategories);
        on("GET", "api/{orgId}/MyAlerts/", open, this::myAlerts);
        // Sponsors and supply lists
        on("GET", "api/{orgId}/Sponsors/Random", open, this::randomSponsor);
        on("POST", "api/{orgId}/Sponsors/{sponsorId}/Serve", open, c -> sponsorCount(c, "Served"));
        on("POST", "api/{orgId}/Sponsors/{sponsorId}/Hit", open, c -> sponsorCount(c, "Clicked"));
        on("GET", "api/{orgId}/SupplyLists", open, this::supplyLists);
        on("GET", "api/{orgId}/SupplyLists/{listHeaderId}/Items", open, c -> json(supplyList(c, c.intParam("listHeaderId")).get("items")));
        on("GET", "api/{orgId}/SupplyLists/{listHeaderId}/Affiliates", open, c -> json(supplyList(c, c.intParam("listHeaderId")).get("affiliates")));
        on("POST", "api/{orgId}/tlStat/{tlId}/targetHit", open, this::supplyListBuy);
        // Hall passes and student ID cards
        on("POST", "api/{orgId}/HallPass/Parameters", open, this::hallPassParameters);
        on("POST", "api/{orgId}/HallPass/Students", open, this::hallPassStudents);
        on("GET", "api/{orgId}/HallPass/Reasons", open, c -> json(hallPassSettings(org(c.intParam("orgId"))).get("reasons")));
        on("GET", "api/{orgId}/HallPass/Teachers", open, this::hallPassTeachers);
        on("GET", "api/{orgId}/HallPass/Active/{deviceId}", open, this::activeHallPass);
        on("POST", "api/{orgId}/HallPass/Issue", open, this::issueHallPass);
        on("POST", "api/{orgId}/HallPass/CheckIn", open, this::checkInHallPass);
        on("GET", "api/{orgId}/HallPass/Remaining/{studentId}", open, this::remainingHallPasses);
        on("GET", "api/{orgId}/HallPass/StudentStatus/{studentIdCardId}", open, this::hallPassStatus);
        on("POST", "api/{orgId}/StudentIdCard/Associate", open, this::associateStudentId);
        on("GET", "api/{orgId}/StudentIdCard/{deviceId}", open, this::studentIdCard);
        on("DELETE", "api/{orgId}/StudentIdCard/{deviceId}", open, this::disassociateStudentId);
        // App options, tip line, app info
        on("POST", "api/{orgId}/AppOptions/CheckPassword", open, this::checkAppPassword);
        on("POST", "api/{orgId}/TipLine", open, this::sendTip);
        on("GET", "api/{orgId}/TipLine/Info", open, this::tipLineInfo);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!reachable) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        try {
            Call call = new Call(request);
            if (request.getMethod().equals("GET") && call.segments.size() == 1
                    && call.segments.get(0).equalsIgnoreCase(SOCKET_PATH)) {
                return socketUpgrade(call);
            }
            for (Route route : routes) {
                if (!route.method.equals(request.getMethod()) || !call.match(route.pattern)) {
                    continue;
                }
                synchronized (lock) {
                    call.authenticate();
                    if (route.auth && call.userId == null) {
                        return unauthorized();
                    }
                    return route.handler.handle(call);
                }
            }
            return error(404, "No route for " + request.getMethod() + " " + request.getRequestUrl().encodedPath());
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(500, String.valueOf(e));
        }
    }

    /**
     * The hosts that the app names by URL, reached through the HTTPS listener: the gradebook and
     * the portal data and ping host, and the file hosts, which serve the same files as the main
     * address. They are told apart by the Host header.
     */
    public MockResponse dispatchFixedHost(RecordedRequest request) {
        String requestHost = String.valueOf(request.getHeader("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        if (requestHost.equals(StubServer.TLS_HOSTS[2]) || requestHost.equals(StubServer.TLS_HOSTS[3])) {
            return dispatch(request);
        }
        try {
            Call call = new Call(request);
            String host = String.valueOf(request.getHeader("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String path = String.join("/", call.segments);
            synchronized (lock) {
                if (host.equals(StubServer.TLS_HOSTS[0]) && path.equalsIgnoreCase("parentportal/PP903.pgm")) {
                    return gradebook(call);
                }
                if (host.equals(StubServer.TLS_HOSTS[1])) {
                    Matcher m = Pattern.compile("static/(\\w+)_PortalData\\.json").matcher(path);
                    if (m.matches()) {
                        return portalData(m.group(1));
                    }
                    if (path.isEmpty()) {
                        return text(200, "text/plain", "OK");
                    }
                }
            }
            return text(404, "text/plain", "Not found: https://" + host + "/" + path);
        } catch (Exception e) {
            e.printStackTrace();
            return text(500, "text/plain", String.valueOf(e));
        }
    }

    /** One request as the handlers see it. */
    private final class Call {
        final RecordedRequest request;
        final HttpUrl url;
        final List<String> segments;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        Integer userId;

        Call(RecordedRequest request) {
            this.request = request;
            this.url = request.getRequestUrl();
            this.segments = url.pathSegments();
            this.body = request.getBody().readByteArray();
        }

        boolean match(String[] pattern) {
            params.clear();
            if (pattern.length != segments.size()) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                String p = pattern[i];
                String s = segments.get(i);
                if (p.startsWith("{")) {
                    String name = p.substring(1, p.length() - 1);
                    if (NUMERIC_PARAMS.contains(name) && !s.matches("-?\\d+")) {
                        return false;
                    }
                    params.put(name, s);
                } else if (!p.equalsIgnoreCase(s)) {
                    return false;
                }
            }
            return true;
        }

        void authenticate() {
            String authorization = request.getHeader("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                return;
            }
            Token token = accessTokens.get(authorization.substring(7).trim());
            if (token != null && token.expires.isAfter(Instant.now()) && users.containsKey(token.userId)) {
                userId = token.userId;
            }
        }

        User user() {
            return userId == null ? null : users.get(userId);
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name) {
            return Integer.parseInt(params.get(name));
        }

        String query(String name) {
            return url.queryParameter(name);
        }

        Integer intQuery(String name) {
            String value = query(name);
            if (value == null || value.isEmpty()) {
                return null;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "The query parameter " + name + " must be a number");
            }
        }

        String header(String name) {
            return request.getHeader(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String text = text().trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                throw new ApiError(400, "The body must be a JSON object");
            }
            return element.getAsJsonObject();
        }

        Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return form;
        }

        Map<String, Part> multipart() {
            return parseMultipart(header("Content-Type"), body);
        }
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        JsonObject template = seed.getAsJsonObject("appSettingsTemplate");
        for (JsonElement e : seed.getAsJsonArray("districts")) {
            districts.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("organizations")) {
            JsonObject org = e.getAsJsonObject();
            orgs.put(org.get("id").getAsInt(), org);
            JsonObject content = org.has("content") ? org.getAsJsonObject("content") : new JsonObject();
            org.add("content", content);
            for (String set : RESOURCE_SETS) {
                if (content.has(set)) {
                    continue;
                }
                if (set.equals("AppSettings")) {
                    JsonObject settings = template.deepCopy();
                    settings.addProperty("orgId", org.get("id").getAsInt());
                    settings.addProperty("organizationName", str(org, "name"));
                    settings.getAsJsonObject("images").add("logo", org.get("logoId"));
                    JsonObject district = districtOf(org);
                    settings.getAsJsonObject("districtInfo").addProperty("name", str(district != null ? district : org, "name"));
                    if (org.has("cancellationInfo")) {
                        // A cancelled organization (CanceledOrgDialogFactory reads this)
                        settings.add("cancellationInfo", org.get("cancellationInfo"));
                    }
                    if (str(org, "appPassword") != null) {
                        // The app asks for the password (PasswordDialogFactory) when it is set
                        settings.getAsJsonObject("passwordOptions").addProperty("passwordProtected", true);
                    }
                    content.add(set, settings);
                } else {
                    JsonObject empty = new JsonObject();
                    // Not a number: api/{orgId}/Content/News/{newsId} would take Content/News/0
                    empty.addProperty("revision", "empty");
                    empty.add("items", new JsonArray());
                    content.add(set, empty);
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            byte[] data = f.has("base64") ? Base64.getDecoder().decode(str(f, "base64")) : str(f, "text").getBytes(StandardCharsets.UTF_8);
            files.put(str(f, "id"), new StoredFile(str(f, "id"), str(f, "name"), str(f, "contentType"), data, null));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = u.get("userId").getAsInt();
            user.userName = str(u, "userName");
            user.email = str(u, "email");
            user.password = str(u, "password");
            user.firstName = str(u, "firstName");
            user.lastName = str(u, "lastName");
            user.photo = str(u, "photo");
            user.mustChangePassword = bool(u, "mustChangePassword");
            user.disablePasswordChange = bool(u, "disablePasswordChange");
            user.forbidChanges = bool(u, "forbidChanges");
            u.getAsJsonArray("systemFunctions").forEach(f -> user.functions.add(f.getAsString()));
            for (JsonElement o : u.getAsJsonArray("organizations")) {
                int orgId = o.getAsJsonObject().get("orgId").getAsInt();
                user.roles.put(orgId, o.getAsJsonObject().get("roleId").getAsInt());
                if (bool(o.getAsJsonObject(), "forbidChangeRole")) {
                    user.fixedRoles.add(orgId);
                }
            }
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
        Instant now = Instant.now();
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            Conversation conversation = new Conversation();
            conversation.id = UUID.fromString(str(c, "id"));
            conversation.orgId = c.get("orgId").getAsInt();
            conversation.title = str(c, "title");
            conversation.ownerId = c.get("ownerId").getAsInt();
            c.getAsJsonArray("participantIds").forEach(p -> conversation.participants.add(p.getAsInt()));
            conversation.createdAt = now.minus(Duration.ofDays(2));
            conversation.lastActivity = conversation.createdAt;
            for (JsonElement m : c.getAsJsonArray("messages")) {
                JsonObject mo = m.getAsJsonObject();
                Message message = new Message();
                message.id = UUID.randomUUID();
                message.clientId = UUID.randomUUID();
                message.body = str(mo, "messageBody");
                message.senderId = mo.get("senderUserId").getAsInt();
                message.createdAt = now.minus(Duration.ofMinutes(mo.get("minutesAgo").getAsLong()));
                if (mo.has("fileIds")) {
                    mo.getAsJsonArray("fileIds").forEach(f -> message.attachments.add(attachmentJson(files.get(f.getAsString()))));
                }
                conversation.messages.add(message);
                conversation.lastActivity = message.createdAt;
            }
            if (!conversation.messages.isEmpty()) {
                conversation.attended.add(conversation.messages.get(conversation.messages.size() - 1).senderId);
            }
            conversations.put(conversation.id, conversation);
        }
    }

    /**
     * Replaces "{today+3d 18:00}" with that date and time as ISO text and "{date-2d}" with that date
     * as display text, counted from today in UTC, so that the seed's events and news stay current.
     */
    private static JsonElement expandSeedDates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(expandSeedDates(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, expandSeedDates(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = SEED_DATE.matcher(element.getAsString());
            if (m.matches()) {
                LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(Integer.parseInt(m.group(2)));
                Instant at = day.atTime(m.group(3) == null ? 0 : Integer.parseInt(m.group(3)),
                        m.group(4) == null ? 0 : Integer.parseInt(m.group(4))).toInstant(ZoneOffset.UTC);
                return new JsonPrimitive(m.group(1).equals("today") ? ISO.format(at) : DISPLAY_DATE.format(at));
            }
        }
        return element;
    }

    // ---------------------------------------------------------------- catalogue: countries, states, organizations, districts, portal

    private JsonObject org(int id) {
        JsonObject org = orgs.get(id);
        if (org == null) {
            throw new ApiError(404, "Unknown organization " + id);
        }
        return org;
    }

    private JsonObject district(int id) {
        JsonObject district = districts.get(id);
        if (district == null) {
            throw new ApiError(404, "Unknown district " + id);
        }
        return district;
    }

    private JsonObject districtOf(JsonObject org) {
        JsonElement districtId = org.get("districtId");
        return districtId == null || districtId.isJsonNull() ? null : districts.get(districtId.getAsInt());
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private JsonArray statesOf(int countryId) {
        JsonArray result = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("states")) {
            if (s.getAsJsonObject().get("countryId").getAsInt() == countryId) {
                result.add(s);
            }
        }
        return result;
    }

    private String nameOf(String arrayName, int id) {
        for (JsonElement e : seed.getAsJsonArray(arrayName)) {
            if (id(e.getAsJsonObject()) == id) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    private MockResponse organizations(Call c) {
        JsonArray result = new JsonArray();
        for (JsonObject org : orgs.values()) {
            if (org.get("countryId").getAsInt() == c.intParam("countryId") && org.get("stateId").getAsInt() == c.intParam("stateId")) {
                result.add(obj("id", id(org), "name", str(org, "name")));
            }
        }
        return json(result);
    }

    /** What the portal lists: the schools that belong to no district, and the districts. */
    private List<JsonObject> portalEntries() {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject org : orgs.values()) {
            if (districtOf(org) == null) {
                entries.add(org);
            }
        }
        entries.addAll(districts.values());
        return entries;
    }

    private static JsonObject selectorItem(JsonObject entry) {
        return obj("id", id(entry), "name", str(entry, "name"), "image", entry.has("logoId") ? entry.get("logoId") : entry.get("flagUrl"));
    }

    private MockResponse portalCountries(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement country : seed.getAsJsonArray("countries")) {
            int countryId = id(country.getAsJsonObject());
            if (portalEntries().stream().anyMatch(e -> e.get("countryId").getAsInt() == countryId)) {
                result.add(selectorItem(country.getAsJsonObject()));
            }
        }
        return json(result);
    }

    private MockResponse portalStates(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement state : statesOf(c.intParam("countryId"))) {
            int stateId = id(state.getAsJsonObject());
            if (portalEntries().stream().anyMatch(e -> e.get("stateId").getAsInt() == stateId)) {
                result.add(obj("id", stateId, "name", str(state.getAsJsonObject(), "name"), "image", null));
            }
        }
        return json(result);
    }

    private MockResponse portalOrganizations(Call c) {
        return json(portalSelection(c.intParam("countryId"), c.intParam("stateId"), null));
    }

    private MockResponse portalSearch(Call c) {
        String query = c.query("query");
        if (query == null || query.isBlank()) {
            throw new ApiError(400, "The query parameter query is required");
        }
        return json(portalSelection(c.intQuery("countryId"), c.intQuery("stateId"), query.trim().toLowerCase(Locale.ROOT)));
    }

    /** Portal entries in the country and state when given, whose name or city contains the query when given. */
    private JsonArray portalSelection(Integer countryId, Integer stateId, String query) {
        JsonArray result = new JsonArray();
        for (JsonObject entry : portalEntries()) {
            if (countryId != null && entry.get("countryId").getAsInt() != countryId
                    || stateId != null && entry.get("stateId").getAsInt() != stateId) {
                continue;
            }
            String text = (str(entry, "name") + " " + str(entry, "city")).toLowerCase(Locale.ROOT);
            if (query == null || text.contains(query)) {
                result.add(selectorItem(entry));
            }
        }
        return result;
    }

    private MockResponse appInfo(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        return json(org.has("appInfo") ? org.get("appInfo") : seed.get("appInfo"));
    }

    private List<JsonObject> schoolsOf(int districtId) {
        district(districtId);
        List<JsonObject> schools = new ArrayList<>();
        for (JsonObject org : orgs.values()) {
            JsonObject district = districtOf(org);
            if (district != null && id(district) == districtId) {
                schools.add(org);
            }
        }
        schools.sort(Comparator.comparingInt(o -> o.get("sortRank").getAsInt()));
        return schools;
    }

    /** Both district routes; the Classes one narrows to the schools of one organization class. */
    private MockResponse districtOrganizations(Call c) {
        JsonArray result = new JsonArray();
        for (JsonObject school : schoolsOf(c.intParam("districtId"))) {
            if (c.param("classId") == null || school.get("organizationClassId").getAsInt() == c.intParam("classId")) {
                result.add(obj("id", id(school), "name", str(school, "name"), "iconUrl", str(school, "logoId")));
            }
        }
        return json(result);
    }

    private MockResponse districtPrimaryOrganization(Call c) {
        Integer districtId = c.intQuery("districtId");
        if (districtId == null) {
            throw new ApiError(400, "The query parameter districtId is required");
        }
        return json(obj("organizationId", district(districtId).get("primaryOrgId").getAsInt()));
    }

    private MockResponse districtSetup(Call c) {
        JsonObject district = district(c.intParam("districtId"));
        return json(obj("districtModel", portalModel(district), "primaryOrgId", district.get("primaryOrgId"),
                "enableQuickSetup", bool(district, "enableQuickSetup"),
                "enableLocationBasedSearch", bool(district, "enableLocationBasedSearch"),
                "forcePrimarySiteSelection", bool(district, "forcePrimarySiteSelection")));
    }

    /** A school or district as PortalAppModel: a district carries its schools in organizations. */
    private JsonObject portalModel(JsonObject entry) {
        boolean isDistrict = districts.containsValue(entry);
        JsonObject model = obj("id", id(entry), "name", str(entry, "name"),
                "country", nameOf("countries", entry.get("countryId").getAsInt()), "city", str(entry, "city"),
                "state", nameOf("states", entry.get("stateId").getAsInt()), "logoId", str(entry, "logoId"),
                "primarySite", bool(entry, "primarySite"), "sortRank", entry.has("sortRank") ? entry.get("sortRank").getAsInt() : 0,
                "active", true, "district", isDistrict, "latitude", entry.get("latitude"), "longitude", entry.get("longitude"));
        if (isDistrict) {
            model.add("organizationTerminology", entry.get("organizationTerminology"));
            model.add("organizationTerminologyPlural", entry.get("organizationTerminologyPlural"));
            JsonArray schools = new JsonArray();
            schoolsOf(id(entry)).forEach(s -> schools.add(portalModel(s)));
            model.add("organizations", schools);
        } else {
            int classId = entry.get("organizationClassId").getAsInt();
            for (JsonElement e : seed.getAsJsonArray("organizationClasses")) {
                JsonObject cls = e.getAsJsonObject();
                if (id(cls) == classId) {
                    model.addProperty("organizationClassId", classId);
                    model.add("organizationClassName", cls.get("name"));
                    model.add("organizationClassImage", cls.get("image"));
                    model.add("organizationClassSortRank", cls.get("sortRank"));
                }
            }
        }
        return model;
    }

    /** The portal host's lists: Default for the US, SiaCanada for Canada. */
    private MockResponse portalData(String name) {
        boolean canada;
        if (name.equals("Default")) {
            canada = false;
        } else if (name.equals("SiaCanada")) {
            canada = true;
        } else {
            return text(404, "text/plain", "No portal data " + name);
        }
        JsonArray apps = new JsonArray();
        for (JsonObject entry : portalEntries()) {
            if ("Canada".equals(nameOf("countries", entry.get("countryId").getAsInt())) == canada) {
                apps.add(portalModel(entry));
            }
        }
        return json(obj("apps", apps));
    }

    // ---------------------------------------------------------------- content and news

    private JsonObject contentSet(JsonObject org, String set) {
        return org.getAsJsonObject("content").getAsJsonObject(set);
    }

    private JsonObject appSettings(JsonObject org) {
        return contentSet(org, "AppSettings");
    }

    /**
     * A revision equal to the current one gets 304 (ContentRestClient's "not changed"); any other,
     * an empty one included, gets the whole set with its current revision.
     */
    private MockResponse content(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        String set = RESOURCE_SETS.stream().filter(s -> s.equalsIgnoreCase(c.param("resourceSet"))).findFirst()
                .orElseThrow(() -> new ApiError(404, "Unknown resource set " + c.param("resourceSet")));
        JsonObject data = contentSet(org, set);
        String revision = str(data, "revision");
        if (revision.equals(c.param("revision"))) {
            return new MockResponse().setResponseCode(304);
        }
        if (set.equals("AppSettings")) {
            JsonObject settings = data.deepCopy();
            settings.add("revision", obj("revisionHash", revision));
            return json(settings);
        }
        JsonArray items = set.equals("News") ? page(newsItems(org), 1, newsPageSize(org)) : data.getAsJsonArray("items");
        if (set.equals("Events")) {
            items = items.deepCopy();
            withIntervals(items);
        }
        return json(dataTree(revision, items));
    }

    /** The events' intervalStr, as the server writes them for display, where the seed leaves them null. */
    private static void withIntervals(JsonArray calendars) {
        for (JsonElement c : calendars) {
            JsonObject calendar = c.getAsJsonObject();
            if (calendar.has("events") && calendar.get("events").isJsonArray()) {
                for (JsonElement e : calendar.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject();
                    if (str(event, "intervalStr") == null && str(event, "start") != null) {
                        String start = DISPLAY_TIME.format(Instant.parse(str(event, "start")));
                        event.addProperty("intervalStr", str(event, "end") == null ? start
                                : start + " - " + DISPLAY_TIME.format(Instant.parse(str(event, "end"))));
                    }
                }
            }
            if (calendar.has("children") && calendar.get("children").isJsonArray()) {
                withIntervals(calendar.getAsJsonArray("children"));
            }
        }
    }

    /** One event as an iCalendar file (an event's iCalUrl), which a calendar app adds when it opens it. */
    private MockResponse eventICal(Call c) {
        int eventId = c.intParam("eventId");
        JsonObject event = findEvent(contentSet(org(c.intParam("orgId")), "Events").getAsJsonArray("items"), eventId);
        if (event == null) {
            throw new ApiError(404, "No event " + eventId);
        }
        DateTimeFormatter ical = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stubserver//EN\r\nBEGIN:VEVENT\r\n")
                .append("UID:event-").append(eventId).append("@stubserver\r\n")
                .append("DTSTAMP:").append(ical.format(Instant.now())).append("\r\n")
                .append("DTSTART:").append(ical.format(Instant.parse(str(event, "start")))).append("\r\n");
        if (str(event, "end") != null) {
            ics.append("DTEND:").append(ical.format(Instant.parse(str(event, "end")))).append("\r\n");
        }
        ics.append("SUMMARY:").append(str(event, "name")).append("\r\n");
        if (str(event, "location") != null) {
            ics.append("LOCATION:").append(str(event, "location")).append("\r\n");
        }
        ics.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
        return text(200, "text/calendar", ics.toString())
                .setHeader("Content-Disposition", "attachment; filename=" + str(event, "name").replace(' ', '_') + ".ics");
    }

    private static JsonObject findEvent(JsonArray calendars, int eventId) {
        for (JsonElement c : calendars) {
            JsonObject calendar = c.getAsJsonObject();
            if (calendar.has("events") && calendar.get("events").isJsonArray()) {
                for (JsonElement e : calendar.getAsJsonArray("events")) {
                    if (e.getAsJsonObject().get("nodeId").getAsInt() == eventId) {
                        return e.getAsJsonObject();
                    }
                }
            }
            if (calendar.has("children") && calendar.get("children").isJsonArray()) {
                JsonObject found = findEvent(calendar.getAsJsonArray("children"), eventId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject dataTree(String revision, JsonArray items) {
        Set<String> resources = new LinkedHashSet<>();
        collectFileIds(items, resources);
        JsonArray resourceArray = new JsonArray();
        resources.forEach(resourceArray::add);
        return obj("revision", obj("revisionHash", revision), "items", items, "resources", resourceArray);
    }

    private void collectFileIds(JsonElement element, Set<String> ids) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(e -> collectFileIds(e.getValue(), ids));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> collectFileIds(e, ids));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("{base}" + FILE_PATH)) {
                value = value.substring(("{base}" + FILE_PATH).length());
            }
            if (files.containsKey(value)) {
                ids.add(value);
            }
        }
    }

    private JsonArray newsItems(JsonObject org) {
        return contentSet(org, "News").getAsJsonArray("items");
    }

    private int newsPageSize(JsonObject org) {
        JsonElement size = contentSet(org, "News").get("pageSize");
        return size == null ? 10 : size.getAsInt();
    }

    /** Page 1 is the first pageSize items. */
    private static JsonArray page(JsonArray items, int page, int pageSize) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * pageSize); i < Math.min(items.size(), page * pageSize) && page > 0; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private static Set<Integer> categoryIdsOf(JsonObject newsItem) {
        Set<Integer> ids = new HashSet<>();
        JsonElement categories = newsItem.get("categoryIds");
        if (categories != null && categories.isJsonArray()) {
            categories.getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
        }
        return ids;
    }

    /**
     * The newsfeed of a device: items for every subscriber, and items of the categories the device
     * follows in this organization. A device without a subscription sees every item.
     */
    private MockResponse newsfeed(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        Integer page = c.intQuery("page");
        Device device = c.query("deviceId") == null ? null : devices.get(c.query("deviceId"));
        Subscription subscription = device == null ? null : device.subscriptions.get(id(org));
        JsonArray items = new JsonArray();
        for (JsonElement item : newsItems(org)) {
            Set<Integer> categories = categoryIdsOf(item.getAsJsonObject());
            if (subscription == null || !subscription.subscribed || categories.isEmpty()
                    || categories.stream().anyMatch(subscription.categories::contains)) {
                items.add(item);
            }
        }
        return json(dataTree(str(contentSet(org, "News"), "revision"), page(items, page == null ? 1 : page, newsPageSize(org))));
    }

    private MockResponse newsPage(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        return json(obj("items", page(newsItems(org), c.intParam("page"), newsPageSize(org))));
    }

    /** One news item, as SingleNewsItemClient asks for the item that a notification names. */
    private MockResponse newsItem(Call c) {
        for (JsonElement item : newsItems(org(c.intParam("orgId")))) {
            if (item.getAsJsonObject().get("nodeId").getAsInt() == c.intParam("newsId")) {
                return json(item);
            }
        }
        throw new ApiError(404, "No news item " + c.param("newsId"));
    }

    private MockResponse contactNews(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        int contactId = c.intParam("contactId");
        Set<Integer> categories = new HashSet<>();
        for (JsonObject category : categories(org)) {
            if (category.has("contactId") && category.get("contactId").getAsInt() == contactId) {
                categories.add(id(category));
            }
        }
        Integer categoryId = c.intQuery("newsFeedCategoryId");
        if (categoryId != null) {
            if (!categories.contains(categoryId)) {
                throw new ApiError(404, "Contact " + contactId + " has no newsfeed category " + categoryId);
            }
            categories = Set.of(categoryId);
        }
        JsonArray items = new JsonArray();
        for (JsonElement item : newsItems(org)) {
            if (categoryIdsOf(item.getAsJsonObject()).stream().anyMatch(categories::contains)) {
                items.add(item);
            }
        }
        return json(dataTree(str(contentSet(org, "News"), "revision"), items));
    }

    /** The node with this id anywhere in a content set's tree, or null. */
    private static JsonObject findNode(JsonArray items, int nodeId) {
        for (JsonElement e : items) {
            JsonObject node = e.getAsJsonObject();
            if (node.get("nodeId").getAsInt() == nodeId) {
                return node;
            }
            JsonElement children = node.get("children");
            if (children != null && children.isJsonArray()) {
                JsonObject found = findNode(children.getAsJsonArray(), nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<JsonObject> leaves(JsonArray items, List<JsonObject> into) {
        for (JsonElement e : items) {
            JsonElement children = e.getAsJsonObject().get("children");
            if (children != null && children.isJsonArray() && children.getAsJsonArray().size() > 0) {
                leaves(children.getAsJsonArray(), into);
            } else {
                into.add(e.getAsJsonObject());
            }
        }
        return into;
    }

    // ---------------------------------------------------------------- subscriptions and alerts

    private List<JsonObject> categories(JsonObject org) {
        List<JsonObject> result = new ArrayList<>();
        if (org.has("newsfeedCategories")) {
            org.getAsJsonArray("newsfeedCategories").forEach(e -> result.add(e.getAsJsonObject()));
        }
        return result;
    }

    private Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, id -> new Device());
    }

    /**
     * A device's subscription to an organization, made on first use: it follows the organization's
     * own categories, not the contacts' ones, and is not yet switched on.
     */
    private Subscription subscription(Device device, JsonObject org) {
        return device.subscriptions.computeIfAbsent(id(org), id -> {
            Subscription s = new Subscription();
            for (JsonObject category : categories(org)) {
                if (!category.has("contactId")) {
                    s.categories.add(id(category));
                }
            }
            return s;
        });
    }

    private Subscription existingSubscription(String deviceId, JsonObject org) {
        Device device = deviceId == null ? null : devices.get(deviceId);
        return device == null ? null : device.subscriptions.get(id(org));
    }

    /**
     * The whole organization (no categoryId) or one category, on or off. A new deviceId that names
     * the device's oldDeviceId takes over everything the old id had; the old id is then reported as
     * needing a new device id.
     */
    private MockResponse subscribe(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject body = c.json();
        String deviceId = str(body, "deviceId");
        if (deviceId == null || deviceId.isBlank()) {
            return fail("deviceId is required");
        }
        String oldDeviceId = str(body, "oldDeviceId");
        if (oldDeviceId != null && !oldDeviceId.equals(deviceId) && devices.containsKey(oldDeviceId)) {
            moveDevice(oldDeviceId, deviceId);
        }
        Subscription subscription = subscription(device(deviceId), org);
        boolean on = bool(body, "subscribe");
        Integer categoryId = intOrNull(body, "categoryId");
        if (categoryId == null) {
            subscription.subscribed = on;
            return ok(on ? "Subscribed to " + str(org, "name") : "Unsubscribed from " + str(org, "name"));
        }
        JsonObject category = categories(org).stream().filter(x -> id(x) == categoryId).findFirst().orElse(null);
        if (category == null) {
            return fail("Unknown newsfeed category " + categoryId);
        }
        if (!on && bool(category, "mandatory")) {
            return fail("The category " + str(category, "name") + " can't be turned off");
        }
        if (on) {
            subscription.categories.add(categoryId);
        } else {
            subscription.categories.remove(categoryId);
        }
        return ok((on ? "Subscribed to " : "Unsubscribed from ") + str(category, "name"));
    }

    private void moveDevice(String oldId, String newId) {
        Device old = devices.remove(oldId);
        retiredDeviceIds.add(oldId);
        Device device = device(newId);
        old.subscriptions.forEach(device.subscriptions::putIfAbsent);
        if (device.userId == null) {
            device.userId = old.userId;
            device.userName = old.userName;
        }
        for (String key : new ArrayList<>(cardAssociations.keySet())) {
            if (key.endsWith("/" + oldId)) {
                cardAssociations.putIfAbsent(key.substring(0, key.length() - oldId.length()) + newId, cardAssociations.remove(key));
            }
        }
        hallPasses.stream().filter(p -> oldId.equals(p.deviceId)).forEach(p -> p.deviceId = newId);
    }

    private MockResponse subscriptionStatus(Call c) {
        Subscription subscription = existingSubscription(c.param("deviceId"), org(c.intParam("orgId")));
        return json(obj("subscribed", subscription != null && subscription.subscribed,
                "needsNewDeviceId", retiredDeviceIds.contains(c.param("deviceId"))));
    }

    private MockResponse isSubscribed(Call c) {
        Subscription subscription = existingSubscription(c.param("deviceId"), org(c.intParam("orgId")));
        return json(obj("result", subscription != null && subscription.subscribed));
    }

    private MockResponse resetBadgeCounter(Call c) {
        Subscription subscription = existingSubscription(str(c.json(), "deviceId"), org(c.intParam("orgId")));
        if (subscription == null) {
            return fail("This device has no subscription to organization " + c.intParam("orgId"));
        }
        subscription.badgeCount = 0;
        return ok("Badge counter reset");
    }

    private MockResponse organizationSubscriptions(Call c) {
        JsonArray result = new JsonArray();
        Device device = devices.get(c.param("deviceId"));
        if (device != null) {
            device.subscriptions.forEach((orgId, s) -> {
                if (s.subscribed) {
                    result.add(obj("organizationId", orgId, "badgeCount", s.badgeCount));
                }
            });
        }
        return json(result);
    }

    private JsonObject categoryJson(JsonObject category, Subscription subscription) {
        boolean mandatory = bool(category, "mandatory");
        boolean subscribed = mandatory || (subscription != null ? subscription.categories.contains(id(category)) : !category.has("contactId"));
        return obj("id", id(category), "name", str(category, "name"), "subscribed", subscribed, "disabled", mandatory);
    }

    /** The categories of the organization itself (contactId null) or of one contact, for one device. */
    private JsonArray categoryList(JsonObject org, Integer contactId, String deviceId) {
        Subscription subscription = existingSubscription(deviceId, org);
        JsonArray result = new JsonArray();
        for (JsonObject category : categories(org)) {
            Integer owner = intOrNull(category, "contactId");
            if (contactId == null ? owner == null : contactId.equals(owner)) {
                result.add(categoryJson(category, subscription));
            }
        }
        return result;
    }

    private MockResponse contactCategories(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        if (findNode(contentSet(org, "Contacts").getAsJsonArray("items"), c.intParam("contactId")) == null) {
            throw new ApiError(404, "Unknown contact " + c.intParam("contactId"));
        }
        return json(categoryList(org, c.intParam("contactId"), c.query("deviceId")));
    }

    /** The device comes from the X-DeviceId header, as FillRequestHeaderInterceptor sends it. */
    private MockResponse myAlerts(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        String deviceId = c.header("X-DeviceId");
        Map<Integer, JsonArray> byContact = new LinkedHashMap<>();
        JsonArray subscribedIds = new JsonArray();
        Subscription subscription = existingSubscription(deviceId, org);
        for (JsonObject category : categories(org)) {
            JsonObject item = categoryJson(category, subscription);
            if (item.get("subscribed").getAsBoolean()) {
                subscribedIds.add(id(category));
            }
            Integer contactId = intOrNull(category, "contactId");
            if (contactId != null) {
                byContact.computeIfAbsent(contactId, x -> new JsonArray()).add(item);
            }
        }
        JsonArray contactCategories = new JsonArray();
        byContact.forEach((contactId, list) -> {
            JsonObject contact = findNode(contentSet(org, "Contacts").getAsJsonArray("items"), contactId);
            contactCategories.add(obj("contactId", contactId, "contactName", contact == null ? null : str(contact, "name"),
                    "contactImage", contact == null ? null : str(contact, "image"), "categories", list));
        });
        return json(obj("organizationCategories", categoryList(org, null, deviceId), "contactCategories", contactCategories,
                "subscribedCategoryIds", subscribedIds));
    }

    // ---------------------------------------------------------------- sponsors and supply lists

    private List<JsonObject> sponsors(JsonObject org) {
        return leaves(contentSet(org, "Sponsors").getAsJsonArray("items"), new ArrayList<>());
    }

    private MockResponse randomSponsor(Call c) {
        List<JsonObject> sponsors = new ArrayList<>();
        for (JsonObject sponsor : sponsors(org(c.intParam("orgId")))) {
            if (!bool(sponsor, "disableBanner")) {
                sponsors.add(sponsor);
            }
        }
        return sponsors.isEmpty() ? new MockResponse().setResponseCode(204) : json(sponsors.get(random.nextInt(sponsors.size())));
    }

    private MockResponse sponsorCount(Call c, String hitType) {
        JsonObject org = org(c.intParam("orgId"));
        int sponsorId = c.intParam("sponsorId");
        if (sponsors(org).stream().noneMatch(s -> s.get("nodeId").getAsInt() == sponsorId)) {
            throw new ApiError(404, "Unknown sponsor " + sponsorId);
        }
        counters.merge(id(org) + "/sponsor/" + sponsorId + "/" + hitType, 1, Integer::sum);
        return ok(hitType + " recorded");
    }

    private MockResponse sponsorStats(Call c) {
        JsonElement stats = c.json().get("stats");
        if (stats == null || !stats.isJsonArray()) {
            return fail("stats is required");
        }
        for (JsonElement e : stats.getAsJsonArray()) {
            JsonObject stat = e.getAsJsonObject();
            counters.merge(stat.get("orgId").getAsInt() + "/sponsor/" + stat.get("sponsorId").getAsInt() + "/" + str(stat, "hitType"), 1, Integer::sum);
        }
        return ok(stats.getAsJsonArray().size() + " statistics recorded");
    }

    private JsonArray supplyListsOf(JsonObject org) {
        return org.has("supplyLists") ? org.getAsJsonArray("supplyLists") : new JsonArray();
    }

    private MockResponse supplyLists(Call c) {
        JsonArray result = new JsonArray();
        supplyListsOf(org(c.intParam("orgId"))).forEach(e -> result.add(obj("id", id(e.getAsJsonObject()), "name", str(e.getAsJsonObject(), "name"))));
        return json(result);
    }

    private JsonObject supplyList(Call c, int listId) {
        for (JsonElement e : supplyListsOf(org(c.intParam("orgId")))) {
            if (id(e.getAsJsonObject()) == listId) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, "Unknown supply list " + listId);
    }

    private MockResponse supplyListBuy(Call c) {
        supplyList(c, c.intParam("tlId"));
        String retailer = c.query("retailer");
        if (retailer == null || retailer.isBlank()) {
            return fail("retailer is required");
        }
        counters.merge(c.intParam("orgId") + "/supplyList/" + c.intParam("tlId") + "/" + retailer, 1, Integer::sum);
        return ok("Recorded");
    }

    // ---------------------------------------------------------------- hall passes and student ID cards

    private JsonObject hallPassSettings(JsonObject org) {
        if (!org.has("hallPass")) {
            throw new ApiError(404, str(org, "name") + " has no hall passes");
        }
        return org.getAsJsonObject("hallPass");
    }

    private JsonObject teacher(JsonObject org, int contactId) {
        for (JsonElement e : hallPassSettings(org).getAsJsonArray("teachers")) {
            if (e.getAsJsonObject().get("contactId").getAsInt() == contactId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> cards(JsonObject org) {
        List<JsonObject> cards = new ArrayList<>();
        if (org.has("studentIdCards")) {
            org.getAsJsonArray("studentIdCards").forEach(e -> cards.add(e.getAsJsonObject()));
        }
        return cards;
    }

    private JsonObject card(JsonObject org, int cardId) {
        return cards(org).stream().filter(card -> id(card) == cardId).findFirst().orElse(null);
    }

    private JsonObject associatedCard(JsonObject org, String deviceId) {
        Integer cardId = deviceId == null ? null : cardAssociations.get(id(org) + "/" + deviceId);
        return cardId == null ? null : card(org, cardId);
    }

    private static String fullName(JsonObject card) {
        return str(card, "firstName") + " " + str(card, "lastName");
    }

    private MockResponse hallPassTeachers(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement e : hallPassSettings(org(c.intParam("orgId"))).getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            result.add(obj("contactId", t.get("contactId").getAsInt(), "fullName", str(t, "fullName"), "hasPin", str(t, "pin") != null));
        }
        return json(result);
    }

    /** Null when the teacher exists and the PIN is right (or the teacher has none), else the failure. */
    private String checkTeacherPin(JsonObject org, int contactId, String pin, boolean pinRequired) {
        JsonObject teacher = teacher(org, contactId);
        if (teacher == null) {
            return "Unknown teacher " + contactId;
        }
        String teacherPin = str(teacher, "pin");
        if (teacherPin == null) {
            return pinRequired ? str(teacher, "fullName") + " has no PIN" : null;
        }
        return teacherPin.equals(pin) ? null : "Invalid PIN";
    }

    private MockResponse hallPassParameters(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject body = c.json();
        String failure = checkTeacherPin(org, intOr(body, "contactId", 0), str(body, "pin"), false);
        return failure != null ? fail(failure) : okResult(new JsonObject());
    }

    private MockResponse hallPassStudents(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject body = c.json();
        String failure = checkTeacherPin(org, intOr(body, "contactId", 0), str(body, "pin"), false);
        if (failure != null) {
            return fail(failure);
        }
        JsonArray students = new JsonArray();
        cards(org).forEach(card -> students.add(obj("studentId", id(card), "fullName", fullName(card))));
        return okResult(students);
    }

    private int passesLeftToday(JsonObject org, int cardId) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        long used = hallPasses.stream().filter(p -> p.orgId == id(org) && Integer.valueOf(cardId).equals(p.cardId)
                && p.createdAt.atZone(ZoneOffset.UTC).toLocalDate().equals(today)).count();
        return (int) Math.max(0, hallPassSettings(org).get("passesPerDay").getAsInt() - used);
    }

    private JsonObject hallPassJson(HallPass pass) {
        return obj("hallPassId", pass.id, "issuedAt", ISO.format(pass.issuedAt), "expiration", pass.expiration,
                "systemTime", ISO.format(Instant.now()), "issuedToName", pass.issuedToName,
                "issuedToImageUrl", pass.issuedToImage, "issuedByName", pass.issuedByName,
                "issuedByImageUrl", pass.issuedByImage, "reasonString", pass.reason);
    }

    /** Passes of the student (when there is one) or else of the device, in the given status. */
    private List<HallPass> passesOf(int orgId, Integer cardId, String deviceId, String status) {
        List<HallPass> result = new ArrayList<>();
        for (HallPass pass : hallPasses) {
            if (pass.orgId == orgId && pass.status.equals(status)
                    && (cardId != null ? cardId.equals(pass.cardId) : pass.cardId == null && deviceId != null && deviceId.equals(pass.deviceId))) {
                result.add(pass);
            }
        }
        return result;
    }

    /**
     * Issues a pass to the chosen student, or to the device's associated student, or to the device.
     * A student or device that already has an active pass gets the new one as pending; it becomes
     * active when the active one is checked in.
     */
    private MockResponse issueHallPass(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject body = c.json();
        int contactId = intOr(body, "contactId", 0);
        boolean pinRequired = appSettings(org).getAsJsonObject("hallPassSettings").get("issueRequiresPin").getAsBoolean();
        String failure = checkTeacherPin(org, contactId, str(body, "pin"), pinRequired);
        if (failure != null && (pinRequired || teacher(org, contactId) == null)) {
            return fail(failure);
        }
        Integer expires = intOrNull(body, "expires");
        if (expires == null || expires <= 0) {
            return fail("Enter how many minutes the hall pass lasts");
        }
        String reason = null;
        Integer reasonId = intOrNull(body, "reasonId");
        if (reasonId != null) {
            for (JsonElement e : hallPassSettings(org).getAsJsonArray("reasons")) {
                if (e.getAsJsonObject().get("reasonId").getAsInt() == reasonId) {
                    reason = str(e.getAsJsonObject(), "reason");
                }
            }
            if (reason == null) {
                return fail("Unknown reason " + reasonId);
            }
        } else if (str(body, "otherReason") != null && !str(body, "otherReason").isBlank()) {
            reason = str(body, "otherReason").trim();
        } else {
            return fail("Choose a reason");
        }
        String deviceId = str(body, "deviceId");
        Integer studentId = intOrNull(body, "studentId");
        JsonObject card;
        if (studentId != null && studentId > 0) {
            card = card(org, studentId);
            if (card == null) {
                return fail("Unknown student " + studentId);
            }
        } else {
            card = associatedCard(org, deviceId);
        }
        if (card == null && (deviceId == null || deviceId.isBlank())) {
            return fail("Choose a student");
        }
        if (card != null && passesLeftToday(org, id(card)) == 0) {
            return fail(fullName(card) + " has no hall passes left today");
        }
        JsonObject teacher = teacher(org, contactId);
        HallPass pass = new HallPass();
        pass.id = nextHallPassId++;
        pass.orgId = id(org);
        pass.cardId = card == null ? null : id(card);
        pass.deviceId = deviceId;
        pass.reason = reason;
        pass.expiration = expires;
        pass.createdAt = Instant.now();
        pass.issuedAt = pass.createdAt;
        pass.issuedToName = card != null ? fullName(card) : c.user() != null ? c.user().fullName() : "Student";
        pass.issuedToImage = card != null ? str(card, "imageUrl") : c.user() != null ? c.user().photo : null;
        pass.issuedByName = str(teacher, "fullName");
        pass.issuedByImage = str(teacher, "image");
        pass.status = passesOf(pass.orgId, pass.cardId, deviceId, "Active").isEmpty() ? "Active" : "Pending";
        hallPasses.add(pass);
        return okResult(hallPassJson(pass));
    }

    private MockResponse checkInHallPass(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject body = c.json();
        int passId = intOr(body, "hallPassId", 0);
        HallPass pass = hallPasses.stream().filter(p -> p.id == passId && p.orgId == id(org) && p.status.equals("Active")).findFirst().orElse(null);
        if (pass == null) {
            return fail("Hall pass " + passId + " is not active");
        }
        String deviceId = str(body, "deviceId");
        JsonObject card = associatedCard(org, deviceId);
        if (!(deviceId != null && deviceId.equals(pass.deviceId) || card != null && pass.cardId != null && id(card) == pass.cardId)) {
            return fail("This hall pass was issued to another device");
        }
        if (appSettings(org).getAsJsonObject("hallPassSettings").get("checkinRequiresPin").getAsBoolean()) {
            String failure = checkTeacherPin(org, intOr(body, "teacherContactId", 0), str(body, "teacherPin"), true);
            if (failure != null) {
                return fail(failure);
            }
        }
        pass.status = "CheckedIn";
        List<HallPass> pending = passesOf(pass.orgId, pass.cardId, pass.deviceId, "Pending");
        if (!pending.isEmpty()) {
            pending.get(0).status = "Active";
            pending.get(0).issuedAt = Instant.now();
        }
        return ok("Checked in");
    }

    /** The active pass of the device, or of the student associated with it; 204 when there is none. */
    private MockResponse activeHallPass(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        String deviceId = c.param("deviceId");
        JsonObject card = associatedCard(org, deviceId);
        for (HallPass pass : hallPasses) {
            if (pass.orgId == id(org) && pass.status.equals("Active")
                    && (deviceId.equals(pass.deviceId) || card != null && pass.cardId != null && id(card) == pass.cardId)) {
                return json(hallPassJson(pass));
            }
        }
        return new MockResponse().setResponseCode(204);
    }

    private MockResponse remainingHallPasses(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject card = cards(org).stream().filter(x -> c.param("studentId").equals(str(x, "studentId"))).findFirst()
                .orElseThrow(() -> new ApiError(404, "Unknown student " + c.param("studentId")));
        return json(obj("remainingHallPasses", passesLeftToday(org, id(card))));
    }

    private MockResponse hallPassStatus(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject card = card(org, c.intParam("studentIdCardId"));
        if (card == null) {
            throw new ApiError(404, "Unknown student ID card " + c.intParam("studentIdCardId"));
        }
        List<HallPass> active = passesOf(id(org), id(card), null, "Active");
        JsonArray pending = new JsonArray();
        passesOf(id(org), id(card), null, "Pending").forEach(p -> pending.add(hallPassJson(p)));
        return json(obj("activeHallPass", active.isEmpty() ? null : hallPassJson(active.get(0)), "pendingHallPasses", pending));
    }

    private MockResponse associateStudentId(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        JsonObject body = c.json();
        String deviceId = str(body, "deviceId");
        if (deviceId == null || deviceId.isBlank()) {
            return fail("deviceId is required");
        }
        String studentId = str(body, "studentId") == null ? "" : str(body, "studentId").trim();
        String lastName = str(body, "lastName") == null ? "" : str(body, "lastName").trim();
        for (JsonObject card : cards(org)) {
            if (studentId.equals(str(card, "studentId")) && lastName.equalsIgnoreCase(str(card, "lastName"))) {
                cardAssociations.put(id(org) + "/" + deviceId, id(card));
                return ok("This device now shows the ID card of " + fullName(card));
            }
        }
        return fail("No student matches that student ID and last name");
    }

    private MockResponse studentIdCard(Call c) {
        JsonObject card = associatedCard(org(c.intParam("orgId")), c.param("deviceId"));
        if (card == null) {
            throw new ApiError(404, "No student ID card is associated with this device");
        }
        return json(card);
    }

    private MockResponse disassociateStudentId(Call c) {
        if (cardAssociations.remove(org(c.intParam("orgId")).get("id").getAsInt() + "/" + c.param("deviceId")) == null) {
            return fail("No student ID card is associated with this device");
        }
        return ok("Student ID card removed from this device");
    }

    // ---------------------------------------------------------------- app options, tip line

    private MockResponse checkAppPassword(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        String expected = str(org, "appPassword");
        if (expected == null) {
            return ok("This app has no password");
        }
        return expected.equals(str(c.json(), "password")) ? ok("Password accepted") : fail("Incorrect password");
    }

    private MockResponse sendTip(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        Map<String, Part> parts = c.multipart();
        String body = parts.containsKey("body") ? parts.get("body").text() : null;
        if (body == null || body.isBlank()) {
            return fail("Write your tip first");
        }
        JsonObject tip = obj("orgId", id(org), "body", body, "name", partText(parts, "name"), "email", partText(parts, "email"),
                "phone", partText(parts, "phone"), "receivedAt", ISO.format(Instant.now()));
        Part attachment = parts.values().stream().filter(p -> p.fileName != null).findFirst().orElse(null);
        if (attachment != null) {
            tip.addProperty("attachment", storeFile(attachment, null).id);
        }
        tips.add(tip);
        return ok("Thank you, your tip was sent to " + str(org, "name"));
    }

    private MockResponse tipLineInfo(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        return json(obj("disclaimerText", str(org, "tipLineDisclaimer")));
    }

    // ---------------------------------------------------------------- accounts, tokens, profile

    private User findUser(String name) {
        if (name == null) {
            return null;
        }
        for (User user : users.values()) {
            if (name.trim().equalsIgnoreCase(user.userName) || name.trim().equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject issueTokens(User user) {
        Token token = new Token(randomToken(), randomToken(), user.id, Instant.now().plusSeconds(TOKEN_TTL_SECONDS));
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        user.lastLogin = Instant.now();
        return obj("access_token", token.access, "token_type", "bearer", "expires_in", TOKEN_TTL_SECONDS,
                "refresh_token", token.refresh, "userName", user.userName);
    }

    private String randomToken() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
    }

    private void revoke(Token token) {
        accessTokens.remove(token.access);
        refreshTokens.remove(token.refresh);
    }

    /** The OAuth token endpoint: password and refresh_token grants, errors with their OAuth names. */
    private MockResponse token(Call c) {
        Map<String, String> form = c.form();
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            User user = findUser(form.get("username"));
            if (user == null || !user.password.equals(form.get("password"))) {
                return json(400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
            }
            return json(issueTokens(user));
        }
        if ("refresh_token".equals(grant)) {
            Token token = form.get("refresh_token") == null ? null : refreshTokens.get(form.get("refresh_token"));
            if (token == null || !users.containsKey(token.userId)) {
                return json(400, obj("error", "invalid_grant", "error_description", "The refresh token is invalid or has been used."));
            }
            revoke(token);
            return json(issueTokens(users.get(token.userId)));
        }
        return json(400, obj("error", "unsupported_grant_type", "error_description", "Unsupported grant type " + grant));
    }

    private MockResponse loginResult(User user) {
        return okResult(issueTokens(user));
    }

    /** Sign-in against the directory, which here is the seeded accounts. */
    private MockResponse ldapLogin(Call c) {
        JsonObject body = c.json();
        User user = findUser(firstString(body, "userName", "username", "email"));
        if (user == null || !user.password.equals(str(body, "password"))) {
            return fail("The user name or password is incorrect.");
        }
        return loginResult(user);
    }

    /** Clever vouches for the user; the account is found by the user name or email it sends. */
    private MockResponse cleverLogin(Call c) {
        JsonObject body = c.json();
        String name = firstString(body, "email", "userName", "username");
        User user = findUser(name);
        return user == null ? fail("No account matches the Clever user " + name) : loginResult(user);
    }

    private JsonArray selfRegistrationRoles(JsonObject org) {
        JsonElement roles = appSettings(org).getAsJsonObject("authOptions").get("selfRegistrationRoles");
        return roles != null && roles.isJsonArray() ? roles.getAsJsonArray() : new JsonArray();
    }

    private String roleName(int orgId, int roleId) {
        JsonObject org = orgs.get(orgId);
        if (org == null) {
            return null;
        }
        for (JsonElement role : appSettings(org).getAsJsonObject("authOptions").getAsJsonArray("allRoles")) {
            if (id(role.getAsJsonObject()) == roleId) {
                return str(role.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    private static boolean containsRole(JsonArray roles, int roleId) {
        for (JsonElement role : roles) {
            if (id(role.getAsJsonObject()) == roleId) {
                return true;
            }
        }
        return false;
    }

    /**
     * First step of the Google sign-in: a known account connected to the organization signs in with
     * its role; anyone else picks a role when the organization lets users register themselves.
     */
    private MockResponse googleAuth(Call c) {
        JsonObject body = c.json();
        JsonObject org = org(intOr(body, "orgId", 0));
        String email = str(body, "email");
        if (email == null || email.isBlank()) {
            return fail("The Google account has no email address");
        }
        User user = findUser(email);
        if (user != null && user.roles.containsKey(id(org))) {
            return okResult(obj("shouldSelectRole", false, "roleId", user.roles.get(id(org))));
        }
        if (selfRegistrationRoles(org).size() > 0) {
            return okResult(obj("shouldSelectRole", true, "roleId", null));
        }
        return fail("No account for " + email + " at " + str(org, "name"));
    }

    /** Second step: signs in the account of the email, making it or connecting it with the chosen role when needed. */
    private MockResponse googleLogin(Call c) {
        JsonObject body = c.json();
        JsonObject org = org(intOr(body, "orgId", 0));
        String email = str(body, "email");
        if (email == null || email.isBlank() || str(body, "idToken") == null) {
            return fail("The Google sign-in is incomplete");
        }
        User user = findUser(email);
        Integer roleId = intOrNull(body, "roleId");
        if (user == null || !user.roles.containsKey(id(org))) {
            if (roleId == null || !containsRole(selfRegistrationRoles(org), roleId)) {
                return fail("Choose a role to join " + str(org, "name"));
            }
            if (user == null) {
                String[] names = (str(body, "displayName") == null ? email : str(body, "displayName")).trim().split("\\s+", 2);
                user = newUser(email, null, names[0], names.length > 1 ? names[1] : "");
            }
            user.roles.put(id(org), roleId);
        }
        bindDevice(str(body, "deviceId"), user);
        return loginResult(user);
    }

    private User newUser(String userName, String password, String firstName, String lastName) {
        User user = new User();
        user.id = nextUserId++;
        user.userName = userName;
        user.email = userName.contains("@") ? userName : null;
        user.password = password;
        user.firstName = firstName;
        user.lastName = lastName;
        users.put(user.id, user);
        return user;
    }

    private void bindDevice(String deviceId, User user) {
        if (deviceId != null && !deviceId.isBlank()) {
            Device device = device(deviceId);
            device.userId = user.id;
            device.userName = user.userName;
        }
    }

    private MockResponse register(Call c) {
        JsonObject body = c.json();
        JsonObject org = org(intOr(body, "orgId", 0));
        if (!appSettings(org).getAsJsonObject("authOptions").get("registrationEnabled").getAsBoolean()) {
            return fail(str(org, "name") + " doesn't take registrations");
        }
        String userName = str(body, "userName") == null ? "" : str(body, "userName").trim();
        String password = str(body, "password");
        if (userName.isEmpty()) {
            return fail("Enter a user name");
        }
        if (password == null || password.length() < 6) {
            return fail("The password must have at least 6 characters");
        }
        if (str(body, "confirmPassword") != null && !password.equals(str(body, "confirmPassword"))) {
            return fail("The passwords don't match");
        }
        if (findUser(userName) != null) {
            return fail("The user name " + userName + " is already taken");
        }
        int role = intOr(body, "role", 0);
        if (!containsRole(selfRegistrationRoles(org), role)) {
            return fail("Choose a role");
        }
        if (str(body, "firstName") == null || str(body, "firstName").isBlank() || str(body, "lastName") == null || str(body, "lastName").isBlank()) {
            return fail("Enter your first and last name");
        }
        User user = newUser(userName, password, str(body, "firstName").trim(), str(body, "lastName").trim());
        user.roles.put(id(org), role);
        user.registration = body.deepCopy();
        user.registration.remove("password");
        user.registration.remove("confirmPassword");
        bindDevice(str(body, "deviceId"), user);
        return loginResult(user);
    }

    /** Records the device, bound to the user it names (or the caller) when there is one. */
    private MockResponse registerDevice(Call c) {
        JsonObject body = c.json();
        String deviceId = str(body, "deviceId");
        if (deviceId == null || deviceId.isBlank()) {
            return fail("deviceId is required");
        }
        String userName = str(body, "userName");
        User user = c.user() != null ? c.user() : findUser(userName);
        if (user == null && userName != null && !userName.isBlank()) {
            return fail("Unknown user " + userName);
        }
        device(deviceId);
        deviceRegistrations.merge(deviceId, 1, Integer::sum);
        if (user != null) {
            bindDevice(deviceId, user);
        }
        return ok(user == null ? "Device registered" : "Device registered for " + user.userName);
    }

    private MockResponse changePassword(Call c) {
        JsonObject body = c.json();
        User user = c.user();
        if (user.disablePasswordChange) {
            return fail("The password of this account can't be changed here");
        }
        if (user.password == null || !user.password.equals(str(body, "oldPassword"))) {
            return fail("The current password is incorrect");
        }
        String newPassword = str(body, "newPassword");
        if (newPassword == null || newPassword.length() < 6) {
            return fail("The new password must have at least 6 characters");
        }
        user.password = newPassword;
        user.mustChangePassword = false;
        return ok("Password changed");
    }

    private MockResponse sendResetPasswordEmail(Call c) {
        String email = c.query("email");
        User user = findUser(email);
        if (user == null) {
            return fail("No account uses the email address " + email);
        }
        passwordResetRequests.add(obj("userId", user.id, "email", email, "orgId", c.intQuery("orgId"), "at", ISO.format(Instant.now())));
        return ok("A password reset email was sent to " + email);
    }

    /** Ends the session of the token sent with it and unbinds the device from the user. */
    private MockResponse logout(Call c) {
        JsonObject body = c.json();
        String authorization = c.header("Authorization");
        Token token = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", "").trim());
        User user = token != null ? users.get(token.userId) : findUser(str(body, "userName"));
        if (user == null) {
            return fail("Nobody is logged in");
        }
        if (token != null) {
            revoke(token);
        }
        Device device = str(body, "deviceId") == null ? null : devices.get(str(body, "deviceId"));
        if (device != null && Integer.valueOf(user.id).equals(device.userId)) {
            device.userId = null;
            device.userName = null;
        }
        return ok(user.userName + " logged out");
    }

    private JsonObject profile(User user) {
        JsonArray connected = new JsonArray();
        user.roles.forEach((orgId, roleId) -> connected.add(obj("orgId", orgId, "roleId", roleId,
                "roleName", roleName(orgId, roleId), "forbidChangeRole", user.fixedRoles.contains(orgId))));
        JsonArray functions = new JsonArray();
        user.functions.forEach(functions::add);
        return obj("userId", user.id, "userName", user.userName,
                "appProfile", obj("firstName", user.firstName, "lastName", user.lastName, "photo", user.photo,
                        "forbidChanges", user.forbidChanges, "mustChangePassword", user.mustChangePassword),
                "connectedOrganizations", connected, "disablePasswordChange", user.disablePasswordChange,
                "enabledSystemFunctions", functions);
    }

    private MockResponse updateProfile(Call c) {
        User user = c.user();
        if (user.forbidChanges) {
            return fail("Changes to this profile are not allowed");
        }
        Map<String, Part> parts = c.multipart();
        String userName = partText(parts, "userName");
        String firstName = partText(parts, "firstName");
        String lastName = partText(parts, "lastName");
        if (firstName != null && firstName.isBlank() || lastName != null && lastName.isBlank()) {
            return fail("Enter your first and last name");
        }
        if (userName != null && !userName.isBlank() && !userName.trim().equalsIgnoreCase(user.userName)) {
            User other = findUser(userName);
            if (other != null && other != user) {
                return fail("The user name " + userName.trim() + " is already taken");
            }
            user.userName = userName.trim();
        }
        if (firstName != null) {
            user.firstName = firstName.trim();
        }
        if (lastName != null) {
            user.lastName = lastName.trim();
        }
        Part photo = parts.values().stream().filter(p -> p.fileName != null).findFirst().orElse(null);
        if (photo != null) {
            user.photo = storeFile(photo, null).id;
        }
        return ok("Profile updated");
    }

    private MockResponse connectOrganization(Call c) {
        JsonObject body = c.json();
        User user = c.user();
        JsonObject org = org(intOr(body, "orgId", 0));
        int roleId = intOr(body, "roleId", 0);
        if (roleName(id(org), roleId) == null) {
            return fail("Unknown role " + roleId);
        }
        if (user.fixedRoles.contains(id(org)) && user.roles.get(id(org)) != roleId) {
            return fail("Your role at " + str(org, "name") + " can't be changed here");
        }
        if (!Integer.valueOf(roleId).equals(user.roles.get(id(org))) && !containsRole(selfRegistrationRoles(org), roleId)) {
            return fail("The role " + roleName(id(org), roleId) + " can't be chosen at " + str(org, "name"));
        }
        user.roles.put(id(org), roleId);
        return ok("Connected to " + str(org, "name") + " as " + roleName(id(org), roleId));
    }

    /** Access to the organization, or to any school of the district given, when the user belongs to it. */
    private MockResponse checkAccess(Call c) {
        JsonObject org = org(c.intParam("orgId"));
        User user = c.user();
        boolean access = user.roles.containsKey(id(org));
        Integer districtId = c.intQuery("districtId");
        if (!access && districtId != null && districts.containsKey(districtId)) {
            access = schoolsOf(districtId).stream().anyMatch(s -> user.roles.containsKey(id(s)));
        }
        return json(obj("hasAccess", access));
    }

    // ---------------------------------------------------------------- conversations and files

    private JsonObject participantJson(User user, int orgId) {
        Integer roleId = user.roles.get(orgId);
        return obj("userId", user.id, "userName", user.userName, "fullName", user.fullName(), "initials", user.initials(),
                "imageLinkOrFileGuid", user.photo, "role", roleId == null ? null : roleName(orgId, roleId),
                "lastLoginDate", user.lastLogin == null ? null : ISO.format(user.lastLogin),
                "admin", user.functions.contains(MANAGE_CONVERSATIONS));
    }

    private JsonObject messageJson(Conversation conversation, Message message) {
        JsonArray attachments = new JsonArray();
        message.attachments.forEach(attachments::add);
        User sender = users.get(message.senderId);
        return obj("id", message.id.toString(), "clientId", message.clientId == null ? null : message.clientId.toString(),
                "messageBody", message.body, "createdAtStr", DISPLAY_TIME.format(message.createdAt),
                "createdAt", ISO.format(message.createdAt), "systemMessage", message.system, "senderUserId", message.senderId,
                "participant", sender == null ? null : participantJson(sender, conversation.orgId), "attachments", attachments);
    }

    /** The conversation as the viewer sees it: attended, muted and the fallback title are the viewer's. */
    private JsonObject conversationJson(Conversation conversation, int viewerId) {
        JsonArray participants = new JsonArray();
        List<String> others = new ArrayList<>();
        for (int participantId : conversation.participants) {
            User user = users.get(participantId);
            participants.add(participantJson(user, conversation.orgId));
            if (participantId != viewerId) {
                others.add(user.fullName());
            }
        }
        Message last = conversation.messages.isEmpty() ? null : conversation.messages.get(conversation.messages.size() - 1);
        return obj("id", conversation.id.toString(), "orgId", conversation.orgId, "title", conversation.title,
                "fallbackTitle", others.isEmpty() ? users.get(viewerId).fullName() : String.join(", ", others),
                "closed", conversation.closed, "attended", conversation.attended.contains(viewerId),
                "muted", conversation.muted.contains(viewerId), "lastActivityAt", ISO.format(conversation.lastActivity),
                "lastMessage", last == null ? null : messageJson(conversation, last),
                "owner", users.containsKey(conversation.ownerId) ? participantJson(users.get(conversation.ownerId), conversation.orgId) : null,
                "participants", participants);
    }

    private static UUID uuid(String value, String name) {
        try {
            return UUID.fromString(value);
        } catch (RuntimeException e) {
            throw new ApiError(400, name + " must be a UUID");
        }
    }

    /** A conversation that exists and has the caller among its participants. */
    private Conversation conversation(Call c, String id) {
        Conversation conversation = id == null ? null : conversations.get(uuid(id, "conversationId"));
        if (conversation == null || conversation.deleted) {
            throw new ApiError(404, "No conversation " + id);
        }
        if (!conversation.participants.contains(c.userId)) {
            throw new ApiError(403, "You are not a participant of this conversation");
        }
        return conversation;
    }

    private Conversation commandConversation(Call c, JsonObject body) {
        return conversation(c, str(body, "conversationId"));
    }

    /** Rename, close and delete: the owner, with the right to manage conversations. */
    private void requireManager(Call c, Conversation conversation) {
        if (conversation.ownerId != c.userId || !c.user().functions.contains(MANAGE_CONVERSATIONS)) {
            throw new ApiError(403, "Only the owner can do this");
        }
    }

    private void requireOrgMember(User user, int orgId) {
        org(orgId);
        if (!user.roles.containsKey(orgId)) {
            throw new ApiError(403, user.userName + " doesn't belong to organization " + orgId);
        }
    }

    private MockResponse myConversations(Call c) {
        Integer orgId = c.intQuery("orgId");
        requireOrgMember(c.user(), orgId == null ? 0 : orgId);
        List<Conversation> mine = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (!conversation.deleted && conversation.orgId == orgId && conversation.participants.contains(c.userId)) {
                mine.add(conversation);
            }
        }
        mine.sort(Comparator.comparing((Conversation x) -> x.lastActivity).reversed());
        JsonArray all = new JsonArray();
        mine.forEach(x -> all.add(conversationJson(x, c.userId)));
        Integer page = c.intQuery("page");
        Integer pageSize = c.intQuery("pageSize");
        return json(page(all, page == null ? 1 : page, pageSize == null ? 50 : pageSize));
    }

    private MockResponse availableParticipants(Call c) {
        Integer orgId = c.intQuery("orgId");
        requireOrgMember(c.user(), orgId == null ? 0 : orgId);
        JsonArray result = new JsonArray();
        users.values().stream().filter(u -> u.roles.containsKey(orgId)).sorted(Comparator.comparing(User::fullName))
                .forEach(u -> result.add(participantJson(u, orgId)));
        return json(result);
    }

    private MockResponse conversationParticipants(Call c) {
        Conversation conversation = conversation(c, c.query("conversationId"));
        JsonArray result = new JsonArray();
        conversation.participants.forEach(id -> result.add(participantJson(users.get(id), conversation.orgId)));
        return json(result);
    }

    private MockResponse getConversation(Call c) {
        return json(conversationJson(conversation(c, c.param("conversationId")), c.userId));
    }

    /** Page 1 is the newest pageSize messages; each page is oldest first. */
    private MockResponse conversationMessages(Call c) {
        Conversation conversation = conversation(c, c.query("conversationId"));
        Integer page = c.intQuery("page");
        Integer pageSize = c.intQuery("pageSize");
        int p = page == null ? 1 : page;
        int size = pageSize == null ? 200 : pageSize;
        int end = conversation.messages.size() - (p - 1) * size;
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, end - size); i < end && p > 0; i++) {
            result.add(messageJson(conversation, conversation.messages.get(i)));
        }
        return json(result);
    }

    private MockResponse conversationAttachments(Call c) {
        Conversation conversation = conversation(c, c.query("conversationId"));
        JsonArray result = new JsonArray();
        for (int i = conversation.messages.size() - 1; i >= 0; i--) {
            Message message = conversation.messages.get(i);
            User sender = users.get(message.senderId);
            for (JsonObject attachment : message.attachments) {
                result.add(obj("attachment", attachment, "sender", sender == null ? null : participantJson(sender, conversation.orgId),
                        "createdAt", ISO.format(message.createdAt)));
            }
        }
        return json(result);
    }

    private List<Integer> userIds(JsonObject body, String name) {
        List<Integer> ids = new ArrayList<>();
        JsonElement array = body.get(name);
        if (array != null && array.isJsonArray()) {
            array.getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
        }
        return ids;
    }

    /**
     * The caller owns the new conversation. A caller without the right to manage conversations may
     * only start one with staff who have it.
     */
    private MockResponse createConversation(Call c) {
        JsonObject body = c.json();
        User user = c.user();
        int orgId = intOr(body, "orgId", 0);
        requireOrgMember(user, orgId);
        List<Integer> ids = userIds(body, "participantIds");
        ids.remove(Integer.valueOf(user.id));
        if (ids.isEmpty()) {
            throw new ApiError(400, "Choose at least one participant");
        }
        for (int id : ids) {
            User other = users.get(id);
            if (other == null || !other.roles.containsKey(orgId)) {
                throw new ApiError(400, "User " + id + " doesn't belong to organization " + orgId);
            }
            if (!user.functions.contains(MANAGE_CONVERSATIONS) && !other.functions.contains(MANAGE_CONVERSATIONS)) {
                throw new ApiError(403, "You can only start a conversation with staff");
            }
        }
        Conversation conversation = new Conversation();
        conversation.id = UUID.randomUUID();
        conversation.orgId = orgId;
        String title = str(body, "title");
        conversation.title = title == null || title.isBlank() ? null : title.trim();
        conversation.ownerId = user.id;
        conversation.participants.add(user.id);
        conversation.participants.addAll(ids);
        conversation.createdAt = Instant.now();
        conversation.lastActivity = conversation.createdAt;
        conversation.attended.add(user.id);
        conversations.put(conversation.id, conversation);
        return json(conversationJson(conversation, user.id));
    }

    /**
     * Status 460, 461 and 462 tell ChatFragment that the conversation was deleted, closed or that
     * the caller was removed from it.
     */
    private MockResponse createMessage(Call c) {
        JsonObject body = c.json();
        Conversation conversation = conversations.get(uuid(str(body, "conversationId"), "conversationId"));
        if (conversation == null || conversation.deleted) {
            return error(460, "The conversation has been deleted");
        }
        if (!conversation.participants.contains(c.userId)) {
            return error(462, "You are no longer a participant of this conversation");
        }
        if (conversation.closed) {
            return error(461, "The conversation has been closed");
        }
        Message message = new Message();
        for (JsonElement fileId : body.has("fileIds") && body.get("fileIds").isJsonArray() ? body.getAsJsonArray("fileIds") : new JsonArray()) {
            StoredFile file = files.get(fileId.getAsString());
            if (file == null) {
                return error(400, "Unknown file " + fileId.getAsString());
            }
            message.attachments.add(attachmentJson(file));
        }
        message.body = str(body, "messageBody") == null ? "" : str(body, "messageBody");
        if (message.body.isBlank() && message.attachments.isEmpty()) {
            return error(400, "The message is empty");
        }
        message.id = UUID.randomUUID();
        message.clientId = str(body, "clientId") == null ? UUID.randomUUID() : uuid(str(body, "clientId"), "clientId");
        message.senderId = c.userId;
        message.createdAt = Instant.now();
        conversation.messages.add(message);
        conversation.lastActivity = message.createdAt;
        conversation.attended.clear();
        conversation.attended.add(c.userId);
        for (Device device : devices.values()) {
            Subscription subscription = device.subscriptions.get(conversation.orgId);
            if (device.userId != null && device.userId != c.userId.intValue() && conversation.participants.contains(device.userId)
                    && !conversation.muted.contains(device.userId) && subscription != null && subscription.subscribed) {
                subscription.badgeCount++;
            }
        }
        JsonObject json = messageJson(conversation, message);
        broadcast(conversation.id, "MessageCreatedInConversation", obj("conversationId", conversation.id.toString(), "message", json));
        return json(json);
    }

    private MockResponse renameConversation(Call c) {
        JsonObject body = c.json();
        Conversation conversation = commandConversation(c, body);
        requireManager(c, conversation);
        String title = str(body, "title");
        conversation.title = title == null || title.isBlank() ? null : title.trim();
        broadcast(conversation.id, "ConversationRenamed", obj("conversationId", conversation.id.toString(), "title", conversation.title));
        return new MockResponse();
    }

    private MockResponse leaveConversation(Call c) {
        Conversation conversation = commandConversation(c, c.json());
        removeFromConversation(conversation, List.of(c.userId));
        return new MockResponse();
    }

    private MockResponse removeParticipants(Call c) {
        JsonObject body = c.json();
        Conversation conversation = commandConversation(c, body);
        if (conversation.ownerId != c.userId) {
            throw new ApiError(403, "Only the owner can remove participants");
        }
        List<Integer> ids = userIds(body, "userIds");
        ids.retainAll(conversation.participants);
        ids.remove(Integer.valueOf(conversation.ownerId));
        if (ids.isEmpty()) {
            throw new ApiError(400, "None of these users can be removed");
        }
        removeFromConversation(conversation, ids);
        return new MockResponse();
    }

    /** Everyone subscribed hears of it, the removed ones too; then their subscriptions end. */
    private void removeFromConversation(Conversation conversation, List<Integer> ids) {
        conversation.participants.removeAll(ids);
        JsonArray removed = new JsonArray();
        ids.forEach(removed::add);
        broadcast(conversation.id, "ParticipantsRemovedFromConversation", obj("conversationId", conversation.id.toString(), "userIds", removed));
        sockets.values().stream().filter(s -> ids.contains(s.userId)).forEach(s -> s.subscriptions.remove(conversation.id));
    }

    private MockResponse addParticipants(Call c) {
        JsonObject body = c.json();
        Conversation conversation = commandConversation(c, body);
        if (conversation.ownerId != c.userId) {
            throw new ApiError(403, "Only the owner can add participants");
        }
        if (conversation.closed) {
            throw new ApiError(400, "The conversation is closed");
        }
        List<Integer> ids = userIds(body, "userIds");
        for (int id : ids) {
            if (!users.containsKey(id) || !users.get(id).roles.containsKey(conversation.orgId)) {
                throw new ApiError(400, "User " + id + " doesn't belong to organization " + conversation.orgId);
            }
        }
        conversation.participants.addAll(ids);
        broadcast(conversation.id, "ParticipantsAddedToConversation",
                obj("conversationId", conversation.id.toString(), "model", conversationJson(conversation, c.userId)));
        return new MockResponse();
    }

    private MockResponse closeConversation(Call c) {
        Conversation conversation = commandConversation(c, c.json());
        requireManager(c, conversation);
        conversation.closed = true;
        broadcast(conversation.id, "ConversationClosed", obj("conversationId", conversation.id.toString()));
        return new MockResponse();
    }

    private MockResponse deleteConversation(Call c) {
        Conversation conversation = commandConversation(c, c.json());
        requireManager(c, conversation);
        conversation.deleted = true;
        broadcast(conversation.id, "ConversationDeleted", obj("conversationId", conversation.id.toString()));
        sockets.values().forEach(s -> s.subscriptions.remove(conversation.id));
        return new MockResponse();
    }

    /** attend, mute and unmute: flags of the caller on one conversation. */
    private MockResponse userFlag(Call c, String action) {
        Conversation conversation = commandConversation(c, c.json());
        switch (action) {
            case "attend" -> conversation.attended.add(c.userId);
            case "mute" -> conversation.muted.add(c.userId);
            default -> conversation.muted.remove(c.userId);
        }
        return new MockResponse();
    }

    private StoredFile storeFile(Part part, String altTag) {
        StoredFile file = new StoredFile(UUID.randomUUID().toString(), part.fileName,
                part.contentType == null ? "application/octet-stream" : part.contentType, part.data, altTag);
        files.put(file.id, file);
        return file;
    }

    private static JsonObject attachmentJson(StoredFile file) {
        return obj("id", file.id, "name", file.name, "type", file.contentType);
    }

    /** Answers the new file's id as plain text, as FileUploaderService reads it. */
    private MockResponse uploadFile(Call c) {
        Map<String, Part> parts = c.multipart();
        Part part = parts.containsKey("file") && parts.get("file").fileName != null ? parts.get("file")
                : parts.values().stream().filter(p -> p.fileName != null).findFirst().orElse(null);
        if (part == null) {
            return error(400, "No file in the request");
        }
        return text(200, "text/plain; charset=utf-8", storeFile(part, c.query("altTag")).id);
    }

    private MockResponse downloadFile(Call c) {
        StoredFile file = files.get(c.param("id"));
        if (file == null) {
            return error(404, "No file " + c.param("id"));
        }
        return new MockResponse().setHeader("Content-Type", file.contentType)
                .setHeader("Content-Disposition", "attachment; filename=" + file.name.replace(' ', '_'))
                .setBody(new okio.Buffer().write(file.data));
    }

    // ---------------------------------------------------------------- chat socket

    private MockResponse socketUpgrade(Call call) {
        if (!"websocket".equalsIgnoreCase(call.header("Upgrade"))) {
            return error(400, "The socket takes WebSocket connections only");
        }
        int userId;
        synchronized (lock) {
            call.authenticate();
            if (call.userId == null) {
                return unauthorized();
            }
            userId = call.userId;
        }
        return new MockResponse().withWebSocketUpgrade(new SocketListener(userId));
    }

    /** Sends the frame to every connection subscribed to the conversation. Called under the lock. */
    private void broadcast(UUID conversationId, String event, JsonObject data) {
        String frame = GSON.toJson(obj("event", event, "data", data));
        sockets.forEach((socket, connection) -> {
            if (connection.subscriptions.contains(conversationId)) {
                socket.send(frame);
            }
        });
    }

    void closeSockets() {
        synchronized (lock) {
            sockets.keySet().forEach(s -> s.close(1001, "Server stopping"));
            sockets.clear();
        }
    }

    private final class SocketListener extends WebSocketListener {
        private final int userId;

        SocketListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (lock) {
                sockets.put(webSocket, new SocketConnection(userId));
            }
        }

        /** Subscribe and Unsubscribe change what the connection hears; typing frames go to the conversation's subscribers. */
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (lock) {
                SocketConnection connection = sockets.get(webSocket);
                try {
                    JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                    String event = str(frame, "event");
                    JsonObject data = frame.getAsJsonObject("data");
                    UUID conversationId = UUID.fromString(str(data, "conversationId"));
                    Conversation conversation = conversations.get(conversationId);
                    if (connection == null || conversation == null || conversation.deleted || !conversation.participants.contains(userId)) {
                        return;
                    }
                    switch (String.valueOf(event)) {
                        case "Subscribe" -> connection.subscriptions.add(conversationId);
                        case "Unsubscribe" -> connection.subscriptions.remove(conversationId);
                        case "UserStartedTyping", "UserStoppedTyping" -> {
                            if (connection.subscriptions.contains(conversationId)) {
                                broadcast(conversationId, event, data);
                            }
                        }
                        default -> {
                            // other events are not taken from clients
                        }
                    }
                } catch (RuntimeException ignored) {
                    // a frame that isn't the protocol's is dropped
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (lock) {
                sockets.remove(webSocket);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (lock) {
                sockets.remove(webSocket);
            }
        }
    }

    // ---------------------------------------------------------------- gradebook (PP903.pgm)

    private JsonObject gradebookStudent(String studentId, String pin) {
        for (JsonElement e : seed.getAsJsonObject("gradebook").getAsJsonArray("students")) {
            JsonObject student = e.getAsJsonObject();
            if (str(student, "studentId").equals(studentId) && str(student, "pin").equals(pin)) {
                return student;
            }
        }
        return null;
    }

    /**
     * chkstat answers CONNECTION SUCCESSFUL; rtrvstdt answers STUDENT|id|LAST, FIRST for a right id
     * and PIN, INVALID|... for a wrong one and ERROR|... for a bad request; dspstdts is the grades
     * page.
     */
    private MockResponse gradebook(Call c) {
        String task = String.valueOf(c.query("task"));
        String studentId = c.query("stdt");
        String pin = c.query("pin");
        switch (task) {
            case "chkstat":
                return text(200, "text/plain", "CONNECTION SUCCESSFUL");
            case "rtrvstdt": {
                if (studentId == null || studentId.isBlank() || pin == null || pin.isBlank()) {
                    return text(200, "text/plain", "ERROR|Student id and pin are required");
                }
                JsonObject student = gradebookStudent(studentId.trim(), pin.trim());
                return text(200, "text/plain", student == null ? "INVALID|Student id or pin is incorrect"
                        : "STUDENT|" + str(student, "studentId") + "|" + str(student, "name"));
            }
            case "dspstdts": {
                JsonObject student = studentId == null || pin == null ? null : gradebookStudent(studentId.trim(), pin.trim());
                if (student == null) {
                    return text(200, "text/html", "<html><body><p>Invalid student id or pin.</p></body></html>");
                }
                StringBuilder html = new StringBuilder("<html><head><title>Grades</title></head><body><h2>")
                        .append(escape(str(student, "name"))).append("</h2><p>").append(escape(str(student, "school")))
                        .append("</p><table><tr><th>Course</th><th>Teacher</th><th>Grade</th><th>%</th></tr>");
                for (JsonElement g : student.getAsJsonArray("grades")) {
                    JsonObject grade = g.getAsJsonObject();
                    html.append("<tr><td>").append(escape(str(grade, "course"))).append("</td><td>").append(escape(str(grade, "teacher")))
                            .append("</td><td>").append(escape(str(grade, "grade"))).append("</td><td>").append(grade.get("percent"))
                            .append("</td></tr>");
                }
                return text(200, "text/html", html.append("</table></body></html>").toString());
            }
            default:
                return text(200, "text/plain", "ERROR|Unknown task " + task);
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- responses and JSON helpers

    private MockResponse json(Object body) {
        return json(200, body);
    }

    /** "{base}" in the seed's texts becomes the server's base URL. */
    private MockResponse json(int code, Object body) {
        String text = body instanceof JsonElement element ? GSON.toJson(element) : GSON.toJson(body);
        return text(code, "application/json; charset=utf-8", text.replace("{base}", baseUrl));
    }

    private static MockResponse text(int code, String contentType, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", contentType).setBody(body);
    }

    /** ApiOperationResult: success with a message. */
    private MockResponse ok(String message) {
        return json(obj("success", true, "message", message));
    }

    /** ApiOperationResult: failure with the reason, as a 200 that the callers read. */
    private MockResponse fail(String message) {
        return json(obj("success", false, "message", message));
    }

    /** GenericApiOperationResult with its result. */
    private MockResponse okResult(JsonElement result) {
        return json(obj("success", true, "message", null, "result", result));
    }

    private MockResponse error(int code, String message) {
        return json(code, obj("success", false, "message", message));
    }

    private MockResponse unauthorized() {
        return error(401, "Authorization has been denied for this request.").setHeader("WWW-Authenticate", "Bearer");
    }

    /** A JSON object from name, value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String name = (String) pairs[i];
            if (value == null) {
                o.add(name, JsonNull.INSTANCE);
            } else if (value instanceof JsonElement element) {
                o.add(name, element);
            } else if (value instanceof Boolean b) {
                o.addProperty(name, b);
            } else if (value instanceof Number n) {
                o.addProperty(name, n);
            } else {
                o.addProperty(name, value.toString());
            }
        }
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String firstString(JsonObject o, String... names) {
        for (String name : names) {
            if (str(o, name) != null) {
                return str(o, name);
            }
        }
        return null;
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Integer intOrNull(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            throw new ApiError(400, name + " must be a number");
        }
    }

    private static int intOr(JsonObject o, String name, int fallback) {
        Integer value = intOrNull(o, name);
        return value == null ? fallback : value;
    }

    // ---------------------------------------------------------------- multipart bodies

    private record Part(String name, String fileName, String contentType, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static String partText(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? null : part.text();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || !boundaryMatcher.find()) {
            throw new ApiError(400, "A multipart/form-data body is required");
        }
        byte[] delimiter = ("\r\n--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        // The first delimiter has no CRLF before it; searching from -2 treats the body as if it had one.
        byte[] padded = new byte[body.length + 2];
        padded[0] = '\r';
        padded[1] = '\n';
        System.arraycopy(body, 0, padded, 2, body.length);
        int position = indexOf(padded, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < padded.length && padded[start] == '-' && padded[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(padded, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(padded, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(padded, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = DISPOSITION_NAME.matcher(line);
                    name = n.find() ? n.group(1) : null;
                    Matcher f = DISPOSITION_FILE.matcher(line);
                    fileName = f.find() ? f.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(name, fileName, type, Arrays.copyOfRange(padded, headersEnd + 4, next)));
            }
            position = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- state types

    private static final class User {
        int id;
        String userName;
        String email;
        String password;
        String firstName;
        String lastName;
        String photo;
        boolean mustChangePassword;
        boolean disablePasswordChange;
        boolean forbidChanges;
        Instant lastLogin;
        JsonObject registration;
        final Set<String> functions = new LinkedHashSet<>();
        /** orgId to roleId. */
        final Map<Integer, Integer> roles = new LinkedHashMap<>();
        /** Organizations where the user may not change the role. */
        final Set<Integer> fixedRoles = new HashSet<>();

        String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        String initials() {
            return ((firstName == null || firstName.isEmpty() ? "" : firstName.substring(0, 1))
                    + (lastName == null || lastName.isEmpty() ? "" : lastName.substring(0, 1))).toUpperCase(Locale.ROOT);
        }
    }

    private record Token(String access, String refresh, int userId, Instant expires) {
    }

    private static final class Device {
        Integer userId;
        String userName;
        final Map<Integer, Subscription> subscriptions = new HashMap<>();
    }

    private static final class Subscription {
        boolean subscribed;
        final Set<Integer> categories = new LinkedHashSet<>();
        int badgeCount;
    }

    private static final class HallPass {
        int id;
        int orgId;
        Integer cardId;
        String deviceId;
        String reason;
        int expiration;
        Instant createdAt;
        Instant issuedAt;
        String issuedToName;
        String issuedToImage;
        String issuedByName;
        String issuedByImage;
        /** Pending, Active or CheckedIn. */
        String status;
    }

    private static final class Conversation {
        UUID id;
        int orgId;
        String title;
        int ownerId;
        boolean closed;
        boolean deleted;
        Instant createdAt;
        Instant lastActivity;
        final Set<Integer> participants = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        final Set<Integer> muted = new HashSet<>();
        final Set<Integer> attended = new HashSet<>();
    }

    private static final class Message {
        UUID id;
        UUID clientId;
        String body;
        Instant createdAt;
        int senderId;
        boolean system;
        final List<JsonObject> attachments = new ArrayList<>();
    }

    private record StoredFile(String id, String name, String contentType, byte[] data, String altTag) {
    }

    private static final class SocketConnection {
        final int userId;
        final Set<UUID> subscriptions = new HashSet<>();

        SocketConnection(int userId) {
            this.userId = userId;
        }
    }
}
