/*
 * Plain request body that RequestQueueWrapper turns into JSON with Gson, encrypts and posts; all
 * fields are public and read directly by the serializer. The constructors set only path, res,
 * payload and optionally token, leaving the rest null or zero, while appVersion always starts with
 * its default value. toString lists every field, including token.
 */
package zd.doc.baselib.http;

import java.util.List;

public class HttpEntity {

    public String app;
    public String id;

    public String path;
    public String res;
    public int status;
    public int type;

    public String token;
    public List<Object> paramz;
    public List payload;
    public String appVersion = "android2.0.0";

    public HttpEntity() {
    }

    public HttpEntity(String path, String res, List payload) {
        this.path = path;
        this.res = res;
        this.payload = payload;
    }

    public HttpEntity(String path, String res, List payload, String token) {
        this.path = path;
        this.res = res;
        this.token = token;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "HttpEntity{" +
                "app='" + app + '\'' +
                ", id='" + id + '\'' +
                ", path='" + path + '\'' +
                ", res='" + res + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", token='" + token + '\'' +
                ", paramz=" + paramz +
                ", payload=" + payload +
                ", appVersion=" + appVersion +
                '}';
    }
}
