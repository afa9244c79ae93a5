// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
// It holds only the members the app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
