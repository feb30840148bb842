/*
 * Holds a response envelope, as public fields with no logic, whose payload entries each carry a
 * single message string.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class OnlyMsgEntity {

    public Object id;
    public Object app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public Object paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String msg;
    }
}
