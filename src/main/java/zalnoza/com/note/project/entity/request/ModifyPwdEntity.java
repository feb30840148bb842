/*
 * Immutable request body holding a user id with old and new passwords, in private final fields
 * without getters.
 */
package zalnoza.com.note.project.entity.request;

public class ModifyPwdEntity {

    private final String userId;
    private final String oldPwd;
    private final String newPwd;

    public ModifyPwdEntity(String userId,String oldPwd,String newPwd){
        this.userId =userId;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }

}
