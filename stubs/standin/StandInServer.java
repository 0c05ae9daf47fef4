/*
 * Stand-in for the servers this app talks to and that can't be had here: the agency's server
 * (PayeshApi: captcha, login with SMS code, push token, client config, update check, the agency's
 * Divar tokens, show-captcha/<id>.jpg; FileApi: search data, saved posts and details) and Divar's web API (DivarApi: OTP
 * login, search, post details, contact info). One JDK HTTP server on localhost, routed by path, so
 * the base URLs imis.payesh.url, imis.file.url and imis.divar.url can all point at it.
 *
 * State is kept in memory, loaded at start from an optional JSON data file:
 *   {"users": [{"username", "password", "agency_id", "user_id",
 *               "use_filing": 1, "allow_app_permissions": 1}],           (both optional, default 1)
 *    "posts": [{"token", "title", "city", "category", "phone", "details": {...}}],   (Divar's posts)
 *    "search": {"<agency_id>": {"city_ids": [...], "category": "...", "query": "..."}},
 *    "update": {"min_version": "2.0.0", "latest_version": "2.0.5"},  (older than min: forced)
 *    "filing_enabled": true, "page_size": 10}
 * Each one-time code (the SMS) is printed to stdout. Tests start it in-process on port 0 and read
 * what the app saved through the public accessors below.
 *
 * Run: see README (main takes [port] [data file]).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Each request passes through the synchronized handle, which reads the method, path, query, body
 * and Authorization header into a Request and gives it to route; route matches "METHOD path"
 * exactly, then by prefix for paths that end in an id, and otherwise throws a 404 Failure. The
 * handlers change the in-memory maps in place, so calls must come in order: a get-form-id captcha
 * id before the agency SMS code, that code before login, and the login's bearer token before the
 * config and Divar-token calls. A Failure keeps its status, and any other RuntimeException, such
 * as malformed JSON, gives 400.
 */
public final class StandInServer {
    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> formIds = new HashSet<>();
    private final Map<String, String> captchaCodes = new HashMap<>();  // every captcha id issued -> its code
    private int formIdsIssued;
    private final Map<String, String> agencyCodes = new HashMap<>();      // username -> pending code
    private final Map<String, String> divarCodes = new HashMap<>();       // mobile -> pending code
    private final Map<String, JsonObject> sessions = new HashMap<>();     // agency login token -> user
    private final Map<String, String> divarSessions = new HashMap<>();    // Divar token -> mobile
    private final Set<String> expiredDivarTokens = new HashSet<>();
    /** agency id -> post token -> saved post (+ "deleted", and "details"/"phone" once saved). */
    private final Map<String, Map<String, JsonObject>> saved = new HashMap<>();
    /** agency id -> mobile -> {"mobile", "token", "expired"} handed over by set-login-token. */
    private final Map<String, Map<String, JsonObject>> divarLogins = new HashMap<>();

    /** A failed request: its HTTP status and the message sent in {"success": false, "message"}. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request, read before routing. */
    private static final class Request {
        String method;
        String path;
        Map<String, String> query;
        String body;
        String authorization;

        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        Map<String, String> form() {
            return decode(body);
        }
    }

    public StandInServer(int port, JsonObject data) throws IOException {
        this.data = data.deepCopy();
        for (String key : new String[]{"users", "posts"}) {
            if (!this.data.has(key)) this.data.add(key, new JsonArray());
        }
        if (!this.data.has("search")) this.data.add("search", new JsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/show-captcha/", this::captcha);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JsonObject data = args.length > 1
                ? JsonParser.parseString(Files.readString(Paths.get(args[1]))).getAsJsonObject()
                : new JsonObject();
        StandInServer standIn = new StandInServer(port, data);
        standIn.start();
        System.out.println("Stand-in listening on " + standIn.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the app, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    // ── accessors for tests ───────────────────────────

    /** How many captcha ids get-form-id has handed out. */
    public synchronized int formIdsIssued() {
        return formIdsIssued;
    }

    /** The agency login code last texted to this username and not yet used, or null. */
    public synchronized String agencyCode(String username) {
        return agencyCodes.get(username);
    }

    /** The Divar code last texted to this mobile and not yet used, or null. */
    public synchronized String divarCode(String mobile) {
        return divarCodes.get(mobile);
    }

    /** A copy of a user as the server holds it (with "push_token" and the config flags). */
    public synchronized JsonObject user(String username) {
        JsonObject user = findUser(username);
        return user == null ? null : user.deepCopy();
    }

    /** Copies of the agency's saved posts, in the order saved. */
    public synchronized List<JsonObject> savedPosts(String agencyId) {
        return copies(saved.get(agencyId));
    }

    /** Copies of the Divar logins the agency was handed: {"mobile", "token", "expired"}. */
    public synchronized List<JsonObject> divarLogins(String agencyId) {
        return copies(divarLogins.get(agencyId));
    }

    /** Divar no longer has the post: search and details leave it out from now on. */
    public synchronized void removePost(String token) {
        JsonObject post = divarPost(token);
        if (post != null) post.addProperty("removed", true);
    }

    /** Divar no longer accepts this login token. */
    public synchronized void expireDivarToken(String token) {
        expiredDivarTokens.add(token);
    }

    // ── HTTP ──────────────────────────────────────────

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath().substring(1);
            request.query = decode(exchange.getRequestURI().getRawQuery());
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            answer = route(request);
        } catch (Failure e) {
            status = e.status;
            answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("message", "bad request: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET show-captcha/<id>.jpg: a JPEG showing the code made for an id get-form-id issued; else 404. */
    private synchronized void captcha(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/show-captcha/".length());
        String code = name.endsWith(".jpg") ? captchaCodes.get(name.substring(0, name.length() - 4)) : null;
        if (code == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 20, 29);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        try (OutputStream out = exchange.getResponseBody()) {
            jpeg.writeTo(out);
        }
    }

    private JsonObject route(Request r) {
        String call = r.method + " " + r.path;
        switch (call) {
            // agency server (PayeshApi)
            case "GET get-form-id": return getFormId();
            case "POST authenticate/send/otp/to/mobile/via/sms": return sendAgencyCode(r.json());
            case "POST authenticate/login/with/otp": return agencyLogin(r.json());
            case "POST check/token": return checkToken(r);
            case "GET clients/get/config": return getConfig(r);
            case "POST clients/set/config": return setConfig(r);
            case "POST properties/add/to/mine": return addToMine(r);
            case "POST divar/agency-has-token": return agencyHasToken(r);
            case "GET divar/get-valid-token": return getValidToken(r);
            case "POST divar/set-login-token": return setLoginToken(r);
            case "POST divar/set-expired-token": return setExpiredToken(r);
            // agency files (FileApi)
            case "GET api/search-data": return searchData(r.query);
            case "POST api/urls": return urls(r.json());
            case "POST api/save_posts": return savePosts(r.json());
            case "POST api/set-post-as-deleted": return setPostAsDeleted(r.json());
            case "POST api/save_details": return saveDetails(r.json());
            // Divar (DivarApi)
            case "POST v5/auth/authenticate": return sendDivarCode(r.json());
            case "POST v5/auth/confirm": return divarConfirm(r.json());
            case "POST v8/postlist/w/search": return search(r.json());
            default:
        }
        if (call.startsWith("GET update/agencies/native/android/")) {
            return checkUpdate(r.path.substring(r.path.lastIndexOf('/') + 1), r.query);
        }
        if (call.startsWith("GET v8/posts-v2/web/")) {
            return postDetails(r.path.substring("v8/posts-v2/web/".length()));
        }
        if (call.startsWith("POST v8/postcontact/web/contact_info_v2/")) {
            return contactInfo(r.path.substring("v8/postcontact/web/contact_info_v2/".length()), r.authorization);
        }
        throw new Failure(404, "no such endpoint: " + call);
    }

    // ── agency server ─────────────────────────────────

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "OK");
        answer.add("data", data);
        return answer;
    }

    private JsonObject getFormId() {
        String id = UUID.randomUUID().toString();
        formIds.add(id);
        captchaCodes.put(id, String.valueOf(10000 + random.nextInt(90000)));
        formIdsIssued++;
        JsonObject data = new JsonObject();
        data.addProperty("form_id", id);
        return ok(data);
    }

    private JsonObject sendAgencyCode(JsonObject body) {
        // Each captcha id serves one request, right or wrong.
        if (!formIds.remove(text(body, "form_id"))) {
            throw new Failure(400, "کد امنیتی نامعتبر است؛ دوباره تلاش کنید");
        }
        String username = text(body, "username");
        JsonObject user = findUser(username);
        if (user == null || !text(user, "password").equals(text(body, "password"))) {
            throw new Failure(401, "نام کاربری یا رمز عبور اشتباه است");
        }
        sendCode(agencyCodes, username, "");
        return ok(new JsonObject());
    }

    private JsonObject agencyLogin(JsonObject body) {
        String username = text(body, "username");
        useCode(agencyCodes, username, text(body, "code"));
        JsonObject user = findUser(username);
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", username);
        claims.addProperty("agency_id", text(user, "agency_id"));
        claims.addProperty("user_id", text(user, "user_id"));
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String token = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + randomToken();
        sessions.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    /** The user whose login token is in "Authorization: Bearer ...". */
    private JsonObject loggedIn(Request r) {
        JsonObject user = r.authorization == null || !r.authorization.startsWith("Bearer ")
                ? null : sessions.get(r.authorization.substring("Bearer ".length()));
        if (user == null) {
            throw new Failure(401, "ابتدا وارد حساب املاک شوید");
        }
        return user;
    }

    private JsonObject checkToken(Request r) {
        loggedIn(r).addProperty("push_token", r.form().getOrDefault("push_token", ""));
        return ok(new JsonObject());
    }

    private JsonObject getConfig(Request r) {
        JsonObject user = loggedIn(r);
        JsonObject data = new JsonObject();
        data.addProperty("use_filing", user.has("use_filing") ? user.get("use_filing").getAsInt() : 1);
        data.addProperty("allow_app_permissions",
                user.has("allow_app_permissions") ? user.get("allow_app_permissions").getAsInt() : 1);
        return ok(data);
    }

    private JsonObject setConfig(Request r) {
        JsonObject user = loggedIn(r);
        Map<String, String> form = r.form();
        user.addProperty("use_filing", Integer.parseInt(form.get("use_filing")));
        user.addProperty("allow_app_permissions", Integer.parseInt(form.get("allow_app_permissions")));
        return ok(new JsonObject());
    }

    private JsonObject addToMine(Request r) {
        JsonObject user = loggedIn(r);
        Map<String, String> form = r.form();
        JsonObject property = new JsonObject();
        property.addProperty("property_id", form.getOrDefault("PropertyId", ""));
        property.addProperty("location_id", form.getOrDefault("LocationId", ""));
        property.addProperty("mobile", form.getOrDefault("Mobile", ""));
        if (!user.has("mine")) user.add("mine", new JsonArray());
        user.getAsJsonArray("mine").add(property);
        return ok(new JsonObject());
    }

    private JsonObject checkUpdate(String version, Map<String, String> query) {
        member(query.get("agency_id"), query.get("user_id"));
        JsonObject update = data.has("update") ? data.getAsJsonObject("update") : new JsonObject();
        String latest = update.has("latest_version") ? text(update, "latest_version") : version;
        JsonObject answer = new JsonObject();
        answer.addProperty("force_update",
                update.has("min_version") && compareVersions(version, text(update, "min_version")) < 0);
        answer.addProperty("update_available", compareVersions(version, latest) < 0);
        answer.addProperty("latest_version", latest);
        answer.addProperty("filing_enabled", !data.has("filing_enabled") || data.get("filing_enabled").getAsBoolean());
        return ok(answer);
    }

    private Map<String, JsonObject> loginsOf(JsonObject user) {
        return divarLogins.computeIfAbsent(text(user, "agency_id"), k -> new LinkedHashMap<>());
    }

    /** The agency's latest Divar login not reported as expired, or null. */
    private JsonObject validLogin(JsonObject user) {
        JsonObject valid = null;
        for (JsonObject login : loginsOf(user).values()) {
            if (!login.get("expired").getAsBoolean()) valid = login;
        }
        return valid;
    }

    private JsonObject agencyHasToken(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("has_token", validLogin(loggedIn(r)) != null);
        return ok(data);
    }

    private JsonObject getValidToken(Request r) {
        JsonObject login = validLogin(loggedIn(r));
        if (login == null) {
            throw new Failure(404, "توکن معتبری از دیوار برای این آژانس ثبت نشده است");
        }
        JsonObject data = new JsonObject();
        data.add("mobile", login.get("mobile"));
        data.add("token", login.get("token"));
        return ok(data);
    }

    private JsonObject setLoginToken(Request r) {
        Map<String, JsonObject> logins = loginsOf(loggedIn(r));
        Map<String, String> form = r.form();
        JsonObject login = new JsonObject();
        login.addProperty("mobile", form.get("Mobile"));
        login.addProperty("token", form.get("Token"));
        login.addProperty("expired", false);
        logins.remove(form.get("Mobile"));
        logins.put(form.get("Mobile"), login);
        return ok(new JsonObject());
    }

    private JsonObject setExpiredToken(Request r) {
        JsonObject login = loginsOf(loggedIn(r)).get(r.form().get("Mobile"));
        if (login == null) {
            throw new Failure(404, "این شماره توکنی ندارد");
        }
        login.addProperty("expired", true);
        return ok(new JsonObject());
    }

    // ── agency files ──────────────────────────────────

    /** The agency's saved posts, after checking that the user belongs to the agency. */
    private Map<String, JsonObject> member(String agencyId, String userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "agency_id").equals(agencyId) && text(user, "user_id").equals(userId)) {
                return saved.computeIfAbsent(agencyId, k -> new LinkedHashMap<>());
            }
        }
        throw new Failure(403, "آژانس یا کاربر ناشناخته است");
    }

    private Map<String, JsonObject> member(JsonObject body) {
        return member(text(body, "agency_id"), text(body, "user_id"));
    }

    private JsonObject searchData(Map<String, String> query) {
        member(query.get("agency_id"), query.get("user_id"));
        JsonObject search = data.getAsJsonObject("search");
        if (!search.has(query.get("agency_id"))) {
            throw new Failure(404, "جست‌وجویی برای این آژانس تعریف نشده است");
        }
        return ok(search.getAsJsonObject(query.get("agency_id")));
    }

    private JsonObject urls(JsonObject body) {
        JsonArray tokens = new JsonArray();
        for (JsonObject post : member(body).values()) {
            if (!post.has("details") && !post.get("deleted").getAsBoolean()) tokens.add(post.get("token"));
        }
        JsonObject data = new JsonObject();
        data.add("tokens", tokens);
        return ok(data);
    }

    private JsonObject savePosts(JsonObject body) {
        Map<String, JsonObject> posts = member(body);
        int added = 0;
        for (JsonElement element : body.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject().deepCopy();
            post.addProperty("deleted", false);
            if (posts.putIfAbsent(text(post, "token"), post) == null) added++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("saved", added);
        return ok(data);
    }

    private JsonObject savedPost(JsonObject body) {
        JsonObject post = member(body).get(text(body, "token"));
        if (post == null) {
            throw new Failure(404, "این آگهی ذخیره نشده است");
        }
        return post;
    }

    private JsonObject setPostAsDeleted(JsonObject body) {
        savedPost(body).addProperty("deleted", true);
        return ok(new JsonObject());
    }

    private JsonObject saveDetails(JsonObject body) {
        JsonObject post = savedPost(body);
        post.add("details", body.getAsJsonObject("details"));
        post.addProperty("phone", text(body, "phone"));
        return ok(new JsonObject());
    }

    // ── Divar ─────────────────────────────────────────

    private JsonObject sendDivarCode(JsonObject body) {
        String phone = text(body, "phone");
        if (phone.isEmpty()) {
            throw new Failure(400, "شماره موبایل لازم است");
        }
        sendCode(divarCodes, phone, " (Divar)");
        JsonObject answer = new JsonObject();
        answer.addProperty("authenticate_response", "AUTHENTICATION_VERIFICATION_CODE_SENT");
        return answer;
    }

    private JsonObject divarConfirm(JsonObject body) {
        String phone = text(body, "phone");
        useCode(divarCodes, phone, text(body, "code"));
        String token = randomToken();
        divarSessions.put(token, phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("access_token", randomToken());
        answer.addProperty("refresh_token", randomToken());
        return answer;
    }

    private static JsonObject summary(JsonObject post) {
        JsonObject summary = new JsonObject();
        for (String key : new String[]{"token", "title", "city", "category"}) {
            summary.addProperty(key, text(post, key));
        }
        return summary;
    }

    private JsonObject search(JsonObject body) {
        List<JsonObject> found = new ArrayList<>();
        Set<String> cities = new HashSet<>();
        if (body.has("city_ids")) {
            for (JsonElement city : body.getAsJsonArray("city_ids")) cities.add(city.getAsString());
        }
        for (JsonElement element : data.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (post.has("removed") && post.get("removed").getAsBoolean()) continue;
            if (!cities.isEmpty() && !cities.contains(text(post, "city"))) continue;
            if (!text(body, "category").isEmpty() && !text(body, "category").equals(text(post, "category"))) continue;
            if (!text(post, "title").contains(text(body, "query"))) continue;
            found.add(summary(post));
        }
        int size = data.has("page_size") ? data.get("page_size").getAsInt() : 10;
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        JsonArray posts = new JsonArray();
        found.subList(from, to).forEach(posts::add);
        JsonObject answer = new JsonObject();
        answer.add("posts", posts);
        answer.addProperty("page", page);
        answer.addProperty("has_next", to < found.size());
        return answer;
    }

    private JsonObject divarPost(String token) {
        for (JsonElement element : data.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (text(post, "token").equals(token)) return post;
        }
        return null;
    }

    /** The post Divar still has, or a 404. */
    private JsonObject livePost(String token) {
        JsonObject post = divarPost(token);
        if (post == null || post.has("removed") && post.get("removed").getAsBoolean()) {
            throw new Failure(404, "این آگهی دیگر در دیوار نیست");
        }
        return post;
    }

    private JsonObject postDetails(String token) {
        JsonObject post = livePost(token);
        JsonObject answer = summary(post);
        answer.add("details", post.has("details") ? post.get("details").deepCopy() : new JsonObject());
        return answer;
    }

    private JsonObject contactInfo(String token, String authorization) {
        String divarToken = authorization == null || !authorization.startsWith("Basic ")
                ? "" : authorization.substring("Basic ".length());
        if (!divarSessions.containsKey(divarToken) || expiredDivarTokens.contains(divarToken)) {
            throw new Failure(401, "ورود به دیوار منقضی شده است");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("phone", text(livePost(token), "phone"));
        return answer;
    }

    // ── helpers ───────────────────────────────────────

    private JsonObject findUser(String username) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (text(element.getAsJsonObject(), "username").equals(username)) return element.getAsJsonObject();
        }
        return null;
    }

    /** A field as text; "" when missing or null. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<JsonObject> copies(Map<String, JsonObject> records) {
        List<JsonObject> list = new ArrayList<>();
        if (records != null) records.values().forEach(record -> list.add(record.deepCopy()));
        return list;
    }

    /** Makes a fresh one-time code for the username or mobile and prints it: the SMS. */
    private void sendCode(Map<String, String> codes, String to, String label) {
        String code = String.format("%05d", random.nextInt(100000));
        codes.put(to, code);
        System.out.println("SMS to " + to + label + ": " + code);
    }

    /** Spends the pending code of the username or mobile; any other code is refused. */
    private static void useCode(Map<String, String> codes, String to, String given) {
        if (!given.equals(codes.get(to))) {
            throw new Failure(401, "کد تأیید اشتباه است");
        }
        codes.remove(to);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return base64(bytes);
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** "a=1&b=2" (form body or query string) as a map; null gives an empty one. */
    private static Map<String, String> decode(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
