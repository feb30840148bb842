/*
 * Request body carrying a single public phone number string.
 */
package zalnoza.com.note.project.entity.request;

public class GetVerficationCodeEntity {
    public String phoneNum ;

    public GetVerficationCodeEntity(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
