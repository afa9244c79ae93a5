// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
// It holds only the members the app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
