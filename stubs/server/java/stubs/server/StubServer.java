package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A stand-in for the app's user and course services, which cannot be had. It serves the paths of
 * UserLoginEndpoint, UserEndpoint and CourseEndpoint that the app calls, on 127.0.0.1 only, keeps
 * everything in memory and starts from the courses in stub-courses.json; the image files that data
 * names, under /images/, are all served as placeholder.png. JSON names are those of
 * the app's model and net.model classes; errors are {"code": N, "errorData": {"message": ...}} with
 * HTTP status N, as ErrorUtils reads them.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> USER_WORDS = Set.of("me", "register", "auth", "forgotpassword",
            "changepassword", "activateaccount");

    /** What the server keeps per user besides the fields the user sent. */
    private static final class Account {
        int id;
        JsonObject data;
        String code;
        String invitationToken;
        int shares;
        boolean active, verified, resetAsked, resetVerified;
        final Set<Integer> downloads = new TreeSet<>();
        final Map<Integer, Integer> ratings = new TreeMap<>();
        final Map<Integer, List<JsonObject>> logs = new TreeMap<>();
        final Map<Integer, JsonObject> bookings = new TreeMap<>();
    }

    private record Reply(int status, JsonElement body) { }

    private final HttpServer mServer;
    private final JsonArray mCourses;
    private final JsonArray mBookingDates;
    private final byte[] mImage;
    private final Map<String, Account> mUsers = new LinkedHashMap<>();
    private final Map<String, Account> mAccessTokens = new HashMap<>();

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-courses.json")) {
            JsonObject data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            mCourses = data.getAsJsonArray("courses");
            mBookingDates = data.getAsJsonArray("bookingDates");
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/placeholder.png")) {
            mImage = in.readAllBytes();
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The port comes first on the command line; 8089 is the one the app's base URLs name. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Server stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /**
     * For tests: what is stored for a user (the fields it sent, its state, downloads, ratings,
     * uploaded module logs by course and bookings), or null for an unknown user.
     */
    public synchronized String stored(String username) {
        Account a = mUsers.get(username);
        if (a == null) return null;
        JsonObject o = new JsonObject();
        o.add("user", a.data);
        o.addProperty("active", a.active);
        o.addProperty("verified", a.verified);
        o.addProperty("shares", a.shares);
        o.add("downloads", GSON.toJsonTree(a.downloads));
        o.add("ratings", GSON.toJsonTree(a.ratings));
        o.add("logs", GSON.toJsonTree(a.logs));
        o.add("bookings", GSON.toJsonTree(a.bookings));
        return GSON.toJson(o);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/images/")) {
            send(ex, 200, "image/png", mImage);
            return;
        }
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            reply = error(400, "Malformed request");
        }
        send(ex, reply.status(), "application/json; charset=utf-8",
                GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Names in the path become {name} and course ids {id}, so one switch key matches each call.
     */
    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/api/v1/")) return error(404, "Not found");
        String[] s = path.substring("/api/v1/".length()).split("/");
        String[] key = s.clone();
        if (s[0].equals("users") && s.length > 1 && !USER_WORDS.contains(s[1])) key[1] = "{name}";
        if (s[0].equals("courses") && s.length > 1 && !s[1].equals("download")) key[1] = "{id}";
        if (s.length == 5 && s[1].equals("me")) key[3] = "{id}";
        String route = ex.getRequestMethod() + " " + String.join("/", key);

        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);

        Account me = null;
        if (route.contains("users/me/") || route.equals("GET users/{name}")
                || route.equals("GET courses/download") || route.equals("GET courses/{id}/bookingdates")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            me = auth != null && auth.startsWith("Bearer ") ? mAccessTokens.get(auth.substring(7)) : null;
            if (me == null) return error(401, "Unauthorized: sign in first");
        }

        switch (route) {
            case "POST users":
            case "POST users/register":
                return register(body.getAsJsonObject("user"));
            case "GET users/{name}/token":
                return withUser(s[1], a -> data("token", a.code));
            case "PUT users/activateaccount":
                return activate(str(body, "username"), str(body, "token"));
            case "POST users/register/nid":
                return registerNid(body.getAsJsonObject("user"));
            case "PUT users":
                return update(body.getAsJsonObject("user"));
            case "POST users/auth":
                return auth(str(body, "username"), str(body, "password"));
            case "GET users/{name}":
                return withUser(s[1], a -> userResponse(a));
            case "POST users/forgotpassword":
                return forgotPassword(str(body, "phone"));
            case "PUT users/changepassword":
                return changePassword(str(body, "username"), str(body, "password"));
            case "GET users/me/invitationtoken":
                if (me.invitationToken == null) me.invitationToken = randomHex(4).toUpperCase();
                return data("invitationToken", me.invitationToken);
            case "PUT users/me/acceptinvitation":
                return acceptInvitation(me, str(body, "token"));
            case "GET courses":
                return coursesList(Integer.parseInt(query(ex, "lang")));
            case "GET courses/{id}":
                return coursePreview(Integer.parseInt(s[1]));
            case "GET courses/download":
                for (JsonElement c : mCourses) me.downloads.add(id(c, "_id"));
                return coursesData(userCourses(me, true, false));
            case "GET users/me/courses":
                return coursesData(userCourses(me, false, false));
            case "GET users/me/courses/download":
                return coursesData(userCourses(me, true, true));
            case "POST users/me/courses/uploadstudyhistory":
                return uploadStudyHistory(me, body.getAsJsonArray("courseLogs"));
            case "PUT users/me/courses/{id}/rating":
                return rate(me, Integer.parseInt(s[3]), body.get("rating").getAsInt());
            case "GET courses/{id}/bookingdates":
                return bookingDates(Integer.parseInt(s[1]));
            case "POST users/me/booking":
                return book(me, body);
            default:
                return error(404, "Not found");
        }
    }

    // ---- users ----

    private Reply register(JsonObject user) {
        String username = str(user, "username");
        if (username == null || username.isEmpty()) return error(400, "A username is required");
        if (mUsers.containsKey(username)) return error(409, "The username " + username + " is already taken");
        Account a = new Account();
        a.id = mUsers.size() + 1;
        a.data = user.deepCopy();
        a.code = newCode();
        mUsers.put(username, a);
        return message("Registered; activate the account with the code sent to " + username);
    }

    private Reply activate(String username, String token) {
        Account a = mUsers.get(username);
        if (a == null) return error(404, "Unknown user " + username);
        if (token == null || !token.equals(a.code)) return error(400, "Wrong activation code");
        a.active = true;
        if (a.resetAsked) a.resetVerified = true;
        return message("Account activated");
    }

    private Reply registerNid(JsonObject user) {
        Account a = mUsers.get(str(user, "username"));
        if (a == null) return error(404, "Unknown user " + str(user, "username"));
        String nid = str(user, "nid");
        if (nid == null || nid.length() != 20) return error(400, "The NID must have 20 characters");
        a.data.addProperty("nid", nid);
        a.verified = true;
        a.active = true;
        return message("National ID verified");
    }

    /** Only the fields the caller sent (not null) replace the stored ones. */
    private Reply update(JsonObject user) {
        Account a = mUsers.get(str(user, "username"));
        if (a == null) return error(404, "Unknown user " + str(user, "username"));
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getValue().isJsonNull()) a.data.add(e.getKey(), e.getValue());
        }
        return message("Details updated");
    }

    private Reply auth(String username, String password) {
        Account a = mUsers.get(username);
        if (a == null || !a.active || password == null || !password.equals(str(a.data, "password"))) {
            return error(401, "Wrong phone number or password, or the account is not active");
        }
        String token = randomHex(16);
        mAccessTokens.put(token, a);
        return data("accessToken", token);
    }

    private Reply forgotPassword(String phone) {
        for (Account a : mUsers.values()) {
            if (phone != null && (phone.equals(str(a.data, "phone")) || phone.equals(str(a.data, "username")))) {
                a.code = newCode();
                a.resetAsked = true;
                a.resetVerified = false;
                return userResponse(a);
            }
        }
        return error(404, "No user with the phone number " + phone);
    }

    private Reply changePassword(String username, String password) {
        Account a = mUsers.get(username);
        if (a == null) return error(404, "Unknown user " + username);
        if (!a.resetVerified) return error(403, "Verify the code sent to you before changing the password");
        if (password == null || password.isEmpty()) return error(400, "A password is required");
        a.data.addProperty("password", password);
        a.resetAsked = false;
        a.resetVerified = false;
        return message("Password changed");
    }

    private Reply acceptInvitation(Account me, String token) {
        for (Account a : mUsers.values()) {
            if (a != me && a.invitationToken != null && a.invitationToken.equals(token)) {
                a.shares++;
                return message("Invitation accepted");
            }
        }
        return error(400, "Invalid invitation token");
    }

    /** The stored user in the CurrentUser shape, under "user". */
    private Reply userResponse(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        for (String f : new String[]{"firstName", "lastName", "phone", "email", "username", "sex", "dob", "gcm"}) {
            if (a.data.has(f)) u.add(f, a.data.get(f));
        }
        String name = ((str(a.data, "firstName") == null ? "" : str(a.data, "firstName")) + " "
                + (str(a.data, "lastName") == null ? "" : str(a.data, "lastName"))).trim();
        if (!name.isEmpty()) u.addProperty("name", name);
        if (str(a.data, "region") != null) u.add("userRegion", named(str(a.data, "region")));
        if (str(a.data, "districtName") != null) u.add("userDistrict", named(str(a.data, "districtName")));
        u.addProperty("shares", a.shares);
        u.addProperty("invitationToken", a.invitationToken);
        JsonObject o = new JsonObject();
        o.add("user", u);
        return new Reply(200, o);
    }

    // ---- courses ----

    private Reply coursesList(int lang) {
        JsonArray list = new JsonArray();
        for (JsonElement c : mCourses) {
            if (c.getAsJsonObject().get("langId").getAsInt() == lang) list.add(course(c, false));
        }
        return coursesData(list);
    }

    private Reply coursePreview(int id) {
        JsonObject c = findCourse(id);
        if (c == null) return error(404, "Course " + id + " not found");
        JsonObject preview = course(c, false);
        JsonArray modules = new JsonArray();
        for (JsonElement m : c.getAsJsonArray("modules")) {
            JsonObject brief = new JsonObject();
            for (String f : new String[]{"_id", "name", "courseId", "position"}) brief.add(f, m.getAsJsonObject().get(f));
            modules.add(brief);
        }
        preview.add("modules", modules);
        JsonObject data = new JsonObject();
        data.add("course", preview);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return new Reply(200, o);
    }

    /**
     * A course with its module count, downloads and mean rating; full adds the modules' content.
     */
    private JsonObject course(JsonElement stored, boolean full) {
        JsonObject c = stored.getAsJsonObject().deepCopy();
        int id = id(c, "_id");
        c.addProperty("noOfModules", c.getAsJsonArray("modules").size());
        if (!full) c.remove("modules");
        int downloads = 0, ratings = 0, sum = 0;
        for (Account a : mUsers.values()) {
            if (a.downloads.contains(id)) downloads++;
            if (a.ratings.containsKey(id)) {
                ratings++;
                sum += a.ratings.get(id);
            }
        }
        c.addProperty("downloadsCount", downloads);
        c.addProperty("ratings", ratings == 0 ? 0.0 : (double) sum / ratings);
        return c;
    }

    /** The courses the user downloaded; logs adds one StudyHistory per uploaded module log. */
    private JsonArray userCourses(Account me, boolean full, boolean logs) {
        JsonArray list = new JsonArray();
        for (int id : me.downloads) {
            JsonObject c = course(findCourse(id), full);
            if (logs) {
                JsonArray history = new JsonArray();
                for (JsonObject moduleLogs : me.logs.getOrDefault(id, new ArrayList<>())) {
                    JsonObject h = new JsonObject();
                    h.addProperty("activity", GSON.toJson(moduleLogs));
                    history.add(h);
                }
                c.add("logs", history);
            }
            list.add(c);
        }
        return list;
    }

    private Reply uploadStudyHistory(Account me, JsonArray courseLogs) {
        int count = 0;
        for (JsonElement cl : courseLogs) {
            int courseId = id(cl, "courseId");
            for (JsonElement moduleLogs : cl.getAsJsonObject().getAsJsonArray("logs")) {
                me.logs.computeIfAbsent(courseId, k -> new ArrayList<>()).add(moduleLogs.getAsJsonObject());
                count++;
            }
        }
        return message("Study history saved: " + count + " module logs");
    }

    private Reply rate(Account me, int courseId, int rating) {
        if (findCourse(courseId) == null) return error(404, "Course " + courseId + " not found");
        if (rating < 1 || rating > 5) return error(400, "A rating is from 1 to 5");
        me.ratings.put(courseId, rating);
        return message("Thank you for rating this course");
    }

    private Reply bookingDates(int courseId) {
        if (findCourse(courseId) == null) return error(404, "Course " + courseId + " not found");
        JsonArray dates = new JsonArray();
        for (JsonElement d : mBookingDates) {
            if (id(d, "courseId") == courseId) {
                JsonObject date = new JsonObject();
                date.add("id", d.getAsJsonObject().get("id"));
                date.add("date", d.getAsJsonObject().get("date"));
                dates.add(date);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", dates);
        return new Reply(200, o);
    }

    private Reply book(Account me, JsonObject request) {
        int courseId = id(request, "courseId");
        Integer dateId = request.has("dateId") && !request.get("dateId").isJsonNull() ? id(request, "dateId") : null;
        for (JsonElement d : mBookingDates) {
            if (dateId != null && id(d, "id") == dateId && id(d, "courseId") == courseId) {
                if (me.bookings.containsKey(courseId)) return error(409, "This course's practical is already booked");
                me.bookings.put(courseId, request.deepCopy());
                return message("Practical booked for " + str(d.getAsJsonObject(), "date"));
            }
        }
        return error(400, "Not a practical date of this course");
    }

    // ---- helpers ----

    private JsonObject findCourse(int id) {
        for (JsonElement c : mCourses) {
            if (id(c, "_id") == id) return c.getAsJsonObject();
        }
        return null;
    }

    private Reply withUser(String username, java.util.function.Function<Account, Reply> then) {
        Account a = mUsers.get(username);
        return a == null ? error(404, "Unknown user " + username) : then.apply(a);
    }

    private static Reply coursesData(JsonArray courses) {
        JsonObject data = new JsonObject();
        data.add("courses", courses);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return new Reply(200, o);
    }

    private static Reply data(String name, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(name, value);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return new Reply(200, o);
    }

    private static Reply message(String message) {
        return data("message", message);
    }

    private static Reply error(int code, String message) {
        JsonObject errorData = new JsonObject();
        errorData.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("errorData", errorData);
        return new Reply(code, o);
    }

    private static JsonObject named(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static int id(JsonElement o, String name) {
        return o.getAsJsonObject().get(name).getAsInt();
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
