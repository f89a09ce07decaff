// Stand-in for xUtils 2's HttpException: a request that failed (I/O error or a non-2xx answer).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
