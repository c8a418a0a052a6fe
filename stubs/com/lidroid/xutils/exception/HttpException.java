/*
 * Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2, not served by any registry):
 * a failed HTTP request, with the HTTP status code when the server answered.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
