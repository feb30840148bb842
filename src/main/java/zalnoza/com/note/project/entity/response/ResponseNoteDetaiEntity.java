/*
 * Holds a note detail response as public fields without logic; payload entries carry the note's
 * full content alongside title, description and two int counters.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseNoteDetaiEntity {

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
    /**
     * Declared Object, so it accepts a value of any type.
     */
    public Object appVersion;

    public static class PayloadBean {

        public String id;
        public String title;
        public String content;
        public int readNum;
        public int point;
        public String descript;
    }
}
