/*
 * Holds a response envelope whose payload entries each carry one boolean flag, as public fields
 * with no logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class OnlyFlagBEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public String token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        /**
         * Reads false if it is never assigned.
         */
        public boolean ret;
    }
}
