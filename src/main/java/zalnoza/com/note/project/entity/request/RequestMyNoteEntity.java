/*
 * Request body holding only a student id.
 */
package zalnoza.com.note.project.entity.request;

public class RequestMyNoteEntity {

    String stuId ;

    public RequestMyNoteEntity(String stuId) {
        this.stuId = stuId;
    }
}
