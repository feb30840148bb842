/*
 * Request body holding a single course type id.
 */
package zalnoza.com.note.project.entity.request;

public class RequestNoteTypeEntity {

    String  courseTypeId ;

    public RequestNoteTypeEntity(String courseTypeId) {
        this.courseTypeId = courseTypeId;
    }
}
