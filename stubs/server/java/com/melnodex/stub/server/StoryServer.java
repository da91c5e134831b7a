package com.melnodex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's content server, which can't be had: answers the content API that ApiUrls builds
 * (GET /listen/v1|v2/api.php?type=maintab|rec|list|search|hotkey|recalbum|geturl|log) from the catalogue
 * (stubs/server/catalogue.json), serves the media files of stubs/server/cdn/ under /cdn/ and takes the
 * feedback the app posts to /logs/log.php, on loopback.
 * The folder is stubs/server under the working directory, or the system property story.server.root.
 */
public class StoryServer {
    private static final Map<Integer, StoryServer> RUNNING = new HashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final File cdnDir;
    private final String cdnHost;
    private final Map<String, Object> cat;
    private final Map<Integer, Map<String, Object>> nodes = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> parents = new HashMap<>();

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static synchronized StoryServer start(int port) {
        StoryServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new StoryServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(s.port, s);
        }
        return s;
    }

    public static void main(String[] args) {
        StoryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("story server on http://127.0.0.1:" + s.port + "/ (cdn " + s.cdnHost + ")");
    }

    @SuppressWarnings("unchecked")
    private StoryServer(int port) throws IOException {
        File root = new File(System.getProperty("story.server.root", "stubs/server"));
        cdnDir = new File(root, "cdn").getCanonicalFile();
        String text = new String(Files.readAllBytes(new File(root, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        cat = (Map<String, Object>) new Json(text).value();
        for (Object o : (List<Object>) cat.get("nodes")) {
            Map<String, Object> n = (Map<String, Object>) o;
            nodes.put(num(n, "id"), n);
        }
        for (Map<String, Object> n : nodes.values()) {
            for (int child : ids(n, "items")) {
                if (!parents.containsKey(child)) {
                    parents.put(child, n);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        cdnHost = "http://127.0.0.1:" + this.port + "/cdn/";
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "story-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/listen/", this::api);
        http.createContext("/cdn/", this::cdn);
        http.createContext("/logs/", this::log);
        http.start();
    }

    public int getPort() {
        return port;
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/listen/v1/api.php") && !path.equals("/listen/v2/api.php")) {
                send(ex, 404, "text/plain", "no such path");
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            int pg = Math.max(0, arg(q, "pg", 0));
            int ps = arg(q, "ps", 30);
            ps = ps > 0 ? ps : 30;
            Object body;
            switch (q.getOrDefault("type", "")) {
                case "maintab": body = maintab(arg(q, "pid", 0)); break;
                case "rec": body = rec(); break;
                case "list": body = list(arg(q, "id", 0), pg, ps, "nav".equals(q.get("listtype"))); break;
                case "search": body = search(q.getOrDefault("keyword", ""), arg(q, "restype", 0), pg, ps); break;
                case "hotkey": body = Collections.singletonMap("list", cat.get("hotkeys")); break;
                case "recalbum": body = recAlbum(arg(q, "id", 0)); break;
                case "geturl":
                    send(ex, 200, "text/plain; charset=utf-8", q.getOrDefault("oriurl", ""));
                    return;
                case "log": body = new LinkedHashMap<String, Object>(); break;
                default:
                    send(ex, 404, "text/plain", "unknown type");
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(body));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The forms posted to /logs/log.php (the app's feedback), oldest first. */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());

    private void log(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/logs/log.php")) {
            send(ex, 404, "text/plain", "no such path");
            return;
        }
        logs.add(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        send(ex, 200, "text/plain", "ok");
    }

    private void cdn(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring("/cdn/".length());
        File f = new File(cdnDir, rel).getCanonicalFile();
        if (!f.getPath().startsWith(cdnDir.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".lrc") || name.endsWith(".lrcx") ? "text/plain; charset=utf-8"
                : "application/octet-stream";
        byte[] body = Files.readAllBytes(f.toPath());
        // "Range: bytes=N-" (a download or a video cache resuming) gets the rest of the file
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        int code = 200;
        if (from > 0 && from < body.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = Arrays.copyOfRange(body, from, body.length);
            code = 206;
        }
        if (type.startsWith("audio/") && !"HEAD".equals(ex.getRequestMethod())) {
            sendPaced(ex, code, type, body);
        } else {
            send(ex, code, type, body);
        }
    }

    /** Audio comes as over a slow link (8 KB every 50 ms), so a player may start on a partly downloaded file. */
    private static void sendPaced(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                for (int at = 0; at < body.length; at += 8192) {
                    if (at > 0) {
                        Thread.sleep(50);
                    }
                    os.write(body, at, Math.min(8192, body.length - at));
                    os.flush();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> maintab(int pid) {
        List<Object> tabs = new ArrayList<>();
        Object pids = ((Map<?, ?>) cat.get("maintab")).get(String.valueOf(pid));
        if (pids != null) {
            for (Object id : (List<?>) pids) {
                Map<String, Object> n = nodes.get(((Number) id).intValue());
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", num(n, "id"));
                t.put("method", num(n, "method"));
                t.put("name", n.get("name"));
                tabs.add(t);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("hotkey", cat.get("hotkeys"));
        out.put("list", tabs);
        return out;
    }

    private Map<String, Object> rec() {
        List<Object> banners = new ArrayList<>();
        for (Object o : (List<?>) cat.get("banners")) {
            Map<?, ?> b = (Map<?, ?>) o;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", b.get("id"));
            m.put("cdnpic", b.get("pic"));
            m.put("name", b.get("name"));
            m.put("type", b.get("type"));
            m.put("tid", b.get("tid"));
            banners.add(m);
        }
        List<Object> sections = new ArrayList<>();
        for (Object o : (List<?>) cat.get("rec")) {
            Map<String, Object> n = nodes.get(((Number) o).intValue());
            List<Integer> items = ids(n, "items");
            int colnum = num(n, "colnum") > 0 ? num(n, "colnum") : 3;
            int shown = Math.min(items.size(), colnum * 2);
            Map<String, Object> s = item(n);
            s.put("colnum", colnum);
            s.put("curpage", 0);
            s.put("hsamore", shown < items.size() ? 1 : 0);
            s.put("list", items(items.subList(0, shown)));
            sections.add(s);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cdnhost", cdnHost);
        out.put("banner", banners);
        out.put("list", sections);
        return out;
    }

    /** One node's page: its own fields on top, the page of its items under "list" (or of its sub-categories under "nav" for listtype=nav). */
    private Map<String, Object> list(int id, int pg, int ps, boolean navOnly) {
        Map<String, Object> n = nodes.get(id);
        Map<String, Object> out = n == null ? new LinkedHashMap<>() : item(n);
        out.put("id", id);
        out.put("cdnhost", cdnHost);
        if (n != null && num(n, "colnum") > 0) {
            out.put("colnum", num(n, "colnum"));
        }
        Map<String, Object> page = page(n == null ? Collections.emptyList() : ids(n, navOnly ? "nav" : "items"), pg, ps);
        out.put("hasmore", page.get("hasmore"));
        out.put("curpage", pg);
        if (navOnly) {
            page.put("listtype", "nav");
            out.put("nav", page);
            return out;
        }
        List<Integer> nav = n == null ? Collections.emptyList() : ids(n, "nav");
        if (!nav.isEmpty()) {
            Map<String, Object> navBlock = page(nav, 0, nav.size());
            navBlock.put("listtype", "nav");
            out.put("nav", navBlock);
        }
        out.put("list", page);
        return out;
    }

    private Map<String, Object> page(List<Integer> ids, int pg, int ps) {
        int from = Math.min(ids.size(), pg * ps);
        int to = Math.min(ids.size(), from + ps);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("hasmore", to < ids.size() ? 1 : 0);
        m.put("curpage", pg);
        m.put("data", items(ids.subList(from, to)));
        return m;
    }

    /** Albums (method 1) under "album" and stories (method 4) under "audio"; restype asks for one of them only. */
    private Map<String, Object> search(String keyword, int restype, int pg, int ps) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("curpage", pg);
        out.put("cdnhost", cdnHost);
        String[] blocks = {"album", "audio"};
        int[] methods = {1, 4};
        for (int i = 0; i < blocks.length; i++) {
            if (restype != 0 && restype != methods[i]) {
                continue;
            }
            List<Integer> found = new ArrayList<>();
            for (Map<String, Object> n : nodes.values()) {
                if (num(n, "method") == methods[i] && String.valueOf(n.get("name")).contains(keyword)) {
                    found.add(num(n, "id"));
                }
            }
            if (restype == 0 && found.isEmpty()) {
                continue;
            }
            Map<String, Object> page = page(found, pg, ps);
            Map<String, Object> block = new LinkedHashMap<>();
            block.put("hasmore", page.get("hasmore"));
            block.put("list", page.get("data"));
            out.put(blocks[i], block);
        }
        return out;
    }

    /** The other nodes of the same kind (method) as the given one. */
    private Map<String, Object> recAlbum(int id) {
        Map<String, Object> n = nodes.get(id);
        List<Integer> others = new ArrayList<>();
        for (Map<String, Object> o : nodes.values()) {
            if (n != null && num(o, "method") == num(n, "method") && num(o, "id") != id) {
                others.add(num(o, "id"));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("hasmore", 0);
        out.put("curpage", 0);
        out.put("cdnhost", cdnHost);
        out.put("list", items(others));
        return out;
    }

    private List<Object> items(List<Integer> ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            out.add(item(nodes.get(id)));
        }
        return out;
    }

    /** An item with the fields CommonBeanParser and the Gson beans read; paths stay relative to cdnhost. */
    private Map<String, Object> item(Map<String, Object> n) {
        int id = num(n, "id");
        int method = num(n, "method");
        Map<String, Object> parent = parents.get(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", n.get("name"));
        m.put("method", method);
        Object pic = n.containsKey("pic") || parent == null ? n.get("pic") : parent.get("pic");
        if (pic != null) {
            m.put("pic", pic);
            if (method == 100) {
                m.put("cdnnav", pic);
            }
        }
        m.put("cdnhost", cdnHost);
        m.put("playcnt", num(n, "playcnt"));
        m.put("isvip", num(n, "isvip"));
        if (n.containsKey("items")) {
            m.put("tracks", ids(n, "items").size());
        }
        Object url = n.get("url");
        if (url != null) {
            long size = new File(cdnDir, url.toString()).length();
            m.put("url", url);
            m.put("downurl", url);
            m.put("duration", n.get("duration"));
            m.put("size", size);
            m.put("filesize", size);
            if (parent != null) {
                m.put("pid", num(parent, "id"));
                m.put("album", parent.get("name"));
            }
            if (n.containsKey("lrc")) {
                m.put("cdnlrcx", n.get("lrc"));
            }
            // the same story as audio (chapter aid of album acolid) or as video (episode videoid of series vcolid)
            for (String k : new String[]{"aid", "acolid", "videoid", "vcolid"}) {
                if (n.containsKey(k)) {
                    m.put(k, num(n, k));
                }
            }
            if (n.containsKey("audio")) {
                m.put("audio", n.get("audio"));
            }
            if (n.containsKey("video")) {
                m.put("video", cdnHost + n.get("video")); // the app reads this one as it is, not joined to cdnhost
            }
            if (method == 16) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("vq", 1);
                v.put("vc", 1);
                v.put("size", size);
                v.put("url", url);
                v.put("showvip", num(n, "isvip"));
                m.put("plist", Collections.singletonList(v));
            }
        }
        return m;
    }

    private static int num(Map<String, Object> n, String key) {
        Object v = n == null ? null : n.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static List<Integer> ids(Map<String, Object> n, String key) {
        List<Integer> out = new ArrayList<>();
        Object v = n.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                out.add(((Number) o).intValue());
            }
        }
        return out;
    }

    private static int arg(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, head ? -1 : body.length);
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** Just enough JSON: reads the catalogue into maps, lists, strings, Long/Double and booleans, and writes answers. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                while (s.charAt(i) != '}') {
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                        skip();
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                while (s.charAt(i) != ']') {
                    l.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                    skip();
                }
                i++;
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object v : (List<?>) o) {
                    b.append(sep);
                    write(v, b);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
