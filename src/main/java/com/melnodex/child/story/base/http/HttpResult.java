/*
 * Mutable record of one HTTP transfer: the body bytes, length and offset, timing, and response
 * header values, all filled in by the code that drives the transfer. speed derives a byte rate
 * from the body length and elapsed time. text and decode turn the body into a string only once the
 * transfer is marked complete.
 */
package com.melnodex.child.story.base.http;

import ext.util.text.charset.StringDecoder;

import java.io.UnsupportedEncodingException;

public class HttpResult {

    public long length;
    public long offset;
    public byte data[];
    public boolean complete;

    public int flags = 0;
    public long startTime = System.currentTimeMillis();
    public long lastUpdate = startTime;
    public long elapsedMs = 0;

    public String url = "";
    public String etag = "";
    public String contentType = "";
    public String contentEncoding = "";
    public String lastModified = "";
    public String cacheTag = "";

    public boolean isComplete() {
        return complete;
    }

    public long speed() {
        if (data != null && elapsedMs > 0) {
            // Bytes per second. For example, 50000 bytes in 2000 ms gives 25000. When no time has
            // elapsed, the raw length is returned instead of dividing by zero.
            return data.length * 1000L / elapsedMs;
        } else if (data != null) {
            return data.length;
        }
        return 0;
    }

    public String text() {
        return decode("UTF-8");
    }

    public String decode(String charset) {
        if (!isComplete() || data == null) {
            // An incomplete transfer or missing body yields null, and so does any decoding
            // failure, since both catch blocks leave text as null.
            return null;
        }
        String text = null;
        StringDecoder decoder = new StringDecoder();
        try {
            text = decoder.decode(data, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return text;
    }

}
