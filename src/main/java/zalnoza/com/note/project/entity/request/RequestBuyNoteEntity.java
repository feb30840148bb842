/*
 * Request body naming a student and a note, with an integer point amount.
 */
package zalnoza.com.note.project.entity.request;

public class RequestBuyNoteEntity {

    String stuId ;
    String noteId ;
    int point ;


    public RequestBuyNoteEntity(String stuId, String noteId, int point) {
        this.stuId = stuId;
        this.noteId = noteId;
        this.point = point;
    }
}
