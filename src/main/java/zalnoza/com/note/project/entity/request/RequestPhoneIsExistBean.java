/*
 * Request body wrapping one phone number, set by the constructor.
 */
package zalnoza.com.note.project.entity.request;

public class RequestPhoneIsExistBean {

        String phone ;

    public RequestPhoneIsExistBean(String phone) {
        this.phone = phone;
    }
}
