/*
 * Stand-in for the launcher's backend, which cannot be had here: the centers document and every
 * center it names (service, notify, update, shop, live, product, analyze, SMS, channels, images
 * and files), and the partner's catalogue and search. It runs in-process on a free loopback port
 * and answers from backend-data.json and the packages in files/ beside it, and from what earlier
 * requests stored (users added and updated, likes set, watch logs written, SMS sent, devices
 * registered, reports received).
 * The SMS service and the payment page are plain stand-ins of a sign-in and a billing service:
 * SMS are kept for the caller to read, and every payment is unpaid.
 */
package isee.vitrin.tvl.stub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer extends NanoHTTPD {
    private static final File DIR = new File(System.getProperty("user.dir"), "stubs/server");

    /** The data, with "{base}" in its addresses replaced by this server's address. */
    public final JSONObject data;
    /** SMS sent to the SMS service, oldest first: each with "phone" and "text". */
    public final List<JSONObject> sentSms = new ArrayList<>();
    /** Reports received by the notify center's setNotifyData/. */
    public final List<Map<String, String>> notifyReports = new ArrayList<>();
    /** Devices registered at the product center, by serial. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Partner views logged through logger/setFilimoLog. */
    public final List<Map<String, String>> partnerLogs = new ArrayList<>();
    /** Watch logs by "userId:movieId": the minutes watched. */
    public final Map<String, Integer> watchLogs = new LinkedHashMap<>();
    /** Likes and dislikes by "phone:movieId". */
    private final Map<String, Boolean> likes = new HashMap<>();
    private final Map<String, Boolean> dislikes = new HashMap<>();
    private final byte[] placeholderPng;

    public BackendServer() throws IOException {
        super("127.0.0.1", 0);
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        String text = new String(Files.readAllBytes(new File(DIR, "backend-data.json").toPath()), StandardCharsets.UTF_8);
        try {
            data = new JSONObject(text.replace("{base}", baseUrl()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        placeholderPng = Files.readAllBytes(new File(DIR, "placeholder.png").toPath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** The address of the centers document. */
    public String centersUrl() {
        return baseUrl() + "centers.json";
    }

    /** The base of the partner's catalogue and search. */
    public String partnerUrl() {
        return baseUrl() + "partner/";
    }

    /** Writes config.ini under the given storage folder so that the app calls this server. */
    public void writeConfig(File externalStorage) throws IOException {
        File folder = new File(externalStorage, "Notifications/box");
        folder.mkdirs();
        String ini = "centersUrl=" + centersUrl() + "\npartnerUrl=" + partnerUrl() + "\n";
        Files.write(new File(folder, "config.ini").toPath(), ini.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized String lastSmsText(String phone) {
        for (int i = sentSms.size() - 1; i >= 0; i--)
            if (sentSms.get(i).optString("phone").equals(phone))
                return sentSms.get(i).optString("text");
        return null;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT)
                session.parseBody(files);
            Map<String, String> form = new HashMap<>(session.getParms());
            String path = session.getUri().substring(1);
            synchronized (this) {
                return route(path, form, files.get("postData"));
            }
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private Response route(String path, Map<String, String> form, String body) throws Exception {
        if (path.equals("centers.json"))
            return json(new JSONArray().put(centers()));
        if (path.startsWith("TSCO/"))
            return service(path.substring(5), form, body);
        if (path.startsWith("notify-center/"))
            return notifyCenter(path.substring(14), form);
        if (path.startsWith("update/"))
            return json(data.getJSONObject("updates").getJSONArray(path.substring(7).replace(".json", "")));
        if (path.equals("product-center/product/setData")) {
            Map<String, String> device = new LinkedHashMap<>(form);
            if (device.getOrDefault("filimoSubscriptionCode", "").isEmpty())
                device.put("filimoSubscriptionCode", "TS-" + Integer.toHexString(form.get("serial").hashCode()).toUpperCase(Locale.US));
            devices.put(form.get("serial"), device);
            return json(new JSONObject().put("Result", true));
        }
        if (path.equals("product-center/product/check")) {
            Map<String, String> device = devices.get(form.get("serial"));
            return json(new JSONObject().put("Result", device == null ? "False" : device.get("filimoSubscriptionCode")));
        }
        if (path.equals("analyze-center/analyze/getData/check"))
            return json(new JSONObject().put("Result", devices.containsKey(form.get("serial"))));
        if (path.equals("sms/send")) {
            if (form.get("phone") == null || form.get("text") == null)
                return text(Response.Status.BAD_REQUEST, "text/plain", "phone and text are required");
            sentSms.add(new JSONObject().put("phone", form.get("phone")).put("text", form.get("text")));
            return text(Response.Status.OK, "text/plain", "OK");
        }
        if (path.startsWith("channels/")) {
            String[] parts = path.split("/");
            return json(data.getJSONObject("channels").getJSONObject(parts[parts.length - 2]));
        }
        if (path.startsWith("partner/"))
            return partner(path.substring(8));
        if (path.startsWith("pay/"))
            return text(Response.Status.OK, "text/html", "<html><body><h1>Payment " + path.substring(4)
                    + "</h1><p>Not paid: payments are not taken here.</p></body></html>");
        if (path.startsWith("images/"))
            return bytes("image/png", placeholderPng);
        if (path.startsWith("pages/"))
            return text(Response.Status.OK, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
        if (path.startsWith("files/") && !path.endsWith(".bin")) {
            File file = new File(DIR, path);
            return file.isFile() ? bytes("application/octet-stream", Files.readAllBytes(file.toPath()))
                    : text(Response.Status.NOT_FOUND, "text/plain", "no such file: " + path);
        }
        if (path.startsWith("files/") || path.startsWith("videos/") || path.startsWith("live/"))
            return bytes("application/octet-stream", new byte[path.endsWith(".bin") ? 256 * 1024 : 1024]);
        return text(Response.Status.NOT_FOUND, "text/plain", "no such path: " + path);
    }

    private JSONObject centers() throws JSONException {
        String base = baseUrl();
        return new JSONObject()
                .put("updateCenter", base + "update/launcher.json")
                .put("notifyCenter", base + "notify-center/")
                .put("smsServiceCenter", base + "sms/send")
                .put("profileCopyRightImgCenter", base + "images/copyright.png")
                .put("profileDcodeImgCenter", base + "images/dcode.png")
                .put("serviceCenter", base + "TSCO/")
                .put("productCenter", base + "product-center/")
                .put("logoCenter", base + "images/logo.png")
                .put("alertCenter", data.getString("alert"))
                .put("analyzeCenter", base + "analyze-center/")
                .put("analyzeInterval", data.getString("analyzeInterval"))
                .put("networkMonitoringTarget", base + "files/speedtest.bin")
                .put("shopCenter", base + "update/shop.json")
                .put("liveCenter", base + "update/live.json")
                .put("baseUrl", base + "channels/");
    }

    // ---- service center -------------------------------------------------------------------

    private Response service(String path, Map<String, String> form, String body) throws Exception {
        String[] p = path.split("/", 3);
        String area = p[0], action = p.length > 1 ? p[1] : "", arg = p.length > 2 ? p[2] : "";
        switch (area) {
            case "movies":
                return movies(action, arg, form);
            case "series":
                if (action.equals("getSeasons"))
                    return json(where("seasons", "movie_id", Integer.parseInt(arg)));
                if (action.equals("getEpisodes"))
                    return json(where("episodes", "season_id", Integer.parseInt(arg)));
                if (action.equals("getSerieByEpisodeID")) {
                    JSONObject episode = find("episodes", "id", Integer.parseInt(form.get("episode_id")));
                    JSONObject season = find("seasons", "id", episode.getInt("season_id"));
                    return json(new JSONObject().put("id", season.getInt("movie_id")));
                }
                break;
            case "genres":
                return json(data.getJSONArray("genres"));
            case "games":
                return json(data.getJSONArray("games"));
            case "notify":
                return json(data.getJSONArray("notifications"));
            case "users":
                return users(action, arg, body);
            case "like":
            case "dislike":
                Map<String, Boolean> store = area.equals("like") ? likes : dislikes;
                String key = form.get("phone") + ":" + form.get("movie_id");
                if (action.equals("set"))
                    store.put(key, "1".equals(form.get("status")));
                return json(new JSONObject().put("status", store.getOrDefault(key, false)));
            case "logger":
                return logger(action, arg, form);
            case "transaction":
                String payment = Long.toString(System.nanoTime(), 36);
                // The returned payment address points back at this server's own pay/ page rather
                // than at a payment service.
                return json(new JSONObject().put("result", baseUrl() + "pay/" + payment + "?phone=" + form.get("phone") + "&amount=" + form.get("amount")));
            default:
                break;
        }
        return text(Response.Status.NOT_FOUND, "text/plain", "no such path: TSCO/" + path);
    }

    private Response movies(String action, String arg, Map<String, String> form) throws Exception {
        JSONArray all = data.getJSONArray("movies");
        switch (action) {
            case "all":
                return json(all);
            case "findByID":
                return json(where("movies", "id", Integer.parseInt(arg)));
            case "findByTID":
                return json(where("movies", "type_id", Integer.parseInt(arg)));
            case "findByNID":
                return json(where("movies", "nationality_id", Integer.parseInt(arg)));
            case "findByGID": {
                JSONArray result = new JSONArray();
                for (JSONObject m : list(all))
                    if (contains(m.getJSONArray("genre_ids"), Integer.parseInt(arg)))
                        result.put(m);
                return json(result);
            }
            case "NumLikeMovieByID":
                return text(Response.Status.OK, "text/plain", String.valueOf(count(likes, arg)));
            case "voteMovieByID":
                return text(Response.Status.OK, "text/plain", String.valueOf(count(likes, arg) + count(dislikes, arg)));
            case "popular":
            case "findByLIKE": {
                List<JSONObject> ranked = list(all);
                ranked.sort((a, b) -> likesOf(b) - likesOf(a));
                JSONArray result = new JSONArray();
                for (JSONObject m : ranked) {
                    JSONObject item = new JSONObject(m.toString()).put("movie_id", m.getInt("id"));
                    result.put(item.put("count", likesOf(m)).put("numOfLike", String.valueOf(likesOf(m))));
                }
                return json(result);
            }
            case "recommend": {
                // movies sharing a genre with the given one, the given one left out
                JSONObject of = find("movies", "id", Integer.parseInt(form.get("movieId")));
                JSONArray result = new JSONArray();
                for (JSONObject m : list(all)) {
                    boolean shared = false;
                    for (Object g : listOf(of.getJSONArray("genre_ids")))
                        shared |= contains(m.getJSONArray("genre_ids"), (Integer) g);
                    if (shared && m.getInt("id") != of.getInt("id"))
                        result.put(new JSONObject(m.toString()).put("movie_id", m.getInt("id")));
                }
                return json(result);
            }
            case "searchTsco": {
                JSONArray result = new JSONArray();
                for (JSONObject m : list(all))
                    if (matches(arg, m.getString("englishName"), m.getString("persianName")))
                        result.put(m);
                return json(result);
            }
            case "searchFilimo":
                return json(partnerSearch(arg));
            case "getSelectedFilimo": {
                JSONArray result = new JSONArray();
                for (Object id : listOf(data.getJSONArray("selectedPartner")))
                    result.put(find("partnerMovies", "id", (Integer) id));
                return json(result);
            }
            default:
                return text(Response.Status.NOT_FOUND, "text/plain", "no such query: " + action);
        }
    }

    private Response users(String action, String arg, String body) throws Exception {
        JSONArray users = data.getJSONArray("users");
        switch (action) {
            case "addUser": {
                JSONObject user = new JSONObject(body);
                int id = 0;
                for (JSONObject u : list(users))
                    id = Math.max(id, u.getInt("id"));
                user.put("id", id + 1);
                users.put(user);
                return json(new JSONArray().put(user));
            }
            case "updateUser": {
                JSONObject changed = new JSONObject(body);
                for (int i = 0; i < users.length(); i++)
                    if (users.getJSONObject(i).getInt("id") == changed.getInt("id")) {
                        users.put(i, changed);
                        return json(new JSONArray().put(changed));
                    }
                return text(Response.Status.NOT_FOUND, "text/plain", "no such user");
            }
            case "findByPhone":
                return json(where("users", "phone", arg));
            case "findByPass": {
                Map<String, String> q = query(arg);
                JSONArray result = new JSONArray();
                for (JSONObject u : list(users))
                    if (u.getString("phone").equals(q.get("phone")) && u.getString("password").equals(q.get("password")))
                        result.put(u);
                return json(result);
            }
            default:
                return text(Response.Status.NOT_FOUND, "text/plain", "no such query: " + action);
        }
    }

    private Response logger(String action, String arg, Map<String, String> form) throws Exception {
        if (action.equals("movieUser")) {
            Map<String, String> q = query(arg);
            watchLogs.put(q.get("uid") + ":" + q.get("vid"), Integer.parseInt(q.get("duration")));
            return json(new JSONObject().put("result", true));
        }
        if (action.equals("movies") && arg.startsWith("user/")) {
            JSONArray result = new JSONArray();
            JSONArray found = where("users", "phone", arg.substring(5));
            if (found.length() == 0)
                return json(result);
            int userId = found.getJSONObject(0).getInt("id");
            for (Map.Entry<String, Integer> log : watchLogs.entrySet()) {
                String[] ids = log.getKey().split(":");
                if (Integer.parseInt(ids[0]) == userId) {
                    JSONObject movie = find("movies", "id", Integer.parseInt(ids[1]));
                    if (movie != null)
                        result.put(new JSONObject(movie.toString()).put("user_id", userId).put("duration", log.getValue()));
                }
            }
            return json(result);
        }
        if (action.equals("setFilimoLog")) {
            partnerLogs.add(form);
            return json(new JSONObject().put("result", true));
        }
        return text(Response.Status.NOT_FOUND, "text/plain", "no such log: " + action);
    }

    private Response notifyCenter(String path, Map<String, String> form) throws Exception {
        if (path.equals("getnotify"))
            return json(data.getJSONArray("notifications"));
        if (path.equals("setNotifyData/")) {
            notifyReports.add(form);
            return json(new JSONObject().put("result", true));
        }
        return text(Response.Status.NOT_FOUND, "text/plain", "no such path: " + path);
    }

    // ---- partner catalogue ----------------------------------------------------------------

    private Response partner(String path) throws Exception {
        if (path.startsWith("Partner/Tsco/search/text/"))
            return json(new JSONObject().put("included", partnerSearch(path.substring(25))));
        if (path.equals("movie/movie/list/tagid/tsco")) {
            JSONArray lists = new JSONArray();
            for (JSONObject l : list(data.getJSONArray("partnerLists"))) {
                JSONArray ids = new JSONArray();
                for (Object id : listOf(l.getJSONArray("movies")))
                    ids.put(new JSONObject().put("id", id));
                lists.put(new JSONObject()
                        .put("attributes", new JSONObject().put("link_text", l.getString("link_text")).put("link_key", l.getString("link_key")))
                        .put("relationships", new JSONObject().put("movies", new JSONObject().put("data", ids))));
            }
            JSONArray included = new JSONArray();
            for (JSONObject m : list(data.getJSONArray("partnerMovies")))
                included.put(partnerItem(m));
            return json(new JSONObject().put("data", lists).put("included", included));
        }
        return text(Response.Status.NOT_FOUND, "text/plain", "no such path: partner/" + path);
    }

    private JSONArray partnerSearch(String term) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject m : list(data.getJSONArray("partnerMovies")))
            if (matches(term, m.getString("englishName"), m.getString("persianName")))
                result.put(partnerItem(m));
        return result;
    }

    /** A partner movie in the partner's own shape. */
    private JSONObject partnerItem(JSONObject m) throws JSONException {
        return new JSONObject().put("id", m.getInt("id")).put("attributes", new JSONObject()
                .put("uid", m.getString("movie_uid"))
                .put("movie_id", Integer.parseInt(m.getString("movie_id")))
                .put("movie_title_en", m.getString("englishName"))
                .put("movie_title", m.getString("persianName"))
                .put("pro_year", m.getString("year"))
                .put("imdb_rate", m.getString("imdbRate"))
                .put("cover", m.getString("cover"))
                .put("pic", new JSONObject().put("movie_img_s", m.getString("homeItem")).put("movie_img_b", m.getString("cover"))));
    }

    // ---- helpers --------------------------------------------------------------------------

    private int likesOf(JSONObject movie) {
        return movie.optInt("numLikes") + count(likes, String.valueOf(movie.optInt("id")));
    }

    private static int count(Map<String, Boolean> store, String movieId) {
        int n = 0;
        for (Map.Entry<String, Boolean> e : store.entrySet())
            if (e.getValue() && e.getKey().endsWith(":" + movieId))
                n++;
        return n;
    }

    private static boolean matches(String term, String... names) {
        String t = term.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty())
            return false;
        for (String name : names)
            if (name.toLowerCase(Locale.ROOT).contains(t))
                return true;
        return false;
    }

    /** "a=1&b=2", as some paths carry their arguments. */
    private static Map<String, String> query(String text) {
        Map<String, String> q = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            if (array.get(i) instanceof JSONObject)
                list.add(array.getJSONObject(i));
        return list;
    }

    private static List<Object> listOf(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.get(i));
        return list;
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getInt(i) == value)
                return true;
        return false;
    }

    private JSONArray where(String table, String key, Object value) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject row : list(data.getJSONArray(table)))
            if (String.valueOf(row.get(key)).equals(String.valueOf(value)))
                result.put(row);
        return result;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        JSONArray found = where(table, key, value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    private static Response json(Object value) {
        return text(Response.Status.OK, "application/json; charset=utf-8", value.toString());
    }

    private static Response text(Response.Status status, String mime, String body) {
        return newFixedLengthResponse(status, mime, body);
    }

    private static Response bytes(String mime, byte[] body) {
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(body), body.length);
    }
}
