/*
 * Parses HTTP heads as they arrive in pieces. appendRequest buffers the player's bytes until the
 * blank line, and parseRequest turns them into a RequestHeader aimed at the remote host.
 * parseResponse buffers server bytes the same way, then reads Content-Type, Content-Range and
 * Content-Length into a ProxyResponse. Each buffer is cleared once its head is complete, so the
 * next message starts empty. buildRangeRequest reissues a request from a given byte offset.
 */
package com.melnodex.child.story.mvcache.proxy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects HTTP heads byte by byte: the player's requests (pointed back at the remote host) and
 * the server's responses (sizes and range).
 */
public class RequestParser {
    /**
     * ISO-8859-1 maps bytes to chars one to one, so text round-trips to the same bytes.
     */
    private static final Charset ASCII = Charset.forName("ISO-8859-1");
    /**
     * Multiline and case-insensitive; it captures only the start and matches the rest of the line.
     */
    private static final Pattern RANGE = Pattern.compile("(?im)^Range:\\s*bytes=(\\d+)-.*$");
    /**
     * Groups are start, end and total, for example "bytes 100-199/1000".
     */
    private static final Pattern CONTENT_RANGE = Pattern.compile("(?im)^Content-Range:\\s*bytes\\s+(\\d+)-(\\d+)/(\\d+)");
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?im)^Content-Type:\\s*([^\\r\\n;]+)");
    private final String remoteHost;
    private final String localHost;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final ByteArrayOutputStream response = new ByteArrayOutputStream();

    public RequestParser(String host, int port, String localHost, int localPort) {
        // Leaves the port out when it is -1, giving a plain host.
        this.remoteHost = port != -1 ? host + ":" + port : host;
        this.localHost = localHost + ":" + localPort;
    }

    /** The whole request head once its blank line has arrived, else null. */
    public byte[] appendRequest(byte[] bytes, int len) {
        request.write(bytes, 0, len);
        byte[] all = request.toByteArray();
        // Bytes that arrive after the blank line in the same chunk are returned as part of the
        // head.
        if (headEnd(all, all.length) < 0) {
            return null;
        }
        request.reset();
        return all;
    }

    public ProxyMessages.RequestHeader parseRequest(byte[] head) {
        ProxyMessages.RequestHeader header = new ProxyMessages.RequestHeader();
        // Every occurrence of the local host:port is replaced, in the request line and in the Host
        // header alike.
        header.requestText = new String(head, ASCII).replace(localHost, remoteHost);
        header.isHeadRequest = header.requestText.startsWith("HEAD");
        Matcher m = RANGE.matcher(header.requestText);
        if (m.find()) {
            // Without a Range header, rangeStart stays 0.
            header.rangeStart = Long.parseLong(m.group(1));
        }
        return header;
    }

    /** The response once its head is complete (the rest of the bytes are kept), else null. */
    public ProxyMessages.ProxyResponse parseResponse(byte[] bytes, int len) {
        response.write(bytes, 0, len);
        byte[] all = response.toByteArray();
        int end = headEnd(all, all.length);
        if (end < 0) {
            return null;
        }
        // Cleared once a head completes, so the next response builds from nothing.
        response.reset();
        ProxyMessages.ProxyResponse res = new ProxyMessages.ProxyResponse();
        res.header = new byte[end];
        System.arraycopy(all, 0, res.header, 0, end);
        // Body bytes read along with the head are moved to otherData, so they are not lost.
        if (all.length > end) {
            res.otherData = new byte[all.length - end];
            System.arraycopy(all, end, res.otherData, 0, res.otherData.length);
        }
        String text = new String(res.header, ASCII);
        Matcher type = CONTENT_TYPE.matcher(text);
        if (type.find()) {
            res.contentType = type.group(1).trim().toLowerCase(Locale.US);
        }
        Matcher length = CONTENT_LENGTH.matcher(text);
        Matcher range = CONTENT_RANGE.matcher(text);
        // "Content-Range: bytes 100-199/1000" with "Content-Length: 100" gives currentPosition
        // 100, fileSize 1000 and contentLength 200.
        if (range.find()) {
            res.currentPosition = Long.parseLong(range.group(1));
            res.fileSize = Long.parseLong(range.group(3));
        }
        if (length.find()) {
            res.contentLength = res.currentPosition + Long.parseLong(length.group(1));
            // Without Content-Range, "Content-Length: 500" gives position 0 and sets both
            // contentLength and fileSize to 500.
            if (res.fileSize < 0) {
                res.fileSize = res.contentLength;
            }
        } else {
            // Without a length, contentLength becomes unbounded, and fileSize stays -1 unless
            // Content-Range set it.
            res.contentLength = Long.MAX_VALUE;
        }
        return res;
    }

    /** The request asking for the same resource from byte start on. */
    public String buildRangeRequest(String requestText, int start) {
        // An open-ended range, so start 2048 asks for "bytes=2048-" to the end.
        String range = "Range: bytes=" + start + "-";
        Matcher m = RANGE.matcher(requestText);
        if (m.find()) {
            // The pattern covers the whole old Range line, so that line is replaced.
            return m.replaceFirst(range);
        }
        int end = requestText.indexOf("\r\n\r\n");
        // The cut at end+2 keeps the last header's CRLF, so the new line goes just before the
        // blank line.
        return requestText.substring(0, end + 2) + range + "\r\n" + requestText.substring(end + 2);
    }

    /** Index just past the blank line that ends a head, or -1. */
    private static int headEnd(byte[] data, int len) {
        // Starts at 3 because each check looks back three bytes; the result is the index just past
        // "\r\n\r\n".
        for (int i = 3; i < len; i++) {
            if (data[i] == '\n' && data[i - 1] == '\r' && data[i - 2] == '\n' && data[i - 3] == '\r') {
                return i + 1;
            }
        }
        return -1;
    }
}
