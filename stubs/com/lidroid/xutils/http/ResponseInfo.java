// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
// It holds only the members the app calls.
package com.lidroid.xutils.http;

/** The result of a finished request. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
