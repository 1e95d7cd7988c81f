package com.oblarel.hmcb.server.listeners;

/**
 * Receives one request's outcome: the parsed result or a failure message.
 */
public interface RequestCallback<T> {
    void onRequestSuccess(T result);

    void onRequestFailed(String message);
}
