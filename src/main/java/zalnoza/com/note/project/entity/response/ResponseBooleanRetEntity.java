/*
 * Holds a response envelope plus a userAgent string, with payload entries of three independent
 * boolean flags, all as public fields without logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseBooleanRetEntity {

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

        public boolean ret;
        public boolean isScuess;
        public boolean zt;
    }
}
