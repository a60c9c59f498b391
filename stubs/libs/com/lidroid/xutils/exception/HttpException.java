// Stand-in for xUtils 2 (not served by any registry): a failed HttpUtils request (I/O error or HTTP error status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
