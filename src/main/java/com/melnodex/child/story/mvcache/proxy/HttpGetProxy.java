/*
 * Runs an HTTP relay on the loopback interface between a media player and a remote server, copying
 * the streamed body into a cache through the CacheProxy bridge. Callers pass a remote URL to
 * rewriteUrl, which records the remote endpoint and returns the URL pointed at this proxy. They
 * must also call setRequest with the bean and resume flag before the player connects. A background
 * thread accepts connections and runs ProxyConnection.serve on that same thread, so connections
 * are served one at a time. serve reads the player's request and answers HEAD requests from the
 * remote. It then relays the GET response while writing each chunk to the cache, optionally first
 * replaying an unfinished cache file and fetching only the rest with a range request.
 */
package com.melnodex.child.story.mvcache.proxy;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import com.melnodex.child.story.mvcache.proxy2.CacheProxy;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public class HttpGetProxy {
    public static final String TAG = "Video_httpGetProxy";
    /**
     * Port the system assigned to the loopback server socket; rewriteUrl writes it into the URLs
     * it returns.
     */
    private int localPort;
    /**
     * Remote port from the last rewritten URL, or -1 when that URL named none. It is passed to
     * RequestParser together with host.
     */
    private int port = -1;
    private String host;
    private String localHost;
    private ServerSocket serverSocket = null;
    /**
     * Remote endpoint that every RemoteConnector connects to. rewriteUrl sets it, using port 80
     * when the URL gives no port.
     */
    private SocketAddress address;
    private String requestUrl;
    private String requestUri;
    /**
     * Last parsed remote response, shared with the streaming loop for positions and lengths. It is
     * reset at the start of each serve.
     */
    private ProxyMessages.ProxyResponse proxyResponse = null;
    /**
     * True only after the constructor has bound the socket and started the accept thread. While it
     * is false, rewriteUrl returns URLs unchanged; stop clears it.
     */
    private boolean running = false;
    /**
     * Connection being served or last served. It is replaced on each accept and closed by stop,
     * closeSockets and the accept loop's exits.
     */
    private ProxyConnection activeConnection = null;
    private CacheProxy cacheBridge;
    private CommonBean currentBean;
    /**
     * Resume flag from setRequest. When an unfinished cache file exists, serve replays that file
     * before fetching the rest.
     */
    private boolean continuePlay;

    public HttpGetProxy(CacheProxy bridge) {
        try {
            localHost = "127.0.0.1";
            cacheBridge = bridge;
            serverSocket = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            localPort = serverSocket.getLocalPort();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    acceptLoop();

                }
            };
            thread.start();
            running = true;
        } catch (Exception ex) {
            // If binding fails, no thread is started and running stays false, so rewriteUrl hands
            // back the original URL.
            running = false;
        }
    }

    private void acceptLoop() {
        // serve runs on this thread, so the next accept waits until the current connection
        // finishes. stop closes the socket, which makes accept throw and ends the loop through the
        // IOException branch.
        while (serverSocket != null) {
            try {
                Socket socket = serverSocket.accept();
                AppLog.trace(TAG, "......after accept...........");
                // The previous connection has already returned from serve by this point. Closing
                // it again releases any socket it still holds.
                if (activeConnection != null) {
                    AppLog.trace(TAG, "......close Sockets...........");
                    activeConnection.close();
                }
                AppLog.trace(TAG, "......started...........");
                activeConnection = new ProxyConnection(socket);
                activeConnection.serve();
            } catch (IOException ex) {
                if (activeConnection != null) {
                    activeConnection.close();
                    activeConnection = null;
                }
                AppLog.trace(TAG, "......return...........");
                return;
            } catch (Throwable t) {
                // Any other failure also ends the loop, so this server socket accepts no further
                // connections.
                if (activeConnection != null) {
                    activeConnection.close();
                    activeConnection = null;
                }
                return;
            }
        }
        if (activeConnection != null) {
            activeConnection.close();
            activeConnection = null;
        }
        AppLog.trace(TAG, "......break...........");
    }

    public void stop() {
        running = false;
        // Clearing cacheBridge turns every cache helper below into a no-op, so a connection that
        // is still streaming stops writing to the cache.
        cacheBridge = null;
        if (activeConnection != null) {
            activeConnection.close();
            activeConnection = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Holds the player-side and remote-side sockets of one proxied request.
     */
    private class ProxyConnection {
        private Socket clientSocket = null;
        private Socket remoteSocket = null;

        public ProxyConnection(Socket socket) {
            clientSocket = socket;
        }

        /**
         * Can be called repeatedly: each socket is nulled after closing, so a second call does
         * nothing.
         */
        public void close() {
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
                if (remoteSocket != null) {
                    remoteSocket.close();
                    remoteSocket = null;
                }
            } catch (Exception e) {
            }
        }

        /**
         * Works in three phases. It reads the player's request, answering HEAD requests along the
         * way, then streams the remote response to the player and the cache. Finally it marks the
         * cache finished or unfinished, depending on whether contentLength bytes arrived.
         */
        public void serve() {
            int read;
            // bytes collects the player's request in reads of up to 1024 bytes; cache receives
            // remote data in chunks of up to 8192 bytes.
            byte[] bytes = new byte[1024];
            byte[] other = null;
            byte[] cache = new byte[8192];
            ProxyMessages.RequestHeader request = null;
            proxyResponse = null;
            try {
                AppLog.trace(TAG, "<--------------begin request data--------------------->");
                AppLog.trace(TAG, "thread id:" + Thread.currentThread().getId());
                boolean headerSent = false;
                long totalReadSize = 0;
                int sendSize = 0;
                long thisLen = 0;
                int readCount = 0;
                RequestParser requestParser = new RequestParser(host, port, localHost, localPort);
                RemoteConnector remoteConnector = new RemoteConnector(clientSocket, address);
                while ((read = clientSocket.getInputStream().read(bytes)) != -1) {
                    AppLog.info(TAG, "");
                    other = requestParser.appendRequest(bytes, read);
                    // Reading continues while appendRequest returns null; only a non-null result
                    // is handed to parseRequest.
                    if (other == null) {
                        continue;
                    }
                    // for request url
                    request = requestParser.parseRequest(other);
                    // A HEAD request is forwarded to the remote, and only the first remote chunk
                    // is parsed. That header goes back to the player and its fileSize is kept in
                    // thisLen; reading then resumes for the next request.
                    if (request.isHeadRequest) {
                        AppLog.trace(TAG, "is head request");
                        // request remote,use content_length and host and url,
                        // return responsed Socket
                        remoteSocket = remoteConnector.connect(request.requestText);
                        if (remoteSocket != null) {
                            read = remoteSocket.getInputStream().read(cache);
                            if (read != -1) {
                                proxyResponse = requestParser.parseResponse(cache, read);
                                if (proxyResponse != null) {
                                    thisLen = proxyResponse.fileSize;
                                    remoteConnector.sendToClient(proxyResponse.header);
                                }
                            }
                        }
                        continue;
                    }
                    // A size reported by an earlier HEAD overrides a different totalSize in the
                    // GET request. A thisLen of 0 means no HEAD was answered, so the request stays
                    // as parsed.
                    if (thisLen != 0 && thisLen != request.totalSize) {
                        request.setTotalSize(thisLen);
                    }
                    // The first non-HEAD request ends the read loop, and any further player input
                    // is left unread.
                    break;
                }
                // Checked once before streaming. The flag is cleared after the first replay, so a
                // cached prefix is sent at most once per connection.
                boolean hasUnFinishCacheFile = hasUnfinishedCache();
                AppLog.trace(TAG, "hasUnFinishCacheFile: " + hasUnFinishCacheFile);
                // The player's stream ended before a request was parsed, so there is nothing to
                // proxy.
                if (request == null) {
                    close();
                    AppLog.warn(TAG, Thread.currentThread().getId() + " request is null---->so close scokets and return ");
                    return;
                }
                remoteSocket = remoteConnector.connect(request.requestText);
                while (remoteSocket != null) {
                    readCount++;
                    //read all from remote
                    if (proxyResponse != null) {
                        // Stops once the position reaches contentLength; for example, a 1000-byte
                        // body ends at position 1000. A position of 0 never stops the loop here.
                        if (proxyResponse.currentPosition > 0 && (proxyResponse.currentPosition >= proxyResponse.contentLength)) {
                            AppLog.info(TAG, "read to content_length, total read size is:" + totalReadSize
                                           + ", contentLength:" + proxyResponse.contentLength + ", currentPosition:" + proxyResponse.currentPosition);
                            break;
                        }
                    }
                    if ((read = remoteSocket.getInputStream().read(cache)) != -1) {
                        // first send response header,but use mediaplay cache write cachefile first
                        if (headerSent) {
                            //send remainder data
                            try {
                                remoteConnector.writeToClient(cache, read);
                                // Each chunk is written at the position before that position
                                // advances. With currentPosition 8192 and 8192 bytes read, the
                                // chunk lands at 8192 and the next one starts at 16384. A position
                                // of -1 is never advanced.
                                writeCache(cache, read, proxyResponse.currentPosition);
                                totalReadSize += read;
                                if (proxyResponse.currentPosition != -1) {
                                    proxyResponse.currentPosition += read;
                                }
                            } catch (Exception e) {
                                // A failed write to the player or the cache ends streaming. The
                                // final check below then decides finished or unfinished from the
                                // position reached.
                                e.printStackTrace();
                                AppLog.warn(TAG, Thread.currentThread().getId()
                                               + " appendCacheToFile---->Exception:" + e.getMessage());
                                AppLog.warn(TAG, "一共读取了：" + totalReadSize + "");
                                AppLog.warn(TAG, "一共读取了：" + readCount + "");
                                AppLog.warn(TAG, request.requestText);
                                break;
                            }
                            if (proxyResponse == null) {
                                AppLog.info(TAG, Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
                            }
                        } else {
                            // Until the header is sent, each chunk is parsed as a response header.
                            // A null result means no header was recognised, and the next chunk is
                            // read.
                            proxyResponse = requestParser.parseResponse(cache, read);
                            if (proxyResponse == null) {
                                AppLog.info(TAG, Thread.currentThread().getId() + "：：from server get response is null, so continue next read server data");
                                continue;
                            }

                            // When CtccProxyConfig reports useProxy and the content type starts
                            // with "text/", the header is not relayed and the remote socket is
                            // closed.
                            if (CtccProxyConfig.getInstance().useProxy() == false
                                    || proxyResponse.contentType == null || !proxyResponse.contentType.startsWith("text/")
                                    || remoteSocket == null) {
                                //send response data to mediaplayer,等服务器返回的文件大小加上状态语句传到MediaPlayer
                                AppLog.info(TAG, "send header to mediaplayer");
                                // The remote header goes to the player first, so the player gets
                                // the original response header even when the body then starts from
                                // the cache.
                                remoteConnector.sendToClient(proxyResponse.header);

                                AppLog.info(TAG, "是否为续播文件：" + continuePlay);
                                //文件已经存在了
                                if (hasUnFinishCacheFile && continuePlay) {
                                    // Resume path: cached bytes from rangeStart go straight to the
                                    // player, and the remote is asked only for what follows.
                                    AppLog.trace(TAG, "----------------->需要发送预加载到MediaPlayer");
                                    hasUnFinishCacheFile = false;
                                    sendSize = remoteConnector.sendCacheFile(getCacheFile(), request.rangeStart);
                                    AppLog.info(TAG, Thread.currentThread().getId() + "" + sendSize);
                                    // With sendSize 0 or less nothing was replayed, and the first
                                    // response is streamed by the normal path below.
                                    if (sendSize > 0) {
                                        // The range request starts right after the replayed bytes.
                                        // For example, rangeStart 0 and sendSize 500000 give a
                                        // request from byte 500000, and the cache is reopened for
                                        // appending at that offset.
                                        int sendRange = (int) (sendSize + request.rangeStart);
                                        String rangeRequest = requestParser.buildRangeRequest(request.requestText, sendRange);
                                        AppLog.trace(TAG, rangeRequest);
                                        //close current remote socket
                                        try {
                                            if (remoteSocket != null) {
                                                remoteSocket.close();
                                                AppLog.info(TAG, Thread.currentThread().getId() + " close---server socket----> ");
                                            }
                                        } catch (IOException e) {
                                            AppLog.info(TAG, Thread.currentThread().getId() + " close---server socket----exception>" + e.getMessage());
                                        }
                                        if (proxyResponse != null) {
                                            // 从本地发送的数据sendSize,所以跳过sendSize字节
                                            AppLog.info(TAG, Thread.currentThread().getId()
                                                           + " sent cachefile to mediaplayer,loadcachefile start append!");
                                            seekCache(sendRange, proxyResponse.fileSize);
                                        } else {
                                            AppLog.info(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
                                        }
                                        // Set before reconnecting so that chunks read from the
                                        // ranged response are relayed directly instead of being
                                        // parsed as a header.
                                        headerSent = true;
                                        //reconnect to remote
                                        remoteSocket = remoteConnector.connect(rangeRequest);
                                        // readResponse parses the header of the ranged reply. Body
                                        // bytes that arrived with it are forwarded and appended at
                                        // its currentPosition before the loop continues.
                                        proxyResponse = remoteConnector.readResponse(remoteSocket, requestParser);
                                        if (proxyResponse.otherData != null) {
                                            AppLog.info(TAG, Thread.currentThread().getId()
                                                           + " loadcachefile start append,save append first other data size:"
                                                           + proxyResponse.otherData.length);
                                            remoteConnector.sendToClient(proxyResponse.otherData);
                                            writeCache(proxyResponse.otherData, proxyResponse.otherData.length, proxyResponse.currentPosition);
                                            totalReadSize += proxyResponse.otherData.length;
                                            proxyResponse.currentPosition += proxyResponse.otherData.length;
                                        }
                                        continue;
                                    }
                                }
                                // Normal path: from here on, every chunk read is relayed and
                                // appended without parsing.
                                headerSent = true;
                                //server side have sent video data, continue
                                // direct to mediaPlayer and create cache file
                                if (proxyResponse.otherData != null) {
                                    remoteConnector.sendToClient(proxyResponse.otherData);
                                    AppLog.info(TAG, Thread.currentThread().getId()
                                                   + " first request server,server sent video data "
                                                   + proxyResponse.otherData.length
                                                   + "  so create cache File!");
                                    AppLog.info(TAG, "file size:" + proxyResponse.fileSize + ", curPos:" + proxyResponse.currentPosition);
                                    // The first body bytes create the cache file together with the
                                    // total file size and their start position. Without such
                                    // bytes, an empty cache file is created.
                                    saveCacheData(proxyResponse.otherData, proxyResponse.fileSize, proxyResponse.currentPosition);
                                    totalReadSize += proxyResponse.otherData.length;
                                    proxyResponse.currentPosition += proxyResponse.otherData.length;

                                } else {
                                    AppLog.info(TAG, Thread.currentThread().getId()
                                                   + " first request server,server no video data, so create empty cache File!");
                                    saveCacheData(null, proxyResponse.fileSize, proxyResponse.currentPosition);
                                }
                            } else {
                                remoteSocket.close();
                                continue;
                            }
                        }
                    } else {
                        // The remote closed its stream. Whether the cache is finished is decided
                        // below from the position reached.
                        AppLog.info(TAG, "read to the stream end, break, total read size is:" + totalReadSize);
                        break;
                    }
                }
                // The cache is marked finished only when a positive contentLength was reached. A
                // null response, an unknown length or a short read all leave it marked unfinished.
                if (proxyResponse != null) {
                    if (proxyResponse.currentPosition >= proxyResponse.contentLength && proxyResponse.currentPosition > 0
                            && proxyResponse.contentLength > 0) {
                        AppLog.info(TAG, "end cache all,so save finish File size:" + proxyResponse.fileSize
                                       + ", currentPosition:" + proxyResponse.currentPosition);
                        saveFinishedCache();
                    } else {
                        AppLog.info(TAG, "end cache,so save unfinish File, total read size:" + totalReadSize
                                       + ", file size" + proxyResponse.currentPosition);
                        saveUnfinishedCache();
                    }
                } else {
                    AppLog.info(TAG, "proxyResponse is null or socket is except:,save unfinish File");
                    saveUnfinishedCache();
                }
                AppLog.info(TAG, "closeSockets");
                close();
            } catch (Exception e) {
                // Exceptions that escape the phases above are only logged, and this path neither
                // finishes the cache nor saves it as unfinished.
                AppLog.warn(TAG, Thread.currentThread().getId() + " =http socket==Exception=======" + e.getMessage());
                if (request != null) {
                    AppLog.warn(TAG, request.requestText);
                }
            }
            AppLog.info(TAG, "run return");
        }
    }

    /**
     * This and the helpers below forward to cacheBridge with currentBean. They return null or
     * false, or do nothing, once stop clears the bridge or when it was constructed without one.
     */
    public File getCacheFile() {
        if (cacheBridge != null) {
            return cacheBridge.getCacheFile(currentBean);
        }
        return null;
    }

    public CommonBean getCurrentBean() {
        return currentBean;
    }

    /**
     * serve uses this result to decide whether a cached prefix can be replayed before fetching the
     * rest.
     */
    public boolean hasUnfinishedCache() {
        if (cacheBridge != null)
            return cacheBridge.hasCacheFile(currentBean);
        return false;
    }

    public void saveFinishedCache() {
        if (cacheBridge != null)
            cacheBridge.saveFinishCacheFile(currentBean);
    }

    public void saveUnfinishedCache() {
        if (cacheBridge != null)
            cacheBridge.saveUnfinishCacheFile(currentBean);
    }

    public String rewriteUrl(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        requestUrl = url;
        // When the server failed to start, the original URL is returned, so playback goes directly
        // to the remote.
        if (!isRunning())
            return requestUrl;
        requestUri = requestUrl;
        URI uri = null;
        try {
            uri = URI.create(requestUri);
        } catch (Exception e) {
        }
        // An unparsable URL or one without a host yields null rather than the input.
        if (uri == null)
            return null;
        host = uri.getHost();
        if (TextUtils.isEmpty(host))
            return null;
        String str;
        if (uri.getPort() != -1) {
            address = new InetSocketAddress(host, uri.getPort());
            port = uri.getPort();
            str = requestUri.replace(host + ":" + uri.getPort(), localHost + ":" + localPort + "");
        } else {
            address = new InetSocketAddress(host, 80);
            port = -1;
            // Without an explicit port the remote is assumed on port 80. String.replace swaps
            // every occurrence of the host text, not only the authority.
            str = requestUri.replace(host, localHost + ":" + localPort + "");
        }
        return str;
    }

    /**
     * Must be called before the player connects, because serve reads currentBean through the cache
     * helpers and reads continuePlay when choosing whether to replay.
     */
    public void setRequest(CommonBean bean, boolean continuePlay) {
        currentBean = bean;
        this.continuePlay = continuePlay;
    }

    /**
     * off is the byte offset of buffer within the remote file.
     */
    public void writeCache(byte[] buffer, int len, long off) {
        if (cacheBridge != null)
            cacheBridge.appendCacheToFile(currentBean, buffer, len, off);
    }

    /**
     * Reopens the cache for appending at position, given the full file size.
     */
    public void seekCache(int position, long totalFileSize) {
        if (cacheBridge != null)
            cacheBridge.loadCacheFileToAppend(currentBean, position, totalFileSize);
    }

    /**
     * The third argument is the start position of data in the file; serve passes currentPosition.
     */
    public void saveCacheData(byte[] data, long totalFileSize, long totalReadSize) {
        if (cacheBridge != null)
            cacheBridge.createCacheFile(currentBean, data, totalFileSize, totalReadSize);
    }

    /**
     * Closes the sockets of the active connection.
     */
    public void closeSockets() {
        // Closes the active connection's sockets without clearing activeConnection or the server
        // socket. The accept loop therefore keeps running and serves the next player connection.
        if (activeConnection != null) {
            AppLog.info(TAG, "closeProxySockets");
            activeConnection.close();
        }
    }
}
