/*
 * Links one player connection to the video server. connect opens a new server socket per request
 * and sends the rewritten request. readResponse feeds the server's bytes into a RequestParser
 * until a full response head comes back. The send methods write cached or relayed bytes to the
 * player's socket.
 */
package com.melnodex.child.story.mvcache.proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * The two ends of one proxied request: a socket to the video server per request, and the
 * player's socket that gets the answers.
 */
public class RemoteConnector {
    /**
     * 15 s to connect, and twice that (30 s) for each read.
     */
    private static final int TIMEOUT = 15000;
    private final Socket client;
    private final SocketAddress address;

    public RemoteConnector(Socket client, SocketAddress address) {
        this.client = client;
        this.address = address;
    }

    /** Sends the request to the server; null when it cannot be reached. */
    public Socket connect(String requestText) {
        try {
            Socket socket = new Socket();
            socket.connect(address, TIMEOUT);
            socket.setSoTimeout(TIMEOUT * 2);
            // ISO-8859-1 maps each char back to one byte, so the head goes out as it was parsed.
            socket.getOutputStream().write(requestText.getBytes("ISO-8859-1"));
            socket.getOutputStream().flush();
            return socket;
        } catch (IOException e) {
            // Any failure to connect or write returns null; the socket is not closed here.
            return null;
        }
    }

    public void sendToClient(byte[] data) throws IOException {
        writeToClient(data, data.length);
    }

    public void writeToClient(byte[] data, int len) throws IOException {
        client.getOutputStream().write(data, 0, len);
        // Flushed after each write, so the player gets every chunk at once.
        client.getOutputStream().flush();
    }

    /** Sends the cached bytes from start on; returns how many were sent. */
    public int sendCacheFile(File file, long start) throws IOException {
        // Returns 0 for a missing file, or when start is at or past the end; a 1000-byte file with
        // start 1000 sends nothing.
        if (file == null || !file.exists() || file.length() <= start) {
            return 0;
        }
        int sent = 0;
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buf = new byte[8192];
            int n;
            // Reads to the current end of the file in 8 KB chunks.
            while ((n = in.read(buf)) != -1) {
                writeToClient(buf, n);
                sent += n;
            }
        } finally {
            in.close();
        }
        return sent;
    }

    /** Reads the server's answer until its head is complete; null at the end of the stream. */
    public ProxyMessages.ProxyResponse readResponse(Socket remote, RequestParser parser) throws IOException {
        InputStream in = remote.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            // The parser keeps partial heads between reads, so a head split over several reads is
            // joined.
            ProxyMessages.ProxyResponse res = parser.parseResponse(buf, n);
            if (res != null) {
                return res;
            }
        }
        // The server closed before a full head arrived.
        return null;
    }
}
