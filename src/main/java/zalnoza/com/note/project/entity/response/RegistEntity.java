/*
 * Holds a registration response as public fields without logic; each payload entry carries a user
 * id, a request token and a message.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class RegistEntity {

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

        public String userId;
        public String requestToken;
        public String msg;
    }
}
