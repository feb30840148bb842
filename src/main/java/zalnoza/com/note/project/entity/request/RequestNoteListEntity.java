/*
 * Paged note-list query filtered by course type, note type, student and an int tag, with page,
 * pagecount and a showCount.
 */
package zalnoza.com.note.project.entity.request;

public class RequestNoteListEntity {
    String courseTypeId;
    String noteTypeId  ;
    String stuId ;
    int noteTag ;
    int page ;
    int pagecount ;
    int showCount ;


    public RequestNoteListEntity(String courseTypeId, String noteTypeId, String stuId, int noteTag, int page, int pagecount, int showCount) {
        this.courseTypeId = courseTypeId;
        this.noteTypeId = noteTypeId;
        this.stuId = stuId;
        this.noteTag = noteTag;
        this.page = page;
        this.pagecount = pagecount;
        this.showCount = showCount;
    }

    /**
     * Leaves showCount at the int default 0, so it differs from the seven-argument form only in
     * that field.
     */
    public RequestNoteListEntity(String courseTypeId, String noteTypeId, String stuId, int noteTag, int page, int pagecount) {
        this.courseTypeId = courseTypeId;
        this.noteTypeId = noteTypeId;
        this.stuId = stuId;
        this.noteTag = noteTag;
        this.page = page;
        this.pagecount = pagecount;
    }
}
