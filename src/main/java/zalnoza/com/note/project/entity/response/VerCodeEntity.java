/*
 * Holds a response envelope whose payload entries pair a message string with an int value, as
 * public fields without logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class VerCodeEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String msg;
        public int value;
    }
}
