/*
 * Stand-in for com.androidnetworking.common.ANResponse (Fast Android Networking), which no
 * registry here serves: the outcome of a request, a result or the error that ended it.
 */
package com.androidnetworking.common;

public class ANResponse<T> {
    private final T result;
    private final Exception error;

    private ANResponse(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    static <T> ANResponse<T> success(T result) {
        return new ANResponse<>(result, null);
    }

    static <T> ANResponse<T> failed(Exception error) {
        return new ANResponse<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
