/*
 * Request body with an email address, a student id and a note id.
 */
package zalnoza.com.note.project.entity.request;

public class RequestSendEmalEntity {

    String email ;
    String stuId ;
    String noteId ;

    public RequestSendEmalEntity(String email, String stuId, String noteId) {
        this.email = email;
        this.stuId = stuId;
        this.noteId = noteId;
    }
}
