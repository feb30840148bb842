// Stand-in for NoHttp (not served by any registry here): the HTTP methods the app sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET,
    POST
}
