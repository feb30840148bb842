/*
 * Holds a login response envelope with a userAgent string whose payload entries reuse
 * LoginEntity.PayloadBean, so user record fields are shared with LoginEntity.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ResponseThirdLoginBean {

    public Object id;
    public Object app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public Object paramz;
    public List<LoginEntity.PayloadBean> payload;
    public String userAgent;
    public Object appVersion;

}
