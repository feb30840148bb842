/*
 * Holds a response envelope whose payload entries each hold one int point value, zero when
 * unassigned, as public fields without logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseScoreEntity {

    public Object id;
    public Object app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public Object paramz;
    public List<PayloadBean> payload;
    public String userAgent;
    public Object appVersion;

    public static class PayloadBean {

        public int point;
    }
}
