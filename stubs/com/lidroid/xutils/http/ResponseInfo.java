/*
 * Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2, not served by any registry): the
 * answer of a successful request; result holds the response body.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
