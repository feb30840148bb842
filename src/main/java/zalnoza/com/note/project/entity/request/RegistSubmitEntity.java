package zalnoza.com.note.project.entity.request;

/**
 * The StuRegister request: the three values are stored as passed.
 */
public class RegistSubmitEntity {

    String userName ;
    String pwd ;
    String phone ;

    public RegistSubmitEntity(String userName, String pwd, String phone) {
        this.userName = userName;
        this.pwd = pwd;
        this.phone = phone;
    }
}
