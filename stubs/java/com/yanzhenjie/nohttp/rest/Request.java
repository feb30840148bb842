// Stand-in for NoHttp (not served by any registry here): a request with its url, method, form
// fields and priority.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses turn the UTF-8 body into the result type.
 */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod requestMethod;
    private final List<String[]> params = new ArrayList<>();
    private Priority priority = Priority.DEFAULT;

    public Request(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    /**
     * Adds a form field; POST sends the fields in the order added.
     */
    public void add(String key, String value) {
        params.add(new String[]{key, value});
    }

    public void setPriority(Priority priority) {
        this.priority = priority == null ? Priority.DEFAULT : priority;
    }

    String url() {
        return url;
    }

    RequestMethod method() {
        return requestMethod;
    }

    Priority priority() {
        return priority;
    }

    /**
     * The fields as application/x-www-form-urlencoded UTF-8.
     */
    String formBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (String[] param : params) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        return body.toString();
    }

    abstract T parseResponse(String body);
}
