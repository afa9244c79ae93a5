// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
// It holds only the members the app calls.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** Query-string parameters of a request, in the order they were added. */
public class RequestParams {
    private final List<String[]> queryStringParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[] { name, value });
    }

    /** Each entry is { name, value }. */
    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }
}
