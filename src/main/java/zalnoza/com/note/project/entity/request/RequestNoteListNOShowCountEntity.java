/*
 * Paged note query with course type, note type, student, tag, page and pagecount; unlike
 * RequestNoteListEntity it has no showCount field, rather than one left at 0.
 */
package zalnoza.com.note.project.entity.request;

public class RequestNoteListNOShowCountEntity {
    String courseTypeId;
    String noteTypeId  ;
    String stuId ;
    int noteTag ;
    int page ;
    int pagecount ;

    public RequestNoteListNOShowCountEntity(String courseTypeId, String noteTypeId, String stuId, int noteTag, int page, int pagecount) {
        this.courseTypeId = courseTypeId;
        this.noteTypeId = noteTypeId;
        this.stuId = stuId;
        this.noteTag = noteTag;
        this.page = page;
        this.pagecount = pagecount;
    }
}
