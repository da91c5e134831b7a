/*
 * Delivers an asynchronous outcome as either a result or an error message.
 */
package lib.core.util.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}
