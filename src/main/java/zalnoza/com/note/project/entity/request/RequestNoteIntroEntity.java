/*
 * Request body carrying a single note id.
 */
package zalnoza.com.note.project.entity.request;

public class RequestNoteIntroEntity {
    String noteId ;

    public RequestNoteIntroEntity(String noteId) {
        this.noteId = noteId;
    }
}
