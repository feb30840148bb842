/*
 * Request body with a student id, an integer point amount and an int opt code.
 */
package zalnoza.com.note.project.entity.request;

public class RequestAddScoreEntity {
    String stuId ;
    int point ;
    int opt;

    public RequestAddScoreEntity(String stuId, int point, int opt) {
        this.stuId = stuId;
        this.point = point;
        this.opt = opt;
    }
}
