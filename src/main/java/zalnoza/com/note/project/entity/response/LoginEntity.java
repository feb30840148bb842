/*
 * Holds a login response as public fields with no logic: status, token and other envelope data
 * around a payload list of user records.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class LoginEntity {

    public Object id;
    public Object app;
    public String path;
    public String res;
    public String type;
    public int status;
    public String token;
    public Object paramz;
    public List<PayloadBean> payload;

    /**
     * ResponseThirdLoginBean reuses this type for its payload, so field edits here change both
     * responses.
     */
    public static class PayloadBean {

        public String id;
        public String userName;
        public Object name;
        public Object email;
        public Object address;
        public String phoneNum;
        public String stuSex;
        public String stuHeadPic;
        public String deviceToken;
        public List<?> courseTypeIds;
    }
}
