/*
 * STAND-IN SERVER, not part of the app: stands in for Instagram (www./i.instagram.com and its media CDN
 * scontent.cdninstagram.com) and for Facebook video pages (www./m.facebook.com, video.xx.fbcdn.net),
 * which no machine here reaches. One HTTPS server on 127.0.0.1:443 renders pages and API answers from
 * its own data in stubs/data/instagram/ (users.json, posts.json, facebook.json and the media files) in
 * the shapes InstagramFetch, UrlFragment and FetchVideoUtils read; media URLs point back at it. What
 * Instagram shows only to a logged-in client (its pages other than embeds and highlights, /api/v1/) is
 * served only to requests whose Cookie carries sessionid=; others get Instagram's login redirect or
 * login_required. Facebook videos marked private redirect to its login page. The app's JVM reaches it through
 * the pom's standin.jvm settings (stubs/data/hosts, trust store from tools/standin-keys.sh).
 */
package standin.instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstagramStandIn {
    static final String IG = "https://www.instagram.com", CDN = "https://scontent.cdninstagram.com/v/";
    static final String FB_CDN = "https://video.xx.fbcdn.net/v/", APP_ID = "936619743392459";
    static final File DIR = new File("stubs/data/instagram");
    static final Pattern POST = Pattern.compile("/(?:[\\w.]+/)?(?:p|reels?|tv)/([\\w-]+)/?(embed(?:/captioned)?/?)?");
    static final Pattern PROFILE = Pattern.compile("/([\\w.]+)/?(embed/?)?");
    static JSONObject users, posts, fb;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Instagram stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the server once per JVM (the flag is a system property, so it holds across class loaders). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.instagram") != null) {
            return;
        }
        users = read("users.json");
        posts = read("posts.json");
        fb = read("facebook.json");
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/standin/key.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", InstagramStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            if (!String.valueOf(e.getMessage()).contains("in use")) {
                throw e; // e.g. not root: port 443 needs it
            }
            System.out.println("Instagram stand-in: port 443 is taken, assuming it is already serving");
        }
        System.setProperty("standin.instagram", "started");
    }

    static JSONObject read(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8));
    }

    static void handle(HttpExchange x) {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = x.getRequestURI().getPath();
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            Matcher sid = Pattern.compile("(?:^|;)\\s*sessionid=([^;\\s]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
            String session = sid.find() ? sid.group(1) : null;
            if (host.endsWith("cdninstagram.com") || host.endsWith("fbcdn.net")) {
                file(x, path.substring(path.lastIndexOf('/') + 1));
            } else if (host.endsWith("facebook.com")) {
                facebook(x, path, q);
            } else if (host.equals("i.instagram.com") || path.startsWith("/api/v1/")) {
                api(x, path, q, session);
            } else {
                page(x, path, q, session);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", e.toString());
        } finally {
            x.close();
        }
    }

    // ---- www.instagram.com pages ----

    static void page(HttpExchange x, String path, Map<String, String> q, String session) throws Exception {
        Matcher m;
        if (path.startsWith("/accounts/login")) {
            String next = q.get("next");
            html(x, 200, "Login • Instagram", next == null ? "" : "<link rel=\"canonical\" href=\"" + IG
                    + "/accounts/login/?next=" + URLEncoder.encode(next, "UTF-8") + "\">", "<link rel=\"preload\" href=\"/static/bundles/es6/LoginAndSignupPage.js/e1.js\" as=\"script\">"
                    + "<form method=\"post\" action=\"/accounts/login/ajax/\"><input name=\"username\"><input name=\"password\" type=\"password\"></form>");
        } else if (path.startsWith("/s/")) {
            shortLink(x, path.substring(3).replace("/", ""), x.getRequestURI().getRawQuery());
        } else if ((m = Pattern.compile("/reels/audio/(\\d+)/?").matcher(path)).matches()) {
            if (audioPost(m.group(1)) == null) {
                notFound(x);
            } else if (loggedIn(x, session)) {
                html(x, 200, "Original audio • Instagram", "", script("window._sharedData = ", new JSONObject()
                        .put("config", new JSONObject().put("csrf_token", csrf(session)).put("viewer", JSONObject.NULL))
                        .put("entry_data", new JSONObject().put("AudioPage", new JSONArray().put(new JSONObject().put("id", m.group(1))))), ";"));
            }
        } else if ((m = Pattern.compile("/stories/([\\w.]+)/?(\\d*)/?").matcher(path)).matches()) {
            Object[] h = "highlights".equals(m.group(1)) ? highlight(m.group(2)) : null;
            String name = h == null ? m.group(1) : (String) h[0];
            JSONObject u = users.optJSONObject(name);
            if (u == null) {
                notFound(x);
            } else if (h != null || loggedIn(x, session)) { // a highlight's page (not its media) is public: share links land there
                html(x, 200, "Stories • Instagram", "", "<script type=\"application/json\">" + new JSONObject().put("props",
                        new JSONObject().put("user", new JSONObject().put("id", u.getString("id")).put("username", name))) + "</script>");
            }
        } else if ((m = POST.matcher(path)).matches()) {
            JSONObject p = posts.optJSONObject(m.group(1));
            if (p == null) {
                notFound(x);
                return;
            }
            JSONObject owner = users.getJSONObject(p.getString("owner"));
            if (m.group(2) != null) {
                // the embed page is public; a private account's post shows only a link out
                html(x, 200, "@" + p.getString("owner") + " on Instagram", "", owner.optBoolean("private")
                        ? "<div class=\"Embed\"><a class=\"WatchOnInstagram\" href=\"" + IG + "/p/" + m.group(1) + "/\">Watch on Instagram</a></div>"
                        : "<div class=\"Embed\" data-media-id=\"" + p.getString("pk") + "\"></div>" + script("window.__additionalDataLoaded('extra',",
                        new JSONObject().put("shortcode_media", shortcodeMedia(m.group(1), p)), ");"));
            } else if (loggedIn(x, session)) {
                if (owner.optBoolean("private")) {
                    profilePage(x, p.getString("owner"), owner); // a non-follower sees the private account's profile
                } else {
                    html(x, 200, p.getString("owner") + " on Instagram: \"" + p.optString("caption") + "\"",
                            "<script type=\"application/json\">" + new JSONObject().put("media_id", p.getString("pk")).put("X-IG-App-ID", APP_ID) + "</script>",
                            script("window.__additionalDataLoaded('" + path + "',", new JSONObject()
                                    .put("items", new JSONArray().put(item(m.group(1), p))).put("num_results", 1), ");"));
                }
            }
        } else if (path.equals("/")) {
            if (loggedIn(x, session)) {
                html(x, 200, "Instagram", "", "");
            }
        } else if ((m = PROFILE.matcher(path)).matches() && users.has(m.group(1))) {
            JSONObject u = users.getJSONObject(m.group(1));
            if (m.group(2) != null) {
                String img = "";
                for (Iterator<String> it = posts.keys(); it.hasNext() && img.isEmpty() && !u.optBoolean("private"); ) {
                    JSONObject p = posts.getJSONObject(it.next());
                    if (p.getString("owner").equals(m.group(1))) {
                        img = "<img class=\"EmbeddedMediaImage\" src=\"" + CDN + thumb(p.getJSONArray("media").getJSONObject(0)) + "\">";
                    }
                }
                html(x, 200, u.getString("full_name") + " (@" + m.group(1) + ")", "", "<div class=\"Avatar InsideRing\"><img src=\"" + CDN
                        + u.getString("avatar") + "\" alt=\"" + m.group(1) + "\"></div>" + img
                        + script("window.__additionalDataLoaded('extra',", new JSONObject().put("user", user(m.group(1), u)), ");"));
            } else if (loggedIn(x, session)) {
                profilePage(x, m.group(1), u);
            }
        } else {
            notFound(x);
        }
    }

    static void profilePage(HttpExchange x, String name, JSONObject u) throws Exception {
        JSONObject user = user(name, u).put("biography", u.optString("biography"))
                .put("profile_pic_url_hd", CDN + u.getString("avatar"));
        html(x, 200, u.getString("full_name") + " (@" + name + ") • Instagram photos and videos",
                "<link rel=\"preload\" href=\"/static/bundles/es6/ProfilePageContainer.js/p1.js\" as=\"script\">",
                script("window._sharedData = ", new JSONObject().put("entry_data", new JSONObject().put("ProfilePage",
                        new JSONArray().put(new JSONObject().put("graphql", new JSONObject().put("user", user))))), ";"));
    }

    /** Instagram's share links: /s/ + base64 of "highlight:ID"; they redirect to the highlight. */
    static void shortLink(HttpExchange x, String code, String query) throws Exception {
        String target;
        try {
            target = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            target = "";
        }
        if (target.startsWith("highlight:") && highlight(target.substring(10)) != null) {
            redirect(x, IG + "/stories/highlights/" + target.substring(10) + "/" + (query == null ? "" : "?" + query));
        } else {
            notFound(x);
        }
    }

    // ---- i.instagram.com/api/v1 ----

    static void api(HttpExchange x, String path, Map<String, String> q, String session) throws Exception {
        Matcher m;
        if (session == null) {
            json(x, 401, new JSONObject().put("message", "login_required").put("require_login", true).put("status", "fail"));
        } else if ((m = Pattern.compile("/api/v1/media/(\\d+)/info/?").matcher(path)).matches()) {
            for (Iterator<String> it = posts.keys(); it.hasNext(); ) {
                String code = it.next();
                JSONObject p = posts.getJSONObject(code);
                if (p.getString("pk").equals(m.group(1)) && !users.getJSONObject(p.getString("owner")).optBoolean("private")) {
                    json(x, 200, new JSONObject().put("items", new JSONArray().put(item(code, p))).put("num_results", 1).put("status", "ok"));
                    return;
                }
            }
            json(x, 400, new JSONObject().put("message", "Media not found or unavailable").put("status", "fail"));
        } else if (path.startsWith("/api/v1/feed/reels_media")) {
            JSONObject reels = new JSONObject();
            for (String id : String.valueOf(q.get("reel_ids")).split(",")) {
                Object[] h = id.startsWith("highlight:") ? highlight(id.substring(10)) : null;
                for (Iterator<String> it = users.keys(); h == null && it.hasNext(); ) {
                    String name = it.next();
                    JSONObject u = users.getJSONObject(name);
                    if (u.getString("id").equals(id) && !u.optBoolean("private") && u.has("stories")) {
                        h = new Object[] {name, u, u.getJSONArray("stories")};
                    }
                }
                if (h != null) {
                    JSONObject u = (JSONObject) h[1];
                    JSONArray items = new JSONArray(), media = (JSONArray) h[2];
                    for (int i = 0; i < media.length(); i++) {
                        JSONObject s = media.getJSONObject(i);
                        items.put(media(s, s.getString("pk"), u.getString("id")));
                    }
                    reels.put(id, new JSONObject().put("id", id).put("user", user((String) h[0], u)).put("items", items));
                }
            }
            json(x, 200, new JSONObject().put("reels", reels).put("status", "ok"));
        } else if (path.startsWith("/api/v1/clips/music") && "POST".equals(x.getRequestMethod())) {
            if (!csrf(session).equals(x.getRequestHeaders().getFirst("x-csrftoken"))) {
                json(x, 403, new JSONObject().put("message", "CSRF token missing or incorrect").put("status", "fail"));
                return;
            }
            String id = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("audio_cluster_id");
            JSONObject p = audioPost(id);
            if (p == null) {
                json(x, 404, new JSONObject().put("message", "Audio not found").put("status", "fail"));
                return;
            }
            JSONObject a = p.getJSONObject("audio"), u = users.getJSONObject(p.getString("owner"));
            json(x, 200, new JSONObject().put("metadata", new JSONObject().put("original_sound_info", new JSONObject()
                    .put("audio_asset_id", id).put("original_audio_title", a.getString("title"))
                    .put("progressive_download_url", CDN + a.getString("file"))
                    .put("ig_artist", user(p.getString("owner"), u)))).put("status", "ok"));
        } else {
            json(x, 404, new JSONObject().put("message", "Page not found").put("status", "fail"));
        }
    }

    // ---- Facebook video pages ----

    static void facebook(HttpExchange x, String path, Map<String, String> q) throws Exception {
        Matcher m = Pattern.compile("/[\\w.]+/videos/(\\d+)/?").matcher(path);
        String id = m.matches() ? m.group(1) : path.matches("/watch/?") ? q.get("v") : null;
        JSONObject v = id == null ? null : fb.optJSONObject(id);
        if (path.startsWith("/login")) {
            send(x, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Log in to Facebook</title></head><body>"
                    + "<form id=\"login_form\" action=\"/login/device-based/regular/login/\" method=\"post\"><input name=\"email\">"
                    + "<input name=\"pass\" type=\"password\"></form></body></html>");
        } else if (v == null) {
            send(x, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Facebook</title></head><body>"
                    + "This content isn't available right now</body></html>");
        } else if (v.optBoolean("private")) {
            redirect(x, "https://www.facebook.com/login/?next=" + URLEncoder.encode("https://www.facebook.com" + path, "UTF-8"));
        } else {
            send(x, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + v.getString("title")
                    + " | Facebook</title><meta property=\"og:image\" content=\"" + FB_CDN + v.getString("thumb") + "\"></head><body>"
                    + "<script type=\"application/json\">{\"videoData\":[{\"video_id\":\"" + id + "\",\"hd_src\":\"" + FB_CDN
                    + v.getString("hd") + "\",\"sd_src\":\"" + FB_CDN + v.getString("sd") + "\"}]}</script></body></html>");
        }
    }

    // ---- Instagram JSON shapes, rendered from the data ----

    /** A v1 API item (media/info, post pages): media_type 1 photo, 2 video, 8 carousel. */
    static JSONObject item(String code, JSONObject p) throws Exception {
        JSONArray media = p.getJSONArray("media");
        JSONObject owner = users.getJSONObject(p.getString("owner"));
        JSONObject it = media.length() > 1 ? new JSONObject().put("pk", p.getString("pk")).put("id", p.getString("pk") + "_" + owner.getString("id")).put("media_type", 8)
                : media(media.getJSONObject(0), p.getString("pk"), owner.getString("id"));
        it.put("code", code).put("product_type", p.optBoolean("reel") ? "clips" : media.length() > 1 ? "carousel_container" : "feed")
                .put("user", user(p.getString("owner"), owner)).put("caption", new JSONObject().put("text", p.optString("caption")));
        if (media.length() > 1) {
            JSONArray children = new JSONArray();
            for (int i = 0; i < media.length(); i++) {
                children.put(media(media.getJSONObject(i), childPk(p, i), owner.getString("id")));
            }
            it.put("carousel_media_count", media.length()).put("carousel_media", children);
        }
        return it;
    }

    /** One photo or video as the v1 API gives it (also a story item). */
    static JSONObject media(JSONObject m, String pk, String ownerId) throws Exception {
        int[] wh = size(m);
        JSONObject it = new JSONObject().put("pk", pk).put("id", pk + "_" + ownerId).put("media_type", isVideo(m) ? 2 : 1)
                .put("image_versions2", new JSONObject().put("candidates", new JSONArray().put(new JSONObject()
                        .put("width", wh[0]).put("height", wh[1]).put("url", CDN + thumb(m)))));
        if (isVideo(m)) {
            it.put("video_duration", m.getDouble("duration")).put("video_versions", new JSONArray().put(new JSONObject()
                    .put("type", 101).put("width", wh[0]).put("height", wh[1]).put("url", CDN + m.getString("file"))));
        }
        return it;
    }

    /** The embed page's graphql shortcode_media. */
    static JSONObject shortcodeMedia(String code, JSONObject p) throws Exception {
        JSONArray media = p.getJSONArray("media");
        JSONObject sm = node(media.getJSONObject(0), p.getString("pk")).put("shortcode", code);
        if (media.length() > 1) {
            JSONArray edges = new JSONArray();
            for (int i = 0; i < media.length(); i++) {
                edges.put(new JSONObject().put("node", node(media.getJSONObject(i), childPk(p, i))));
            }
            sm.put("__typename", "GraphSidecar").put("is_video", false).remove("video_url");
            sm.put("edge_sidecar_to_children", new JSONObject().put("edges", edges));
        }
        JSONObject owner = users.getJSONObject(p.getString("owner"));
        return sm.put("edge_media_to_caption", new JSONObject().put("edges", new JSONArray().put(new JSONObject()
                .put("node", new JSONObject().put("text", p.optString("caption")))))).put("owner", user(p.getString("owner"), owner));
    }

    static JSONObject node(JSONObject m, String pk) throws Exception {
        int[] wh = size(m);
        String display = CDN + thumb(m);
        JSONObject n = new JSONObject().put("__typename", isVideo(m) ? "GraphVideo" : "GraphImage").put("id", pk)
                .put("dimensions", new JSONObject().put("height", wh[1]).put("width", wh[0])).put("display_url", display)
                .put("display_resources", new JSONArray().put(new JSONObject().put("src", display).put("config_width", wh[0]).put("config_height", wh[1])))
                .put("is_video", isVideo(m));
        return isVideo(m) ? n.put("video_url", CDN + m.getString("file")).put("video_duration", m.getDouble("duration")) : n;
    }

    static JSONObject user(String name, JSONObject u) throws Exception {
        return new JSONObject().put("pk", u.getString("id")).put("id", u.getString("id")).put("username", name)
                .put("full_name", u.getString("full_name")).put("profile_pic_url", CDN + u.getString("avatar"))
                .put("is_private", u.optBoolean("private"));
    }

    // ---- data look-ups ----

    /** {owner name, owner, items} of highlight id, or null. */
    static Object[] highlight(String id) throws Exception {
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject u = users.getJSONObject(name), h = u.optJSONObject("highlights");
            if (h != null && h.has(id)) {
                return new Object[] {name, u, h.getJSONObject(id).getJSONArray("items")};
            }
        }
        return null;
    }

    static JSONObject audioPost(String clusterId) throws Exception {
        for (Iterator<String> it = posts.keys(); it.hasNext(); ) {
            JSONObject p = posts.getJSONObject(it.next());
            if (p.has("audio") && p.getJSONObject("audio").getString("id").equals(clusterId)) {
                return p;
            }
        }
        return null;
    }

    static String childPk(JSONObject p, int i) throws Exception {
        return Long.toString(Long.parseLong(p.getString("pk")) + 100 + i);
    }

    static boolean isVideo(JSONObject m) throws Exception {
        return m.getString("file").endsWith(".mp4");
    }

    static String thumb(JSONObject m) {
        return m.optString("thumb", m.optString("file"));
    }

    static int[] size(JSONObject m) throws IOException {
        java.awt.image.BufferedImage img = ImageIO.read(new File(DIR, thumb(m)));
        return new int[] {img.getWidth(), img.getHeight()};
    }

    static String csrf(String session) {
        return String.format("%08x%08x", session.hashCode(), ("csrf" + session).hashCode());
    }

    // ---- HTTP helpers ----

    /** Logged-out clients get Instagram's redirect to the login page, with the page as next=. */
    static boolean loggedIn(HttpExchange x, String session) throws IOException {
        if (session == null) {
            String raw = x.getRequestURI().getRawQuery();
            redirect(x, IG + "/accounts/login/?next=" + URLEncoder.encode(x.getRequestURI().getPath() + (raw == null ? "" : "?" + raw), "UTF-8"));
        }
        return session != null;
    }

    static void notFound(HttpExchange x) throws IOException {
        html(x, 404, "Page not found • Instagram", "<link rel=\"preload\" href=\"/static/bundles/es6/HttpErrorPage.js/h1.js\" as=\"script\">",
                "<h2>Sorry, this page isn't available.</h2>");
    }

    static String script(String prefix, JSONObject data, String end) {
        return "<script type=\"text/javascript\">" + prefix + data + end + "</script>";
    }

    static void html(HttpExchange x, int code, String title, String head, String body) throws IOException {
        send(x, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title.replace("&", "&amp;").replace("<", "&lt;") + "</title>" + head + "</head><body>" + body + "</body></html>");
    }

    static void json(HttpExchange x, int code, JSONObject body) {
        send(x, code, "application/json; charset=utf-8", body.toString());
    }

    static void redirect(HttpExchange x, String location) {
        x.getResponseHeaders().set("Location", location);
        send(x, 302, "text/html", "");
    }

    static void file(HttpExchange x, String name) throws IOException {
        File f = new File(DIR, name);
        if (!name.matches("[\\w.]+\\.(jpg|mp4|m4a)") || !f.isFile()) {
            send(x, 404, "text/plain", "Not found");
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        int from = 0, to = b.length - 1, code = 200;
        Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
        if (r.matches()) {
            from = Integer.parseInt(r.group(1));
            to = r.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(r.group(2)));
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(x, code, name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "audio/mp4",
                Arrays.copyOfRange(b, from, to + 1));
    }

    static void send(HttpExchange x, int code, String type, Object body) {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        try {
            x.getResponseHeaders().set("Content-Type", type);
            boolean none = b.length == 0 || "HEAD".equals(x.getRequestMethod());
            x.sendResponseHeaders(code, none ? -1 : b.length);
            if (!none) {
                x.getResponseBody().write(b);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }
}
