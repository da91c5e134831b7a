/*
 * The constructor binds a free port on the local IP and starts a daemon accept loop that gives
 * each connection its own thread; stop closes the socket, which ends the loop. serve reads the
 * request line and headers, maps the path to a file under the home dir, writes headers and the
 * requested byte span, then closes the connection.
 */
package com.melnodex.child.story.dlna.dms;

import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.dlna.time.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's downloaded and cached files on the LAN address so a TV can fetch them: the URL path is
 * the file's absolute path. GET and HEAD, with byte ranges.
 */
public class HttpServer {
    /**
     * Captures the start and the end of a single bytes range; either one may be empty.
     */
    private static final Pattern RANGE = Pattern.compile("(?i)^Range:\\s*bytes=(\\d*)-(\\d*)");
    private ServerSocket serverSocket;

    public HttpServer() {
        try {
            // Port 0 lets the system pick a free port. On failure serverSocket stays null, no
            // thread starts, and getPort returns -1.
            serverSocket = new ServerSocket(0, 50, NetworkUtil.getLocalIpAddress(null));
        } catch (Exception e) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (serverSocket != null) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    } catch (Exception e) {
                        // accept throws once stop has closed the socket, which ends the loop.
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
        }
        serverSocket = null;
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            // The request line splits into method, path and version. A closed stream gives null
            // here, and the outer catch drops the connection.
            String[] request = in.readLine().split(" ");
            long start = 0;
            long end = -1;
            long suffix = -1;
            String line;
            // Headers are read up to the blank line, and only a Range header changes start, end
            // and suffix.
            while ((line = in.readLine()) != null && line.length() > 0) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    start = m.group(1).length() > 0 ? Long.parseLong(m.group(1)) : 0;
                    end = m.group(2).length() > 0 ? Long.parseLong(m.group(2)) : -1;
                    // bytes=-N: the last N bytes
                    suffix = m.group(1).length() == 0 ? end : -1;
                }
            }
            // The query string is dropped and percent escapes are decoded, so /a%20b.mp3?x=1 names
            // the file "/a b.mp3".
            File file = new File(URLDecoder.decode(request[1].split("\\?")[0], "UTF-8"));
            OutputStream out = socket.getOutputStream();
            String home = new File(StorageDirs.getDir(StorageDirs.KWDIR_HOME)).getCanonicalPath();
            // Canonical paths resolve ".." and links. Only regular files inside the home dir pass;
            // anything else, a folder included, gets 404.
            if (!file.isFile() || !file.getCanonicalPath().startsWith(home + File.separator)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            long size = file.length();
            if (suffix >= 0) {
                // Suffix 500 on a 2000-byte file gives start 1500; a suffix larger than the file
                // starts at 0.
                start = Math.max(0, size - suffix);
                end = -1;
            }
            // A start of 0 is never refused, so an empty file still gets a 200 with a zero length
            // and no body.
            if (start > 0 && start >= size) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + size
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                return;
            }
            // An open or too-large end is clamped to the last byte, so bytes=100- on 2000 bytes
            // becomes 100-1999.
            if (end < 0 || end >= size) {
                end = size - 1;
            }
            // A range that covers the whole file, such as bytes=0-, is answered with 200 rather
            // than 206.
            boolean partial = start > 0 || end < size - 1;
            StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: ").append(mimeType(file)).append("\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            head.append("Content-Length: ").append(end - start + 1).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(size).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (!"HEAD".equals(request[0])) {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                try {
                    raf.seek(start);
                    byte[] buf = new byte[8192];
                    long left = end - start + 1;
                    int n;
                    // left caps each read, so exactly end - start + 1 bytes are sent unless the
                    // file ends early.
                    while (left > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                        out.write(buf, 0, n);
                        left -= n;
                    }
                } finally {
                    raf.close();
                }
            }
            out.flush();
        } catch (Exception e) {
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        // Only .mp3 gets audio/mpeg; every other file is labelled video/mp4.
        return name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4";
    }
}
