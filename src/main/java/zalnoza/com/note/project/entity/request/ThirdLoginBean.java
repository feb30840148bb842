/*
 * Request body holding only a third-party openId, unlike the Serializable ThridLoginBean profile.
 */
package zalnoza.com.note.project.entity.request;

public class ThirdLoginBean {

    String openId ;

    public ThirdLoginBean(String openId) {
        this.openId = openId;
    }
}
