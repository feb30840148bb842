/*
 * Request body holding only a student id.
 */
package zalnoza.com.note.project.entity.request;

public class RequestUserScoreEntity {

    String stuId ;

    public RequestUserScoreEntity(String stuId) {
        this.stuId = stuId;
    }
}
