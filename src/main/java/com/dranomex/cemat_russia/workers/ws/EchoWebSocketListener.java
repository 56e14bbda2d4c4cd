/*
 * Bridges an OkHttp web socket to a chat Callback. When the socket opens it sends a connect frame
 * carrying the token. Text and binary frames both reach the callback as strings, and a peer close
 * or a failure both end in onClosed.
 */
package com.dranomex.cemat_russia.workers.ws;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class EchoWebSocketListener extends WebSocketListener {
    /**
     * 1000 is the standard web socket code for a normal closure.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    /** What the chat does when the server pushes a frame or the socket ends. */
    public interface Callback {
        void onMessage(String text);
        void onClosed();
    }

    private final String token;
    private final Callback callback;

    public EchoWebSocketListener(String token, Callback callback) {
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {


        // Sends a connect frame with the chat token as soon as the socket opens.
        webSocket.send("{\"id\": 1, \"connect\": {" +
                "\"token\":\"" + token + "\"" +
                "}}");

    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        System.out.println("Receiving: " + text);
        callback.onMessage(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        System.out.println("Receiving: " + bytes.hex());
        // Binary frames are decoded as UTF-8, so the callback only ever receives strings.
        callback.onMessage(bytes.utf8());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with a normal close so the closing handshake completes. The
        // callback's onClosed fires here, before the socket has fully shut.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        System.out.println("Closing: " + code + " " + reason);
        callback.onClosed();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        t.printStackTrace();
        // A failure is reported exactly like a close, so the callback cannot tell the two apart.
        callback.onClosed();
    }
}
