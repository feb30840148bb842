// Stand-in for NoHttp (not served by any registry here): the outcome of a request.
package com.yanzhenjie.nohttp.rest;

/**
 * The parsed body of a succeeded request, or the exception of a failed one.
 */
public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
