/*
 * Holds a note summary response as public fields without logic: the same envelope as the detail
 * response, with payload entries that have no content field.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseNoteIntroEntity {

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
        public String title;
        public String descript;
        public int readNum;
        public int point;
    }
}
