/*
 * Request body holding one phone number, set by the constructor.
 */
package zalnoza.com.note.project.entity.request;

public class RequestCheckPhoneUniquenessEntity {

    String phone ;

    public RequestCheckPhoneUniquenessEntity(String phone) {
        this.phone = phone;
    }
}
