/*
 * Holds the data the proxy passes between RequestParser and its callers. RequestHeader is the
 * player's request, rewritten for the remote host, with its range start. ProxyResponse splits the
 * server's head from the body bytes read with it. It also records the file size, the absolute end
 * of the range and the current position.
 */
package com.melnodex.child.story.mvcache.proxy;

/**
 * The HTTP messages the local video proxy relays between the player and the video server.
 */
public class ProxyMessages {

    /** A request from the player, rewritten for the remote host. */
    public static class RequestHeader {
        /**
         * The request head as ISO-8859-1 text, with the local host:port already replaced by the
         * remote one.
         */
        public String requestText;
        public boolean isHeadRequest;
        /** First byte asked for by a Range header, 0 without one. */
        public long rangeStart;
        /**
         * Not filled by parseRequest; callers set it through setTotalSize.
         */
        public long totalSize;

        public void setTotalSize(long size) {
            totalSize = size;
        }
    }

    /** The head of a server response and the body bytes that came with it. */
    public static class ProxyResponse {
        /**
         * The head bytes up to and including the blank line.
         */
        public byte[] header;
        /**
         * Stays null when the read ended exactly at the head.
         */
        public byte[] otherData;
        public String contentType;
        /** Whole file size, -1 when unknown. */
        public long fileSize = -1;
        /** Absolute end of the served range, Long.MAX_VALUE when the server gives no length. */
        public long contentLength = -1;
        /** Absolute file position of the next body byte. */
        public long currentPosition;
    }
}
