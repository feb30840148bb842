/*
 * Immutable pair of an id and a phone number, stored in the lowercase field phonenum.
 */
package zalnoza.com.note.project.entity.request;

public class ModifyPhoneEntity {

    private final String id;
    private final String phonenum;

    public ModifyPhoneEntity(String id, String phoneNum) {
        this.id = id;
        this.phonenum = phoneNum;
    }
}
