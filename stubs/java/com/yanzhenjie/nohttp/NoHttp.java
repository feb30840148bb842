// Stand-in for NoHttp (not served by any registry here): the queue and string request that
// RequestQueueWrapper uses, doing real HTTP with HttpURLConnection.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * Entry point: makes request queues and string requests.
 */
public class NoHttp {

    private NoHttp() {
    }

    /**
     * A queue that runs at most threadPoolSize requests at once.
     */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }
}
