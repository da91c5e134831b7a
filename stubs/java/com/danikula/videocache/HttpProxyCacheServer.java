// Stand-in for danikula AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which no registry
// serves: a proxy on 127.0.0.1 that streams a url to its player while it writes the file to its cache folder
// (video-cache under the app's cache dir, named by the url's MD5), tells the url's CacheListeners on the main
// thread how much of it is cached, and serves a cached file from disk. Only the members the app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, List<HttpURLConnection>> sources = new ConcurrentHashMap<>();

    public HttpProxyCacheServer(Context context) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(root, "video-cache");
        // The library trims this folder to a size limit, 512 MB by default, while this stub never
        // deletes a cached file.
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("no proxy port", e);
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        }, "video-cache-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** The cached file when the url is cached whole, else the proxy's address for it. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        // The library first pings its proxy and hands back the plain url when the proxy does not
        // answer, while this stub always gives the proxy address.
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + Uri.encode(url);
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /** Stops caching url: its downloads are cut off, the part already written stays unfinished. */
    public void release(String url) {
        List<HttpURLConnection> list = sources.remove(url);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).disconnect();
        }
    }

    private File cacheFile(String url) {
        String name;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return new File(cacheDir, dot >= 0 && path.length() - dot <= 5 ? name + path.substring(dot) : name);
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "video-cache-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers "GET /<encoded url>" from the cached file, or from the url while caching it. */
    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String request = in.readLine();
            String header = request;
            while (header != null && !header.isEmpty()) {
                header = in.readLine(); // the headers: a whole file is sent, from its start
            }
            // The library answers a Range request with 206 and the asked-for part, while this stub
            // ignores Range and always replies 200 with the whole body.
            if (request == null || request.split(" ").length < 2) {
                return;
            }
            String url = Uri.decode(request.split(" ")[1].substring(1));
            File file = cacheFile(url);
            OutputStream out = client.getOutputStream();
            if (file.exists()) {
                writeHead(out, file.length(), "application/octet-stream");
                copy(new FileInputStream(file), out, null, url, file, file.length());
                return;
            }
            // The library shares one source download per url among all its players, while here
            // each player connection opens its own, and connections that overlap write the same
            // part file.
            HttpURLConnection source = (HttpURLConnection) new URL(url).openConnection();
            List<HttpURLConnection> open = sources.get(url);
            if (open == null) {
                open = new CopyOnWriteArrayList<>();
                sources.put(url, open);
            }
            open.add(source);
            long length = source.getContentLengthLong();
            writeHead(out, length, source.getContentType());
            File part = new File(cacheDir, file.getName() + ".download");
            if (copy(source.getInputStream(), out, new FileOutputStream(part), url, part, length) && part.renameTo(file)) {
                notifyListeners(file, url, 100);
            }
            open.remove(source);
        } catch (IOException e) {
            // the player went away or the source failed: the unfinished part is fetched again next time
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void writeHead(OutputStream out, long length, String type) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the stream to the player and, with a cache part, writes it there too, reporting each new percent;
     * a player that leaves doesn't stop the caching. True when the whole length was read.
     */
    private boolean copy(InputStream from, OutputStream player, FileOutputStream part, String url, File file,
                         long length) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int percent = -1;
        try {
            for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                if (part != null) {
                    part.write(buffer, 0, n);
                }
                try {
                    if (player != null) {
                        player.write(buffer, 0, n);
                    }
                } catch (IOException gone) {
                    player = null;
                }
                done += n;
                int now = length > 0 ? (int) (done * 100 / length) : 0;
                if (part != null && now != percent && now < 100) {
                    percent = now;
                    notifyListeners(file, url, now);
                }
            }
        } finally {
            from.close();
            if (part != null) {
                part.close();
            }
        }
        return length < 0 || done == length;
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> list = listeners.get(url);
                for (int i = 0; list != null && i < list.size(); i++) {
                    list.get(i).onCacheAvailable(file, url, percent);
                }
            }
        });
    }
}
