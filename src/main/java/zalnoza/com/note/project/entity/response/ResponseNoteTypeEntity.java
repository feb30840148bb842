/*
 * Holds a response envelope whose payload entries are id and name pairs, as public fields without
 * logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseNoteTypeEntity {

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

        public String id;
        public String name;
    }
}
