/*
 * Holds a response envelope with a userAgent string; each payload entry pairs an int code with a
 * message, as public fields without logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseCodeAndMsgEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public List<?> paramz;
    public List<PayloadBean> payload;
    public String userAgent;

    public static class PayloadBean {

        public int code;
        public String msg;
    }
}
