/*
 * Holds a note list response as public fields without logic; each payload entry is one row, with
 * creation time kept as a string and two boolean markers.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseNoteListEntity {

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
        public String createTime;
        public int readNum;
        public String descript;
        /**
         * Both booleans read false when never assigned.
         */
        public boolean isBuy;
        public boolean isBest;
    }
}
