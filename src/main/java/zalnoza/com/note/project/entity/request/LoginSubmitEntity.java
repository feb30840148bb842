/*
 * Login request body with user name, password and device token, all public strings set by the
 * constructor.
 */
package zalnoza.com.note.project.entity.request;

public class LoginSubmitEntity {
    public String name ;
    public String pwd ;
    public String deviceToken  ;

    public LoginSubmitEntity(String name, String pwd, String deviceToken) {
        this.name = name;
        this.pwd = pwd;
        this.deviceToken = deviceToken;
    }
}
