/*
 * Request body holding only the id of one note.
 */
package zalnoza.com.note.project.entity.request;

public class RequestNoteDetailEntity {

    String noteId ;

    public RequestNoteDetailEntity( String noteId) {
        this.noteId = noteId;
    }
}
