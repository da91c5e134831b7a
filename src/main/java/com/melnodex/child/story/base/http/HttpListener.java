/*
 * Callback interface through which an HTTP session reports the status code, a failure, each
 * received data chunk and completion, each with its HttpResult.
 */
package com.melnodex.child.story.base.http;

public interface HttpListener {
    void onStatus(HttpSession session, int nStatusCode, HttpResult result);

    void onFailed(HttpSession session, HttpResult result);

    void onData(HttpSession session, int flag, int nlength, byte[] dbuf, int nReadSize);

    void onComplete(HttpSession session, HttpResult result);

}
