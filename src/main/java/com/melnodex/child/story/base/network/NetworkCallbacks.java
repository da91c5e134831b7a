/*
 * Groups callback types for network results: ResponseHandler receives a raw HttpResult, while
 * Callback and Listener deliver a typed result through onResult and report completion through
 * onFinish. NoOpListener and NoOpCallback ignore both calls. Nested types and ERR_NETWORK are
 * implicitly public and static, as in any interface.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.base.http.HttpResult;

public interface NetworkCallbacks<T> {
    interface ResponseHandler {
        void onResponse(final HttpResult response);
    }

    /**
     * Callback and Listener declare identical methods but are separate types, so an object of one
     * cannot be passed where the other is expected.
     */
    interface Callback<T> {
        void onResult(T result);

        void onFinish();
    }

    interface Listener<T> {
        void onResult(T result);

        void onFinish();
    }

    class NoOpListener<T> implements Listener<T> {

        @Override
        public void onResult(T result) {
        }

        @Override
        public void onFinish() {
        }
    }

    class NoOpCallback<T> implements Callback<T> {

        @Override
        public void onResult(T result) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Has the same value as NetworkError.UNKNOWN.
     */
    int ERR_NETWORK = -1;

}
