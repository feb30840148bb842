/*
 * Request body holding one user name, set by the constructor.
 */
package zalnoza.com.note.project.entity.request;

public class RequestUserCodeUniquenessEntity {

  String userName ;

    public RequestUserCodeUniquenessEntity(String userName) {
        this.userName = userName;
    }
}
