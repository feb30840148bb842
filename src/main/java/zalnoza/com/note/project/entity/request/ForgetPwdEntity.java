/*
 * Request body pairing a phone number with a password, both public strings.
 */
package zalnoza.com.note.project.entity.request;

public class ForgetPwdEntity {
    public String phoneNum ;
    public String pwd ;


    public ForgetPwdEntity(String phoneNum, String pwd) {
        this.phoneNum = phoneNum;
        this.pwd = pwd;
    }
}
