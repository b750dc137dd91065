// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): query-string parameters (sent on the URL) and body parameters (sent as multipart/form-data).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public List<String[]> getQueryParams() {
        return queryParams;
    }

    /** Each entry is {name, String or File}. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
